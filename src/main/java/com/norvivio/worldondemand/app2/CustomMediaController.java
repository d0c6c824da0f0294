/*
 * Extends the stock media controller with a fullscreen toggle button pinned to its top-right
 * corner. A click flips videoState between the two constants. For the movies player, the new state
 * is passed to MovieDetailsActivity.toggleFullScreen. setVideoState lets the host sync the state
 * and swap the icon.
 */
package com.norvivio.worldondemand.app2;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;

public class CustomMediaController extends MediaController {

	private static final String TAG = "CustomMediaController";
	public static final int VIDEO_FULLSCREEN = 1;
	public static final int VIDEO_NOT_FULLSCREEN = 0;
	public static final int PLAYER_MOVIES = 501;
	public static final int PLAYER_LIVE_TV = 502;

	private Context context;
	private int player, videoState;

	private ImageButton customButton;

	public CustomMediaController(Context context, int playerType) {
		super(context);
		this.context = context;
		this.player = playerType;
		this.videoState = VIDEO_NOT_FULLSCREEN;
	}

	@Override
	public void setAnchorView(View view) {
		super.setAnchorView(view);

		// These are raw pixel values, not dp, so the button's size on screen varies with display
		// density.
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(44, 44);
		frameParams.gravity = Gravity.TOP | Gravity.RIGHT;
		frameParams.rightMargin = 10;
		frameParams.topMargin = 40;

		// Each call creates a new button and stores it in customButton, so setVideoState updates
		// the most recent one.
		View customView = makeCustomView();
		addView(customView, frameParams);

	}

	private View makeCustomView() {
		customButton = new ImageButton(context);
		customButton.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
		customButton.setImageResource(R.drawable.fullscreen);
		customButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Log.d(TAG, "should switch to fullscreen");
				// 1 - state maps 0 to 1 and 1 to 0. The icon itself is not changed here.
				videoState = 1 - videoState;
				// For PLAYER_MOVIES the constructor's context must be a MovieDetailsActivity for
				// the cast. Other player types only flip the state.
				if (player == PLAYER_MOVIES) {
					((MovieDetailsActivity) context).toggleFullScreen(videoState);
				}

			}

		});

		return customButton;
	}

	/**
	 * Needs setAnchorView to have run first, since that is where customButton is created.
	 */
	public void setVideoState(int state) {
		videoState = state;
		if (videoState == VIDEO_FULLSCREEN) {
			customButton.setImageResource(R.drawable.normal_screen);
		} else {
			customButton.setImageResource(R.drawable.fullscreen);
		}
	}

}
