/*
 * Inflates the study video layout, holds references to its controls and writes playback state onto
 * them: the play toggle icon, the seek bar progress and buffer, and the current and total time
 * labels. makeControllerView must run first, because it inflates the layout and initView looks up
 * every control. Before that the getters return null, and show, hide and the update methods skip
 * the missing views. Times are formatted through one reused StringBuilder and Formatter pair in
 * the default locale.
 */
package com.welriza.app.videoplayer.aliyunplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welriza.app.R;

import java.util.Formatter;
import java.util.Locale;

/**
 * 播放器UI
 */

public class StudyViewHolder{


    private TextView mTitleView;
    private View mReturnView;
    private ImageView mPlayToggleView;
    private ImageView mFullScreenView;
    private SeekBar mSeekBar;
    private TextView mCurrentTimeView;
    private TextView mEndTimeView;
    private TextView mSpeedView;
    private TextView mDefinitionView;     //更换播放清晰度
    private View mPanelView;
    private Context context;
    private View centerPausePlayView;

    /**
     * Shared buffer that mFormatter appends to; stringForTime empties it before each use.
     */
    private StringBuilder mFormatBuilder;

    private Formatter mFormatter;
    private View mRoot;

    private ImageView pauseCoverView;

    /**
     * Only prepares the formatter here; no views exist until makeControllerView runs.
     */
    public StudyViewHolder(Context context) {
        this.context = context;
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    }

    /**
     * Called only from makeControllerView, with the freshly inflated root.
     */
    private void initView(View parent) {
        mPanelView = parent.findViewById(R.id.panel_container);
        mReturnView = parent.findViewById(R.id.id_videoplayer_return);
        mTitleView = (TextView) parent.findViewById(R.id.id_videoplayer_title);
        mPlayToggleView = (ImageView) parent.findViewById(R.id.id_videoplayer_playtoggle);
        mFullScreenView = (ImageView) parent.findViewById(R.id.id_videoplayer_fullscreen);
        mSeekBar = (SeekBar) parent.findViewById(R.id.id_videoplayer_seekbar);
        mCurrentTimeView = (TextView) parent.findViewById(R.id.id_videoplayer_currenttime);
        mEndTimeView = (TextView) parent.findViewById(R.id.id_videoplayer_endtime);
        mSpeedView = (TextView) parent.findViewById(R.id.id_videoplayer_speed);
        mDefinitionView = (TextView) parent.findViewById(R.id.id_videoplayer_definition);
        centerPausePlayView = parent.findViewById(R.id.iv_center_play);
        pauseCoverView = (ImageView) parent.findViewById(R.id.iv_pause_cover);

        // Fixed range of 1000 steps, the same scale updateProgress uses for both progress and
        // buffer.
        mSeekBar.setMax(1000);


    }
    public View getCenterPausePlayView() {
        return centerPausePlayView;
    }
    public ImageView getPauseCoverView() {
        return pauseCoverView;
    }

    public View getRoot() {
        return mRoot;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public TextView getmCurrentTimeView() {
        return mCurrentTimeView;
    }

    public TextView getmDefinitionView() {
        return mDefinitionView;
    }

    public TextView getmEndTimeView() {
        return mEndTimeView;
    }

    public ImageView getmFullScreenView() {
        return mFullScreenView;
    }

    public View getmPanelView() {
        return mPanelView;
    }

    public ImageView getmPlayToggleView() {
        return mPlayToggleView;
    }

    public View getmReturnView() {
        return mReturnView;
    }

    public SeekBar getmSeekBar() {
        return mSeekBar;
    }

    public TextView getmSpeedView() {
        return mSpeedView;
    }

    public void hide() {
        if (mPanelView != null) {
            mPanelView.setVisibility(View.GONE);
        }
    }

    /**
     * Inflated with no parent, so the caller must attach the returned view itself. Calling this
     * again replaces mRoot and every control reference with a new copy.
     */
    public View makeControllerView() {
        mRoot = LayoutInflater.from(context).inflate(R.layout.layout_ijk_study_video, null);
        initView(mRoot);
        return mRoot;
    }

    public void show() {
        if (mPanelView != null) {
            mPanelView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, and drops the hours field when it is
     * zero: 3725000 gives 1:02:05 and 65000 gives 01:05. Leftover milliseconds are truncated.
     */
    public String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;

        // The formatter appends to the shared builder, so without this reset each result would
        // contain all the earlier ones.
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Playing shows the pause drawable; anything else shows the play drawable.
     */
    public void updatePausePlay(boolean playing) {
        if (mPlayToggleView == null) {
            return;
        }
        if (playing) {
            mPlayToggleView.setImageResource(R.drawable.btn_pause_live);
        } else {
            mPlayToggleView.setImageResource(R.drawable.btn_play_live);
        }
    }

    /**
     * The seek bar is changed only when duration is positive, which avoids a zero divisor, but the
     * time labels are still updated. For example, currentPosition 30000 and duration 120000 give
     * 0.25 * 1000 = 250.
     */
    public void updateProgress(int currentPosition, int duration, int bufferPosition) {
        if (mSeekBar != null && duration > 0) {
            // progress is scaled to the seek bar's 0..1000 range
            mSeekBar.setProgress((int) (currentPosition * 1.0F / duration * 1000.0F));
            // Multiplied by 10 so a 0..100 value fills the 0..1000 bar; 45 becomes 450.
            mSeekBar.setSecondaryProgress(bufferPosition * 10);
        }

        if (mCurrentTimeView != null) {
            mCurrentTimeView.setText(stringForTime(currentPosition));
        }

        if (mEndTimeView != null) {
            mEndTimeView.setText(stringForTime(duration));
        }
    }
}
