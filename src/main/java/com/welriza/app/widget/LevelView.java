/*
 * Draws a five-position level selector made of a pill-shaped bar, five white dots spread evenly
 * across the width, and a thumb image. initViews creates the children once. onLayout positions
 * them by hand and records each dot's center. setLevel then slides the thumb by translating it
 * from the middle dot by whole dot spacings. Tapping a dot selects the level stored in that dot's
 * tag, with animation.
 */
package com.welriza.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welriza.app.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class LevelView extends RelativeLayout {
	private LevelBg background;
	private List<LevelDot> dots;
	/**
	 * Holds one center per dot, filled in onLayout; it stays empty until the first layout pass.
	 */
	private List<Point> dotCenters = new ArrayList<>();
	private ImageView thumb;

	private int barHeight = 15;
	private int dotRadius = 4;
	/**
	 * The dot the thumb is laid out over; setLevel measures its offset from this index.
	 */
	private int centerIndex = 2;
	private int selectedLevel = 2;
	private OnClickListener clickListener = new OnClickListener() {
		@SensorsDataInstrumented
		@Override
		public void onClick(View view) {
			// The tag is the dot index set in initViews, 0 to 4.
			setLevel((Integer) view.getTag(), true);
			SensorsDataAutoTrackHelper.trackViewOnClick(view);
		}
	};

	public LevelView(Context context) {
		super(context);
		initViews(context);
	}

	public LevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public LevelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	private void initViews(Context context) {
		background = new LevelBg(context);
		addView(background);

		dots = new ArrayList<>();
		for(int i = 0; i < 5; i++) {
			LevelDot dot = new LevelDot(context);
			// dotRadius of 4 replaces LevelDot's default radius of 10.
			dot.setRadius(dotRadius);
			dot.setTag(i);
			dots.add(dot);
			addView(dot);
		}

		thumb = new ImageView(context);
		thumb.setImageResource(R.drawable.slider_score);
		addView(thumb);
	}

	/**
	 * The level is stored even before layout, so the first onLayout can apply it. No range check
	 * is made: the thumb simply moves (level - 2) dot spacings.
	 */
	public void setLevel(int level, boolean animate) {
		selectedLevel = level;
		// The dot centers exist only after the first onLayout, which then places the thumb.
		if (dotCenters.isEmpty()) {
			return;
		}
		// Example: with a width of 500 the first two centers are 55 and 155, so spaceSize is 100
		// and level 4 shifts the thumb 200 px right of the middle dot.
		int spaceSize = dotCenters.get(1).x-dotCenters.get(0).x;
		if(animate) {
			thumb.animate().setDuration(200).translationX((level-centerIndex)* spaceSize);
		} else {
			thumb.setTranslationX((level - centerIndex) * spaceSize);
		}
	}

	public int getSelectedLevel() {
		return selectedLevel;
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		int width = getWidth();
		int height = getHeight();
		int spacing = 5;

		//各點Center Point
		dotCenters.clear();
		for(int i=0; i<5; i++) {
			// Each dot gets a fifth of the width, shifted right by spacing. For a width of 500,
			// dot 0 spans 5 to 105 (center 55) and dot 4 spans 405 to 505 (center 455).
			int itemLeft = (width*i)/5 + spacing;
			int itemRight = (width/5) + itemLeft;
			int centerX = itemRight - ((itemRight-itemLeft)/2);
			// Equals height minus half the height, the vertical middle: 20 for a height of 40.
			int centerY = height - ((0+height)/2);
			dotCenters.add(new Point(centerX, centerY));

			dots.get(i).layout(itemLeft, 0, itemRight, height);
			dots.get(i).setOnClickListener(clickListener);
		}

		//線條背景ui
		int bgLeft = dotCenters.get(0).x-dotRadius - 10;
		int bgTop = height/2 - barHeight/2;
		int bgRight = dotCenters.get(4).x+dotRadius + 10;
		int bgBottom = height/2 + barHeight/2;
		background.layout(bgLeft, bgTop, bgRight, bgBottom);

		//小圈圈ui
		int thumbLeft = dotCenters.get(centerIndex).x - thumb.getWidth()/2;
		int thumbTop = dotCenters.get(centerIndex).y - thumb.getHeight()/2;
		int thumbRight = thumbLeft + thumb.getWidth();
		int thumbBottom = thumbTop + thumb.getHeight();
		thumb.layout(thumbLeft, thumbTop, thumbRight, thumbBottom);
		// Reapplies the stored level without animation, now that dotCenters exist.
		setLevel(selectedLevel, false);
	}

	//線條背景ui
	public class LevelBg extends View {
		public LevelBg(Context context) {
			super(context);
		}

		public LevelBg(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public LevelBg(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
		}

		@Override
		public void onDraw(Canvas canvas) {
			int width = getWidth();
			int height = getHeight();

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.parseColor("#f0f3f7"));

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// A corner radius of half the height gives fully rounded ends. Before API 21 a
				// plain rectangle is drawn instead, because this float overload of drawRoundRect
				// needs API 21.
				canvas.drawRoundRect(0, 0, width, height, height / 2, height / 2, paint);
			} else {
				canvas.drawRect(0, 0, width, height, paint);
			}
		}
	}

	//圈圈點點ui
	public class LevelDot extends View {
		private int radius = 10;

		public LevelDot(Context context) {
			super(context);
		}

		public LevelDot(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public LevelDot(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
		}

		public void setRadius(int radius) {
			this.radius = radius;
			invalidate();
		}

		@Override
		public void onDraw(Canvas canvas) {
			int width = getWidth();
			int height = getHeight();

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			// Draws a centered circle of the set radius, whatever the view's size.
			canvas.drawCircle(width / 2, height / 2, radius, paint);
		}
	}
}
