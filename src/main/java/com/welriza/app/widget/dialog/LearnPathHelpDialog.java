/*
 * Help dialog that shows two pages in a ViewPager, with a circle indicator below them. The
 * constructor builds both page views into viewList. onCreate then inflates the frame, attaches
 * ImagePagerAdapter, which serves those same stored views, and binds the indicator to the pager so
 * its dots follow swipes. The content is sized to 80% of the screen width.
 */
package com.welriza.app.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welriza.app.R;
import com.welriza.app.util.DeviceUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;

public class LearnPathHelpDialog extends AlertDialog {
  private Context context;
  private List<View> viewList;
  private ViewPager viewPager;
  private View dialogView;

  /**
   * Both pages are created once, here: an image page and an inflated layout page. The pager reuses
   * these same View objects every time it instantiates a position, rather than creating new ones.
   */
  public LearnPathHelpDialog(@NonNull Context context) {
    super(context, R.style.TransDialog);
    this.context = context;
    viewList = new ArrayList<>();
    ImageView view1 = new ImageView(context);
    view1.setImageResource(R.drawable.img_path);
    view1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    viewList.add(view1);
    View view2 = LayoutInflater.from(context).inflate(R.layout.layout_learnpath_about_item, null);
    viewList.add(view2);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    init();
  }

  private void init() {
    dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_learnpath_help, null);
    dialogView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
      @Override @SensorsDataInstrumented public void onClick(View v) {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
    });
    this.viewPager = (ViewPager) dialogView.findViewById(R.id.viewpager);
    ImagePagerAdapter adapter = new ImagePagerAdapter();
    viewPager.setAdapter(adapter);
    MagicIndicator magicIndicator = (MagicIndicator) dialogView.findViewById(R.id.magic_indicator);
    CircleNavigator circleNavigator = new CircleNavigator(context);
    // The circle count is taken from viewList.size(), which is 2 here, so the indicator always has
    // one dot per adapter page.
    circleNavigator.setCircleCount(viewList.size());
    circleNavigator.setCircleColor(context.getResources().getColor(R.color.themeColor));
    magicIndicator.setNavigator(circleNavigator);
    // This binding forwards the pager's scroll and selection events to the indicator, keeping the
    // highlighted dot in step with the current page.
    ViewPagerHelper.bind(magicIndicator, viewPager);
    Point point = DeviceUtils.getScreenSize();
    // Width is 80% of the screen's x size, truncated by the int cast; for example 1080 px gives
    // 864. Height wraps the content.
    setContentView(dialogView, new ViewGroup.LayoutParams((int) (point.x * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT));
  }

  public class ImagePagerAdapter extends PagerAdapter {

    @Override public int getCount() {
      return viewList.size();
    }

    @Override public boolean isViewFromObject(View arg0, Object arg1) {
      // An identity check works because instantiateItem returns the page view itself as the key
      // object.
      return arg0 == arg1;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
      // Removing the view lets instantiateItem add the same stored view again later. addView
      // rejects a child that still has a parent.
      container.removeView((View) object);
    }

    @Override public Object instantiateItem(ViewGroup container, int position) {
      View view = viewList.get(position);
      container.addView(view);
      return view;
    }
  }
}
