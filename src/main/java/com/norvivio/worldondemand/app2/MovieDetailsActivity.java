/*
 * Plays a selected movie in a small video view, with a pager of related content below it, after
 * asking the server for the movie's stream link. onCreate reads the movie and the content lists
 * from the intent and builds the pager and the media controller. With login type 2 it fetches the
 * link at once; otherwise it first loads an interstitial ad, and closing the ad or a failed ad
 * load starts the fetch. MovieLoaderTask downloads the JSON reply off the main thread and hands
 * the link to loadStreamVideo. On prepare, that method may offer to resume from a position saved
 * in preferences by onPause. Orientation changes swap between a fullscreen and a portrait layout
 * and rebuild the bottom banner, while the multi-login check follows onCreate, onPause, onResume
 * and onDestroy.
 */
package com.norvivio.worldondemand.app2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.norvivio.worldondemand.app2.adapter.RelatedPagerAdapter;
import com.norvivio.worldondemand.app2.entity.Category;
import com.norvivio.worldondemand.app2.entity.Content;
import com.norvivio.worldondemand.app2.entity.Movie;
import com.norvivio.worldondemand.app2.util.AdUtil;
import com.norvivio.worldondemand.app2.util.DownloadUtil;
import com.norvivio.worldondemand.app2.util.Logger;
import com.norvivio.worldondemand.app2.util.MultiLoginUtil;
import com.norvivio.worldondemand.app2.util.RelatedContentSelectionResponder;
import com.norvivio.worldondemand.app2.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieDetailsActivity extends AppCompatActivity implements RelatedContentSelectionResponder {

    public final static String ALL_CONTENT_LIST = "all_content_list";
    public final static String CATEGORY_LIST = "category_list";
    public final static String CATEGORY_MOVIE_LIST = "category_movie_list";
    public final static String CURRENT_MOVIE = "selected_movie";
    private final static String TAG = "MovieDetailsActivity";
    /**
     * Positions here are milliseconds. The resume prompt appears only when the saved position is
     * past the first 5 minutes and more than 8 minutes remain: a save at 600000 in a 6000000 ms
     * movie leaves 5400000, which is above 480000, so the prompt shows.
     */
    private static final int LAST_MINUTES_TO_IGNORE = 8 * 60 * 1000; //8 mins
    private static final int FIRST_MINUTES_TO_IGNORE = 5 * 60 * 1000; //5 mins
    /**
     * Content lists keyed by string, taken from the intent and passed unchanged to
     * RelatedPagerAdapter.
     */
    private HashMap<String, ArrayList<Content>> allMoviesContent;
    private ArrayList<Content> moviesList;
    private ArrayList<Category> movieCategoryList;
    private Movie currentMovie;
    private VideoView videoView;
    private CustomMediaController controller;
    private ViewPager pager;
    private PagerAdapter mPagerAdapter;
    private PagerTabStrip mPagerTabStrip;
    private AdView mAdViewBottom;
    private AlertDialog alertDialog;
    private InterstitialAd interstitial;
    private View decorView;
    /**
     * Portrait video height, one third of the screen height measured once in onCreate: 1920 px
     * gives 640. setPortraitLayout restores this value.
     */
    private int height;
    private SharedPreferences prefs;
    /**
     * Shared editor reused by savePlaybackPosition, which commits through it.
     */
    private SharedPreferences.Editor editor;
    /**
     * loginStatus 1 together with loginType 2 turns on the multi-login check; loginType 2 alone is
     * enough to skip the interstitial.
     */
    private int loginStatus, loginType;
    private MultiLoginUtil multiLoginUtil;
    private RelativeLayout mainContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        decorView = getWindow().getDecorView();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Measured in whatever orientation the activity starts in, so starting in landscape gives
        // a third of the landscape height.
        height = displaymetrics.heightPixels / 3;
        mainContainer = (RelativeLayout) findViewById(R.id.main_container);
        prefs = getSharedPreferences("com.norvivio.worldondemand.app.WORLDONDEMAND_SHARED_PREFS", Context.MODE_PRIVATE);
        editor = prefs.edit();

        loginType = prefs.getInt("LOGIN_TYPE", 0);
        loginStatus = prefs.getInt("LOGIN_STATUS", 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Loading...");
        builder.setCancelable(true);
        alertDialog = builder.create();
        // The loading dialog stays up until a delayed dismissDialog after prepare or error, or
        // until onPostExecute fails to read the reply.
        alertDialog.show();

        if ((loginStatus == 1) && (loginType == 2)) {
            multiLoginUtil = new MultiLoginUtil(this);
            multiLoginUtil.setupMultipleLogin();
            multiLoginUtil.startMultiLoginCheck();
        }

        final String subscriber = prefs.getString("SUBSCRIBER_ID", "");
        // The intent must carry CURRENT_MOVIE, since its name is read on the next line.
        currentMovie = getIntent().getParcelableExtra(CURRENT_MOVIE);
        getSupportActionBar().setTitle(currentMovie.getContentName());
        moviesList = getIntent().getParcelableArrayListExtra(CATEGORY_MOVIE_LIST);
        movieCategoryList = getIntent().getParcelableArrayListExtra(CATEGORY_LIST);
        allMoviesContent = (HashMap<String, ArrayList<Content>>) getIntent().getSerializableExtra(ALL_CONTENT_LIST);

        videoView = (VideoView) findViewById(R.id.videoViewSmall);
        RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        videoView.setLayoutParams(vlp);

        pager = (ViewPager) findViewById(R.id.relatedMoviesPager);
        mPagerTabStrip = (PagerTabStrip) findViewById(R.id.related_pager_title_strip);
        mPagerTabStrip.setTabIndicatorColorResource(R.color.tab_strip_selected_indicator);

        // Passing this as the responder routes a pick in the related pager to loadSelectedContent.
        mPagerAdapter = new RelatedPagerAdapter(getSupportFragmentManager(), this, allMoviesContent, movieCategoryList, currentMovie, subscriber);
        pager.setAdapter(mPagerAdapter);

        // The controller is attached to the video view only later, in loadStreamVideo, once a link
        // has arrived.
        controller = new CustomMediaController(this, CustomMediaController.PLAYER_MOVIES);
        controller.setAnchorView(videoView);
        controller.setMediaPlayer(videoView);

        if (loginType == 2) {
            // The request carries the movie id, the subscriber from preferences, the current time
            // and the device key.
            new MovieLoaderTask().execute(Util.getBaseUrl() + "link_movie.jsp?channel_id=" + currentMovie.getContentId() + "&userid=" + subscriber + "&t=" + Util.getCurrentTime() + "&key=" + prefs.getString("DEVICE_KEY", ""));
        } else {
            interstitial = new InterstitialAd(this);

            interstitial.setAdUnitId(AdUtil.getInterstitialAd());
            AdRequest adRequest = AdUtil.getAdRequest();
            interstitial.loadAd(adRequest);
            interstitial.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    displayInterstitial();
                }

                @Override
                public void onAdClosed() {
                    // The stream is requested only after the ad is closed, so the video does not
                    // prepare behind it.
                    new MovieLoaderTask().execute(Util.getBaseUrl() + "link_movie.jsp?channel_id=" + currentMovie.getContentId() + "&userid=14+" + subscriber + "&t=" + Util.getCurrentTime() + "&key=" + prefs.getString("DEVICE_KEY", ""));
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A failed ad load still starts the fetch, so the movie plays without the ad.
                    new MovieLoaderTask().execute(Util.getBaseUrl() + "link_movie.jsp?channel_id=" + currentMovie.getContentId() + "&userid=14+" + subscriber + "&t=" + Util.getCurrentTime() + "&key=" + prefs.getString("DEVICE_KEY", ""));
                }
            });
        }
        mAdViewBottom = (AdView) findViewById(R.id.gad_bottom);
        // The banner is loaded only when the layout contains it.
        if (mAdViewBottom != null) {
            AdRequest adRequestBottom = AdUtil.getAdRequest();
            mAdViewBottom.loadAd(adRequestBottom);
            mAdViewBottom.setVisibility(View.VISIBLE);
        }
        // onConfigurationChanged fires only on later changes, so a start in landscape needs the
        // fullscreen layout applied here.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.d(TAG, "is in landscape");
            controller.setVideoState(CustomMediaController.VIDEO_FULLSCREEN);
            setFullscreenLayout();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow just finishes, returning to whatever activity started this one.
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void setFullscreenLayout() {
        // Hide the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        getSupportActionBar().hide();
        mainContainer.setBackgroundColor(getResources().getColor(R.color.black_background));

        // The banner is hidden but keeps its space.
        mAdViewBottom.setVisibility(View.INVISIBLE);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        // Changes the height and width to the specified *pixels*
        lp.height = metrics.heightPixels;
        // The view is widened by the title bar height and shifted down by that height scaled by
        // height/width and halved. With 1920x1080 and a 112 px bar, the width is 2032 and the
        // integer arithmetic gives 112*1080/1920 = 63, then 63/2 = 31 px of top margin.
        lp.width = metrics.widthPixels + getTitlebarHeight();
        lp.setMargins(0, getTitlebarHeight() * metrics.heightPixels / metrics.widthPixels / 2, 0, 0);
        videoView.setLayoutParams(lp);

        controller.setVideoState(CustomMediaController.VIDEO_FULLSCREEN);
    }

    private void setPortraitLayout() {
        // Show the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
        decorView.setSystemUiVisibility(uiOptions);
        getSupportActionBar().show();
        // Clears the window's FLAG_FULLSCREEN as well as the system UI flag, so the status bar
        // comes back.
        getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mainContainer.setBackgroundColor(getResources().getColor(R.color.white_background));

        mAdViewBottom.setVisibility(View.VISIBLE);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        // Changes the height and width to the specified *pixels*
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.height = height;
        lp.setMargins(0, 0, 0, 0);
        Logger.i(TAG, lp.height + " ");
        videoView.setLayoutParams(lp);
        // Keeps the controller's own state in step with the layout, as setFullscreenLayout does
        // for fullscreen.
        controller.setVideoState(CustomMediaController.VIDEO_NOT_FULLSCREEN);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullscreenLayout();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPortraitLayout();
        }
        // The banner is rebuilt after every configuration change, even one that matches neither
        // orientation branch.
        renewAd();
    }

    public void displayInterstitial() {
        // Shows the ad only if it has finished loading; onAdLoaded calls this, so the check
        // normally passes there.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    private void loadStreamVideo(String streamLink) {
        try {
            videoView.setVideoURI(Uri.parse(streamLink));
            videoView.setMediaController(controller);
            videoView.requestFocus();
            // Playback starts only from this callback, so nothing plays until the stream is
            // prepared.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                        @Override
                        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                            // Re-anchors the controller whenever the video size changes, so it
                            // follows the resized view.
                            controller.setAnchorView(videoView);
                        }
                    });
                    // An empty store means nothing was ever saved, so play starts from the
                    // beginning.
                    String store = prefs.getString("PLAYBACK_TIME_STORE", "");
                    if (!"".equals(store)) {
                        final int positionPlay = Util.getPlaybackPosition(currentMovie.getContentId(), store);
                        Log.d(TAG, "Position: " + positionPlay);
                        if (positionPlay > FIRST_MINUTES_TO_IGNORE && mp.getDuration() - positionPlay > LAST_MINUTES_TO_IGNORE) {
                            Logger.i(TAG, "Should prompt to resume");
                            // With the prompt shown, the video waits until the user picks Resume
                            // or Start Over.
                            final CustomDialogBuilder builder = new CustomDialogBuilder(MovieDetailsActivity.this, true);
                            builder.setDialogButtonText("Resume", "Start Over");
                            String message = getResources().getString(R.string.resume_message);
                            builder.setDialogMessage(currentMovie.getContentName(), message);
                            builder.setPositiveButtonAction(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    videoView.seekTo(positionPlay);
                                    videoView.start();
                                    builder.dismiss();
                                }
                            });
                            builder.setNegativeButtonAction(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    videoView.start();
                                    builder.dismiss();
                                }
                            });
                            builder.show();
                        } else {
                            videoView.start();
                        }
                    } else {
                        videoView.start();
                    }
                    // Runs on every branch, closing the loading dialog 3 seconds after prepare.
                    dismissDialog(alertDialog);
                }
            });
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own. The OK button ends the activity with RESULT_CANCELED.
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MovieDetailsActivity.this);
                    dialogBuilder.setMessage("Error loading video").setTitle("Error");
                    dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dismissDialog(dialog);
                            }
                            Intent returnIntent = new Intent();
                            setResult(RESULT_CANCELED, returnIntent);
                            finish();
                        }
                    });
                    AlertDialog dialog = dialogBuilder.create();
                    dismissDialog(alertDialog);
                    dialog.show();
                    return true;
                }
            });
        } catch (Exception e) {
            // Any exception while setting up is only printed, leaving the loading dialog showing.
            e.printStackTrace();
        }
    }

    /**
     * Content view top minus the visible frame's top; the result depends on the bars shown at the
     * moment of the call.
     */
    private int getTitlebarHeight() {
        Rect rectangle = new Rect();
        decorView.getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;
        int contentViewTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
        return contentViewTop - statusBarHeight;
    }

    /**
     * Only VIDEO_FULLSCREEN requests landscape, and any other value requests portrait. The layout
     * switch follows from the resulting orientation change.
     */
    public void toggleFullScreen(int videoState) {
        if (videoState == CustomMediaController.VIDEO_FULLSCREEN) {
            Logger.d(TAG, "changing to landscape orientation");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void loadSelectedContent(final Content content, final String subscriber) {
        // Picking the movie that is already current only shows a toast.
        if (content.getContentId() != currentMovie.getContentId()) {
            // The picked content must be a Movie, or this cast throws.
            currentMovie = (Movie) content;
            alertDialog.show();
            // The old stream is stopped while the new link loads, so a pause before then saves
            // no position of it under the new movie's id (its own was saved before the switch).
            videoView.stopPlayback();
            if (loginType == 2) {
                // Uses the subscriber passed in by the pager, not the one read from preferences.
                new MovieLoaderTask().execute(Util.getBaseUrl() + "link_movie.jsp?channel_id=" + currentMovie.getContentId() + "&userid=" + subscriber + "&t=" + Util.getCurrentTime() + "&key=" + prefs.getString("DEVICE_KEY", ""));
            } else {
                // A new interstitial is built for each switch, repeating the ad flow from
                // onCreate.
                interstitial = new InterstitialAd(this);

                interstitial.setAdUnitId(AdUtil.getInterstitialAd());
                AdRequest adRequest = AdUtil.getAdRequest();
                interstitial.loadAd(adRequest);
                interstitial.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {
                        displayInterstitial();
                    }

                    @Override
                    public void onAdClosed() {
                        new MovieLoaderTask().execute(Util.getBaseUrl() + "link_movie.jsp?channel_id=" + currentMovie.getContentId() + "&userid=14+" + subscriber + "&t=" + Util.getCurrentTime() + "&key=" + prefs.getString("DEVICE_KEY", ""));
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        new MovieLoaderTask().execute(Util.getBaseUrl() + "link_movie.jsp?channel_id=" + currentMovie.getContentId() + "&userid=14+" + subscriber + "&t=" + Util.getCurrentTime() + "&key=" + prefs.getString("DEVICE_KEY", ""));
                    }
                });
            }
            Log.d(TAG, currentMovie.getContentName());
            getSupportActionBar().setTitle(currentMovie.getContentName());
        } else {
            Toast.makeText(this, "Your movie is already playing.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this the field is null, so nothing may use the video view once the activity is
        // destroyed.
        videoView.stopPlayback();
        videoView = null;
        if ((loginStatus == 1) && (loginType == 2)) {
            // Same condition as in onCreate, which created the util, so it is set here.
            multiLoginUtil.stopMultiLoginCheck();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the position on every pause, so leaving the screen records where the movie
        // stopped.
        savePlaybackPosition();
        Logger.d(TAG, "PAUSE");

        if ((loginStatus == 1) && (loginType == 2)) {
            multiLoginUtil.stopMultiLoginCheck();
            Logger.d(TAG, "Timer stopped");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if ((loginStatus == 1) && (loginType == 2)) {
            // Rebuilds the util if it is missing and sets it up only when no timer exists, so
            // resuming does not set it up twice.
            if (multiLoginUtil == null) {
                multiLoginUtil = new MultiLoginUtil(this);
            }
            if (!multiLoginUtil.isTimerSet()) {
                multiLoginUtil.setupMultipleLogin();
            }
            multiLoginUtil.startMultiLoginCheck();
            Logger.d(TAG, "Timer re-started");
        }
    }

    public void savePlaybackPosition() {
        // Position in milliseconds, stored under the current movie's id in one preference string.
        int playPosition = videoView.getCurrentPosition();
        String playbackStore = prefs.getString("PLAYBACK_TIME_STORE", "");
        playbackStore = Util.addPlaybackPosition(playPosition, currentMovie.getContentId(), playbackStore);
        // An empty merged store is not written, which keeps the earlier value.
        if (!"".equals(playbackStore)) {
            editor.putString("PLAYBACK_TIME_STORE", playbackStore);
            // commit writes synchronously, so the position is saved before onPause returns.
            editor.commit();
        }
    }

    /**
     * params[0] is the full link request URL, and the downloaded text goes to onPostExecute on the
     * main thread.
     */
    private class MovieLoaderTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            DownloadUtil dUtil = new DownloadUtil(params[0]);
            // Log the request without the device key
            Logger.d(TAG, params[0].split("&key=")[0]);
            return dUtil.downloadStringContent();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject root = new JSONObject(result);
                // Only a response with success true starts playback. A refusal loads nothing and
                // the loading dialog stays until the user cancels it; an unreadable reply closes it
                // with a toast.
                if (root.getBoolean("success")) {
                    String link = root.getString("link");
                    Logger.d(TAG, link);
                    loadStreamVideo(link);
                }
            } catch (JSONException je) {
                je.printStackTrace();
                // A JSON error and any other exception are handled the same way: close the loading
                // dialog and show a toast.
                alertDialog.dismiss();
                Toast.makeText(MovieDetailsActivity.this, "Error loading video", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
                alertDialog.dismiss();
                Toast.makeText(MovieDetailsActivity.this, "Error loading video", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Dismisses the dialog 3000 ms later on a Handler created on the calling thread, which is the
     * main thread for every caller here.
     */
    private void dismissDialog(final AlertDialog dialog) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 3000);
    }

    /**
     * Overload for the DialogInterface handed to a button callback, with the same 3000 ms delay.
     */
    private void dismissDialog(final DialogInterface dialog) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 3000);
    }

    /**
     * Replaces the bottom banner with a new SMART_BANNER AdView that reuses the old layout params
     * and id. Because the id is reused, later findViewById calls and setFullscreenLayout find the
     * new view.
     */
    private void renewAd() {
        mAdViewBottom = (AdView) findViewById(R.id.gad_bottom);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAdViewBottom.getLayoutParams();
        RelativeLayout parent = (RelativeLayout) mAdViewBottom.getParent();
        parent.removeView(mAdViewBottom);
        AdView newAd = new AdView(this);
        newAd.setLayoutParams(lp);
        newAd.setAdSize(AdSize.SMART_BANNER);
        newAd.setAdUnitId(getResources().getString(R.string.ad_banner_bottom_two));
        newAd.setId(R.id.gad_bottom);
        parent.addView(newAd);
        newAd.loadAd(AdUtil.getAdRequest());

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the new banner stays hidden to match setFullscreenLayout.
            newAd.setVisibility(View.INVISIBLE);
        }
    }

}
