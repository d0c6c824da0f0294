package com.norvivio.worldondemand.app2.mediacontroller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.norvivio.worldondemand.app2.R;

/**
 * A small overlay controller with a pause/play and a full screen button. It is built in code and
 * sits at the bottom of the anchor view. show() makes it visible for 3 seconds.
 */
public class VideoControllerView extends FrameLayout {

    private static final int DEFAULT_TIMEOUT = 3000;

    private MediaPlayerControl mPlayer;
    private ImageButton mPauseButton;
    private ImageButton mFullscreenButton;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public VideoControllerView(Context context) {
        super(context);

        LinearLayout buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setGravity(Gravity.CENTER_VERTICAL);
        // Half transparent black, so the buttons stay visible over any picture.
        buttonBar.setBackgroundColor(0x80000000);

        mPauseButton = new ImageButton(context);
        mPauseButton.setContentDescription("Pause/Play");
        mPauseButton.setImageResource(android.R.drawable.ic_media_play);
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPauseResume();
            }
        });

        mFullscreenButton = new ImageButton(context);
        mFullscreenButton.setContentDescription("Full screen");
        mFullscreenButton.setImageResource(R.drawable.fullscreen);
        mFullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doToggleFullscreen();
            }
        });

        buttonBar.addView(mPauseButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        buttonBar.addView(mFullscreenButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        addView(buttonBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        // Hidden until show() is called.
        setVisibility(View.GONE);
    }

    /**
     * The buttons' icons follow the player from the next show() or tap on.
     */
    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
    }

    /**
     * Moves this controller into the anchor, at its bottom edge. Calling it again, for example
     * after the video size changed, takes it out of the previous parent first.
     */
    public void setAnchorView(ViewGroup anchor) {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        anchor.addView(this, params);
    }

    /**
     * Shows the controller with up to date buttons and hides it again after 3 seconds. Showing it
     * again restarts the 3 seconds.
     */
    public void show() {
        setVisibility(View.VISIBLE);
        updatePausePlay();
        updateFullScreen();

        mHandler.removeCallbacks(mHideRunnable);
        mHandler.postDelayed(mHideRunnable, DEFAULT_TIMEOUT);
    }

    private void hide() {
        setVisibility(View.GONE);
    }

    private void updatePausePlay() {
        if (mPlayer == null) {
            return;
        }

        if (mPlayer.isPlaying()) {
            mPauseButton.setImageResource(android.R.drawable.ic_media_pause);
        } else {
            mPauseButton.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    private void updateFullScreen() {
        if (mPlayer == null) {
            return;
        }

        if (mPlayer.isFullScreen()) {
            mFullscreenButton.setImageResource(R.drawable.normal_screen);
        } else {
            mFullscreenButton.setImageResource(R.drawable.fullscreen);
        }
    }

    private void doPauseResume() {
        if (mPlayer == null) {
            return;
        }

        if (mPlayer.canPause()) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            } else {
                mPlayer.start();
            }
        }
        updatePausePlay();
    }

    private void doToggleFullscreen() {
        if (mPlayer == null) {
            return;
        }

        mPlayer.toggleFullScreen();
        updateFullScreen();
    }

    /**
     * Implemented by the player screen; the controller drives playback only through these.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        boolean isFullScreen();

        void toggleFullScreen();
    }
}
