package com.norvivio.worldondemand.app2;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static org.junit.Assert.*;
import static com.norvivio.worldondemand.standin.StandInServer.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.*;
import android.widget.*;

import com.google.android.gms.ads.AdListener;
import com.norvivio.worldondemand.app2.fragments.CategoryContentFragment;
import com.norvivio.worldondemand.app2.util.DownloadUtil;
import com.norvivio.worldondemand.app2.util.Util;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class PlayersTest extends StandInTestCase {

    /**
     * One minute in milliseconds, the unit that media durations and positions use here; 50 * MIN
     * is 3000000.
     */
    private static final int MIN = 60000;

    @Test
    public void freeUserWatchesLiveChannelAfterTheAdAndUsesTheController() {
        // Registering and logging in a free user, then tapping the first channel of the first row,
        // yields the LiveTVPlayer intent.
        Intent tap = tapChannel(freeLogin(), 0, 0);
        // Channel 101's stream gets one minute of media info before the player opens, so the
        // shadow player can prepare it.
        DataSource stream = media(streamUrl(101), MIN);
        // The create listener is set before open, so players built during the activity's setup are
        // captured too.
        List<ShadowMediaPlayer> created = created();
        LiveTVPlayer player = open(LiveTVPlayer.class, tap);
        // Read right after open, the latest dialog is expected to be the loading dialog, which
        // must be gone once playback starts.
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(player::isPlaying);
        // For this free user, the userid parameter of the live link request is "14 " followed by
        // the stored subscriber id.
        assertEquals("14 " + subscriber(), liveLink("userid"));
        // Checks the newest created player, since that is the one expected to hold the stream.
        assertEquals(stream, created.get(created.size() - 1).getDataSource());
        assertFalse(loading.isShowing());

        View container = player.findViewById(R.id.videoSurfaceContainer);
        // Before any touch no view with this description exists yet; the touch below is what
        // brings the controller's buttons in.
        assertTrue(withDescription(container, "Pause/Play").isEmpty());
        player.onTouchEvent(down());
        View pause = withDescription(container, "Pause/Play").get(0);
        assertTrue(pause.isShown());
        // The same button toggles playback: the first click pauses and the second resumes.
        pause.performClick();
        assertFalse(player.isPlaying());
        pause.performClick();
        assertTrue(player.isPlaying());
        // Full screen both requests landscape and sets the player's own full-screen flag.
        withDescription(container, "Full screen").get(0).performClick();
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertTrue(player.isFullScreen());
    }

    @Test
    public void streamErrorAndRefusedChannelShowDialogsThatCloseThePlayer() {
        // The main screen is opened with an empty intent, with no login, and channel 101 still
        // plays once its media is registered.
        media(streamUrl(101), MIN);
        List<ShadowMediaPlayer> created = created();
        LiveTVPlayer player = open(LiveTVPlayer.class, tapChannel(new Intent(), 0, 0));
        waitFor(player::isPlaying);
        // Fires a server-died error on the newest player; the app must show the error dialog,
        // whose OK button closes the player.
        created.get(created.size() - 1).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        closeDialog("Error loading video", player);

        // Logs in with an active premium account, then the server marks it disabled before the
        // player opens, so the channel at position 1 is refused with the premium message.
        Intent tap = tapChannel(premiumLogin("ann", "secret", "active"), 0, 1);
        server.addPremiumAccount("ann", "secret", "disabled");
        LiveTVPlayer refused = open(LiveTVPlayer.class, tap);
        closeDialog("This channel needs a premium subscription", refused);
    }

    /**
     * Waits for the newest alert dialog to carry the text, presses its positive button, then waits
     * for the player to finish; message() gives null while no dialog exists, so the comparison
     * stays false instead of throwing.
     */
    private static void closeDialog(String text, LiveTVPlayer player) {
        waitFor(() -> text.equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        waitFor(player::isFinishing);
    }

    @Test
    public void relatedChannelTapSwitchesWithTheSubscriberId() {
        LiveTVPlayer player = open(LiveTVPlayer.class, tapChannel(premiumLogin("ann", "secret", "active"), 0, 0));
        GridView grid = page(player, 0);
        // Position 0 of the first related page is the channel already playing, so the app answers
        // with a toast.
        tap(grid, 0);
        assertEquals("This channel is already playing", ShadowToast.getTextOfLatestToast());
        // Position 1 switches to channel 102, and the new link request carries the bare subscriber
        // id as userid, without the free-user prefix.
        tap(grid, 1);
        waitFor(() -> "102".equals(liveLink("channel_id")));
        assertEquals(subscriber(), liveLink("userid"));
    }

    @Test
    public void loginElsewhereEndsPremiumPlayback() {
        LiveTVPlayer player = open(LiveTVPlayer.class, tapChannel(premiumLogin("ann", "secret", "active"), 0, 0));
        // Waits until the first live link request has been sent before changing the session on the
        // server.
        waitFor(() -> last("link_live_channel.jsp") != null);
        assertEquals(subscriber(), liveLink("userid"));
        // Another device logs in (premiumLogin would renew this device's session too).
        new DownloadUtil(Util.getBaseUrl() + "validateuser_test.jsp?user=ann&pass=secret").downloadStringContent();
        // Moving the main looper's clock on by a minute lets the app's session check fall due; the
        // check finds the session replaced and opens MultipleLoginActivity.
        advance(Duration.ofSeconds(60));
        nextStarted(player, MultipleLoginActivity.class);
        assertTrue(player.isFinishing());
    }

    @Test
    public void liveChannelPlayerGalleryShowsHidesAndSwitches() {
        // The intent the main screen built for LiveTVPlayer is retargeted at LiveChannelPlayer,
        // keeping its extras.
        Intent intent = tapChannel(new Intent(), 0, 0).setClass(RuntimeEnvironment.getApplication(), LiveChannelPlayer.class);
        LiveChannelPlayer player = open(LiveChannelPlayer.class, intent);
        VideoView video = (VideoView) player.findViewById(R.id.liveVideoView);
        waitFor(() -> streamUrl(101).equals(shadowOf(video).getVideoURIString()));
        View gallery = player.findViewById(R.id.live_channel_gallery_listview);
        // Each touch on the video toggles the channel gallery: the first touch shows it, the
        // second hides it.
        video.dispatchTouchEvent(down());
        assertEquals(View.VISIBLE, gallery.getVisibility());
        video.dispatchTouchEvent(down());
        assertEquals(View.GONE, gallery.getVisibility());
        KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
        player.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        player.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
        // Only "not visible" is checked here, so both GONE and INVISIBLE pass.
        assertNotEquals(View.VISIBLE, gallery.getVisibility());
        // Position 1 of this gallery is channel 103.
        tap(gallery, 1);
        waitFor(() -> streamUrl(103).equals(shadowOf(video).getVideoURIString()));
    }

    @Test
    public void liveChannelPlayerLoadsWhenNoAdLoadsAndLetsGoWhenTheLinkFails() {
        Intent intent = tapChannel(new Intent(), 0, 0).setClass(RuntimeEnvironment.getApplication(), LiveChannelPlayer.class);
        // The activity is only created at first, so the ad can be failed before start and resume
        // run.
        ActivityController<LiveChannelPlayer> controller = Robolectric.buildActivity(LiveChannelPlayer.class, intent).create();
        LiveChannelPlayer player = controller.get();
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        // The ad network has no ad to give.
        Object ad = ReflectionHelpers.getField(player, "interstitial");
        AdListener listener = ReflectionHelpers.getField(ad, "adListener");
        ReflectionHelpers.setField(ad, "adListener", null);
        listener.onAdFailedToLoad(3);
        controller.start().resume().visible();
        VideoView video = (VideoView) player.findViewById(R.id.liveVideoView);
        waitFor(() -> streamUrl(101).equals(shadowOf(video).getVideoURIString()));

        // Later requests now fail to connect, because the proxy still points at the stopped
        // server's port.
        serverDown();
        tap(player.findViewById(R.id.live_channel_gallery_listview), 1);
        // The loading dialog created at start is shown again as soon as the tap is made, and is
        // dismissed once the link request fails, leaving an error toast.
        assertTrue(loading.isShowing());
        waitFor(() -> !loading.isShowing());
        assertEquals("Error loading video", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void movieOffersToResumeFromTheSavedPosition() {
        // The store holds "id:position" entries; here movie 201 is saved at 50 minutes, which is
        // "201:3000000".
        prefs().edit().putString("PLAYBACK_TIME_STORE", "201:" + 50 * MIN).commit();
        MovieDetailsActivity movie = open(MovieDetailsActivity.class, tapMovie());
        VideoView video = loaded(movie, 201);
        ViewPager pager = (ViewPager) movie.findViewById(R.id.relatedMoviesPager);
        assertEquals("MOVIE INFO", pager.getAdapter().getPageTitle(0));
        // The movie info page must show the title and the synopsis of movie 201.
        waitFor(() -> shownTexts(pager).containsAll(List.of("The Long Road", "Two brothers cross the country.")));

        // Fires the prepared callback by hand with a 100-minute movie; because a position is
        // saved, the app shows a resume prompt.
        shadowOf(video).getOnPreparedListener().onPrepared(prepared(201, 100 * MIN));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // OK seeks to the saved 50 minutes and starts playback.
        prompt.findViewById(R.id.ok).performClick();
        assertEquals(50 * MIN, video.getCurrentPosition());
        assertTrue(video.isPlaying());
    }

    @Test
    public void moviePositionIsSavedOnPauseAndOnSwitchingToARelatedMovie() {
        ActivityController<MovieDetailsActivity> controller = Robolectric.buildActivity(MovieDetailsActivity.class, tapMovie()).setup();
        MovieDetailsActivity movie = controller.get();
        VideoView video = loaded(movie, 201);
        video.seekTo(20 * MIN);
        // Pausing the activity writes the current position: after the seek to 20 minutes the store
        // reads "201:1200000".
        controller.pause();
        assertEquals("201:" + 20 * MIN, prefs().getString("PLAYBACK_TIME_STORE", ""));
        controller.resume();

        video.seekTo(30 * MIN);
        ((ViewPager) movie.findViewById(R.id.relatedMoviesPager)).setCurrentItem(2);
        // Tapping the first movie on related page 2 saves 201's position first, at 30 minutes
        // giving "201:1800000", and then loads movie 212.
        tap(page(movie, 2), 0);
        assertEquals("201:" + 30 * MIN, prefs().getString("PLAYBACK_TIME_STORE", ""));
        loaded(movie, 212);
        // Movie 212 has no saved entry, so prepare opens no new dialog; the latest one is the same
        // object and playback starts directly.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(video).getOnPreparedListener().onPrepared(prepared(212, 100 * MIN));
        assertSame(before, ShadowDialog.getLatestDialog());
        assertTrue(video.isPlaying());
    }

    @Test
    public void movieFullScreenButtonTurnsToTheLandscapeLayout() {
        ActivityController<MovieDetailsActivity> controller = Robolectric.buildActivity(MovieDetailsActivity.class, tapMovie()).setup();
        MovieDetailsActivity movie = controller.get();
        // The activity's "controller" field is read as a ViewGroup, and its last child is clicked
        // as the full-screen button.
        ViewGroup media = ReflectionHelpers.getField(movie, "controller");
        media.getChildAt(media.getChildCount() - 1).performClick();
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, movie.getRequestedOrientation());
        // Switching the qualifiers to landscape and delivering the configuration change lets the
        // activity apply its landscape layout, which must hide the action bar.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertFalse(movie.getSupportActionBar().isShowing());
    }

    /** Registers a free user through the app and logs in; returns the intent to the main screen. */
    private Intent freeLogin() {
        FreeRegistrationActivity form = Robolectric.buildActivity(FreeRegistrationActivity.class).setup().get();
        type(form, R.id.fnameField, "Ann");
        type(form, R.id.lnameField, "Lee");
        type(form, R.id.emailField, "ann@mail.example");
        type(form, R.id.passwordField, "secret");
        type(form, R.id.repasswordField, "secret");
        form.findViewById(R.id.submitButton).performClick();
        // Waits until the registration request has reached the server before logging in with the
        // new account.
        waitFor(() -> server.requests().contains("/json/v2/save_free_user.jsp"));
        FreeLoginActivity login = Robolectric.buildActivity(FreeLoginActivity.class).setup().get();
        type(login, R.id.usernameField, "ann@mail.example");
        type(login, R.id.passwordField, "secret");
        login.findViewById(R.id.submitButton).performClick();
        return nextStarted(login, MainActivity.class);
    }

    /**
     * Opens the main screen with the given intent, such as the one a login returned, and expects
     * the channel tap to target LiveTVPlayer.
     */
    private static Intent tapChannel(Intent mainIntent, int row, int position) {
        return tapRow(open(MainActivity.class, mainIntent), row, position, LiveTVPlayer.class);
    }

    /** Opens Movies from the drawer and taps the first movie (201). */
    private static Intent tapMovie() {
        MainActivity main = open(MainActivity.class, new Intent());
        // Drawer item 1 is expected to be Movies.
        tap(main.findViewById(R.id.navigationItemList), 1);
        return tapRow(main, 0, 0, MovieDetailsActivity.class);
    }

    /** Taps an item of a row of the main screen's list; returns the intent the app builds. */
    private static Intent tapRow(MainActivity main, int row, int position, Class<? extends Activity> target) {
        // Rows are added only after content loads, so the test waits until the vertical list has
        // more than row children.
        waitFor(() -> ((ViewGroup) main.findViewById(R.id.live_channel_vertical_listview)).getChildCount() > row);
        View rows = main.findViewById(R.id.live_channel_vertical_listview);
        // Each row holds its own horizontal list, and the tap goes to the item at position within
        // it.
        tap(((ViewGroup) rows).getChildAt(row).findViewById(R.id.live_channel_horizontal_listview), position);
        return nextStarted(main, target);
    }

    /**
     * Waits until the small video view points at the movie's URL, then checks that the last
     * link_movie request named the same id in channel_id.
     */
    private VideoView loaded(MovieDetailsActivity movie, int id) {
        VideoView video = (VideoView) movie.findViewById(R.id.videoViewSmall);
        waitFor(() -> movieUrl(id).equals(shadowOf(video).getVideoURIString()));
        assertEquals(String.valueOf(id), param(last("link_movie.jsp"), "channel_id"));
        return video;
    }

    /**
     * Builds a MediaPlayer whose shadow holds the movie's data source with the given duration and
     * prepares it, so an OnPreparedListener fed this player reads that duration; IOException from
     * prepare becomes an AssertionError.
     */
    private static MediaPlayer prepared(int movieId, int duration) {
        MediaPlayer mp = new MediaPlayer();
        try {
            shadowOf(mp).setDataSource(media(movieUrl(movieId), duration));
            mp.prepare();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return mp;
    }

    /** Media players the app creates from now on. */
    private static List<ShadowMediaPlayer> created() {
        // The create listener is global: each MediaPlayer built afterwards adds its shadow here,
        // the list keeps growing as the app works, and another call replaces the listener.
        List<ShadowMediaPlayer> created = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> created.add(shadow));
        return created;
    }

    /** Lets the shadow media player play this address. */
    private static DataSource media(String url, int duration) {
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url));
        // The second MediaInfo argument is the preparation delay, so preparing completes at once.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(duration, 0));
        return source;
    }

    private static GridView page(AppCompatActivity activity, int page) {
        // A one-element array lets the lambda hand the found grid back, since a captured local
        // must stay effectively final.
        GridView[] grid = new GridView[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // Only the fragment whose page number matches is used, and its grid is taken from
                // its view.
                if (f instanceof CategoryContentFragment && ((CategoryContentFragment) f).getPageNumber() == page) {
                    grid[0] = (GridView) f.getView().findViewById(R.id.relatedGrid);
                }
            }
            return grid[0] != null;
        });
        return grid[0];
    }

    private static void tap(View list, int position) {
        AdapterView<?> view = (AdapterView<?>) list;
        // The child at position is passed as the clicked view, and position is used as both
        // position and id; getChildAt only counts laid-out children, so position must be among
        // them.
        view.performItemClick(view.getChildAt(position), position, position);
    }

    private static MotionEvent down() {
        // A bare ACTION_DOWN at (0,0) with zero times and no meta state, enough for tap handlers
        // that only look at the action.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
    }

    private static List<View> withDescription(View root, String description) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found;
    }

    private static String message(AlertDialog dialog) {
        // A null dialog gives null, so closeDialog's equals check stays false until a dialog
        // exists.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The last request the app sent for this page, or null. */
    private String last(String page) {
        // Keeps the logged requests whose path starts with "/json/" plus the page name; reduce((a,
        // b) -> b) leaves the last of them, or null when none match.
        return server.requests().stream().filter(r -> r.startsWith("/json/" + page)).reduce((a, b) -> b).orElse(null);
    }

    private String liveLink(String name) {
        return param(last("link_live_channel.jsp"), name);
    }

    private static String subscriber() {
        return prefs().getString("SUBSCRIBER_ID", null);
    }

    private static String param(String request, String name) {
        // Reads after the first '?', or the whole string when there is none, because indexOf gives
        // -1 and substring(0) is used; the first pair matching "name=" is URL-decoded, so
        // "...?channel_id=102&userid=7" with name "channel_id" gives "102". A null request or a
        // missing name gives null.
        for (String pair : request == null ? new String[0] : request.substring(request.indexOf('?') + 1).split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
