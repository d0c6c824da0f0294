/*
 * Robolectric tests for the splash screen and the main screen. They cover the three-second splash
 * and its network and revalidation checks, the drawer's sections and logout, and the live and
 * movie lists for free and premium users, including across recreation. They also cover taps that
 * open the player or the movie details, the drawer opened on the fifth launch, and the settings
 * list. Content arrives from the server in background tasks, so loaded() polls for the list
 * adapter and then idles the main looper before rows() reads the rows. rows() renders each row
 * through its adapters. launch() runs the splash with the clock advanced three seconds and returns
 * the intent it starts, which open() then turns into a screen.
 */
package com.norvivio.worldondemand.app2;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norvivio.worldondemand.app2.entity.Content;
import com.norvivio.worldondemand.app2.fragments.LiveChannelFragment;
import com.norvivio.worldondemand.app2.fragments.MoviesListFragment;
import com.norvivio.worldondemand.app2.fragments.SettingsFragment;
import com.norvivio.worldondemand.app2.util.DownloadUtil;
import com.norvivio.worldondemand.app2.util.Util;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends StandInTestCase {

    /**
     * Rows as rows() reads them for a logged-out user: each category name, a colon, then its
     * channels.
     */
    private static final List<String> FREE_LIVE = asList("News: World News 24, City Report", "Music: Hit Radio TV");

    @Test
    public void splashOpensMainForLoggedOutUserAfterThreeSeconds() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // At 2900 ms nothing has started. The next 100 ms reach the 3 s mark, when main opens.
        advance(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        advance(Duration.ofMillis(100));
        nextStarted(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
        // A logged-out user's splash sends no request.
        assertEquals(asList(), server.requests());

        ConnectivityManager network = (ConnectivityManager) splash.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network, the splash shows a toast and finishes instead of opening a
        // screen.
        shadowOf(network).setActiveNetworkInfo(null);
        Activity offline = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        advance(Duration.ofSeconds(3));
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isFinishing());
    }

    @Test
    public void splashRevalidatesPremiumUserAndFollowsTheServersVerdict() {
        premiumLogin("ann", "secret", "active");
        int before = server.requests().size();
        launch(MainActivity.class);
        // For a stored premium login, the splash sends one validation request before opening main.
        assertEquals(asList("/json/validateuser_test.jsp"), server.requests().subList(before, server.requests().size()));

        server.addPremiumAccount("ann", "secret", "disabled");
        // The splash follows the account status the server now reports: disabled and expired each
        // open the message screen with their own reason.
        assertEquals(UserMessageActivity.MESSAGE_ACCOUNT_DISABLED,
                launch(UserMessageActivity.class).getIntExtra(UserMessageActivity.MESSAGE_REASON, 0));
        server.addPremiumAccount("ann", "secret", "expired");
        assertEquals(UserMessageActivity.MESSAGE_SUBSCRIPTION_EXPIRED,
                launch(UserMessageActivity.class).getIntExtra(UserMessageActivity.MESSAGE_REASON, 0));

        // A login on another device replaces the key this device keeps.
        server.addPremiumAccount("ann", "secret", "active");
        // The test posts the same credentials itself with attempt 0 and first checks that this
        // validation succeeded, so the refusal that follows can only come from the replaced key.
        String reply = new DownloadUtil(Util.getBaseUrl() + "validateuser_test.jsp").postDataAndGetStringResponse(
                asList((NameValuePair) new BasicNameValuePair("user", "ann"), new BasicNameValuePair("pass", "secret"),
                        new BasicNameValuePair("attempt", "0")));
        assertTrue(reply, reply.contains("\"validate\":true"));
        launch(LoginActivity.class);
        // With its key replaced, the device's own revalidation fails and the splash opens the
        // login choice with the refusal toast.
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerShowsEachSectionAndLogoutClearsTheSession() {
        MainActivity main = open(MainActivity.class, premiumLogin("ann", "secret", "active"));
        loaded(main);
        // The live channel list is the first section shown. Drawer positions 0, 1 and 2 are live,
        // movies and settings.
        assertTrue(content(main) instanceof LiveChannelFragment);
        assertTrue(pick(main, 1) instanceof MoviesListFragment);
        assertEquals("Movies", main.getSupportActionBar().getTitle());
        assertTrue(pick(main, 2) instanceof SettingsFragment);
        assertTrue(pick(main, 0) instanceof LiveChannelFragment);

        // The drawer header shows the stored user name.
        assertEquals("ann", ((TextView) main.findViewById(R.id.userName)).getText().toString());
        Button logout = (Button) main.findViewById(R.id.loginControlImageButton);
        assertEquals("LOGOUT", logout.getText().toString());
        logout.performClick();
        nextStarted(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        // After logout LOGIN_STATUS reads 0, whether it was removed or reset, and the session key
        // is gone.
        assertEquals(0, prefs().getInt("LOGIN_STATUS", 0));
        assertNull(prefs().getString("SESSION_KEY", null));
    }

    @Test
    public void liveListIsFreeOrKeyedAndKeptOverRecreation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        loaded(controller.get());
        assertEquals(FREE_LIVE, rows(controller.get()));
        controller.recreate();
        // Recreating the screen keeps the list. Only one free channel request was sent, so the
        // rows were not downloaded again.
        assertEquals(FREE_LIVE, rows(controller.get()));
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("/json/list_free_channels.jsp")).count());

        MainActivity premium = open(MainActivity.class, premiumLogin("ann", "secret", "active"));
        loaded(premium);
        // The premium list holds more channels per category than the free one.
        assertEquals(asList("News: World News 24, Business Today, City Report", "Sport: Football Live, Tennis Court",
                "Music: Hit Radio TV, Jazz Club"), rows(premium));
        // The premium request puts the stored device key first in its query.
        assertTrue(server.requests().stream().anyMatch(
                r -> r.startsWith("/json/list_live_channels.jsp?key=" + prefs().getString("DEVICE_KEY", "") + "&")));
    }

    @Test
    public void moviesListIsFreeOrKeyed() {
        MainActivity free = open(MainActivity.class, new Intent());
        loaded(free);
        pick(free, 1);
        // The free movie list, read with the same rows() as the live list.
        assertEquals(asList("Drama: The Long Road", "Comedy: Wedding Crashers Club", "Documentary: Deep Blue"), rows(free));

        MainActivity premium = open(MainActivity.class, premiumLogin("ann", "secret", "active"));
        loaded(premium);
        pick(premium, 1);
        assertEquals(asList("Drama: The Long Road, Quiet Harbour", "Comedy: Office Hours, Wedding Crashers Club, Lost Luggage",
                "Documentary: Deep Blue, Mountain Roads"), rows(premium));

        // Turned while the list still downloads: the loading dialog goes with the old screen.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
        ListView items = (ListView) turned.get().findViewById(R.id.navigationItemList);
        // The drawer item is clicked directly, without pick's wait for rows, because the download
        // never completes here.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Loading movies...", shadowOf(loading).getMessage().toString());
        turned.recreate();
        // Recreating the screen dismisses the loading dialog instead of leaving it on the old
        // window.
        assertFalse(loading.isShowing());
    }

    @Test
    public void tappingAChannelOrAMovieOpensItsScreenFromTheMainScreen() {
        MainActivity main = open(MainActivity.class, new Intent());
        loaded(main);
        // Row 0 is News, and its item 1 is City Report in the free list.
        tap(main, 0, 1);
        Intent player = nextStarted(main, LiveTVPlayer.class);
        assertEquals("City Report", ((Content) player.getParcelableExtra(LiveTVPlayer.CURRENT_CHANNEL)).getContentName());
        // The player gets only the tapped channel's category, plus the two categories and a
        // two-entry map of all content.
        assertEquals(asList("World News 24", "City Report"), names(player.getParcelableArrayListExtra(LiveTVPlayer.CHANNEL_LIST)));
        assertEquals(2, player.getParcelableArrayListExtra(LiveTVPlayer.CATEGORY_LIST).size());
        assertEquals(2, ((HashMap<?, ?>) player.getSerializableExtra(LiveTVPlayer.ALL_CONTENT_LIST)).size());

        pick(main, 1);
        // Row 1 of the free movie list is Comedy, whose only movie is at item 0.
        tap(main, 1, 0);
        Intent details = nextStarted(main, MovieDetailsActivity.class);
        assertEquals("Wedding Crashers Club",
                ((Content) details.getParcelableExtra(MovieDetailsActivity.CURRENT_MOVIE)).getContentName());
        // The details get the tapped movie's category list and all three categories.
        assertEquals(asList("Wedding Crashers Club"),
                names(details.getParcelableArrayListExtra(MovieDetailsActivity.CATEGORY_MOVIE_LIST)));
        assertEquals(3, details.getParcelableArrayListExtra(MovieDetailsActivity.CATEGORY_LIST).size());
        assertEquals(3, ((HashMap<?, ?>) details.getSerializableExtra(MovieDetailsActivity.ALL_CONTENT_LIST)).size());
    }

    @Test
    public void fifthOpenOfALoggedInUserOpensTheDrawerWithTheLikeView() {
        premiumLogin("ann", "secret", "active");
        // With the count at 3, the next launch is the fourth open and the one after it the fifth.
        prefs().edit().putInt("OPEN_COUNT", 3).commit();
        MainActivity fourth = open(MainActivity.class, launch(MainActivity.class));
        loaded(fourth);
        // The count is 4 here and the drawer stays closed.
        assertFalse(drawerOpen(fourth));
        MainActivity fifth = open(MainActivity.class, launch(MainActivity.class));
        loaded(fifth);
        assertEquals(5, prefs().getInt("OPEN_COUNT", 0));
        // At 5 the drawer opens by itself and shows the like view.
        assertTrue(drawerOpen(fifth));
        assertTrue(fifth.findViewById(R.id.likeView).isShown());

        // Logging out keeps OPEN_COUNT, so the next open is the sixth, for a logged-out user.
        Util.clearUserInfo(fifth);
        MainActivity loggedOut = open(MainActivity.class, new Intent());
        loaded(loggedOut);
        assertFalse(drawerOpen(loggedOut));
        // A logged-out user gets no drawer and no like view, even after five opens.
        assertEquals(View.GONE, loggedOut.findViewById(R.id.likeView).getVisibility());
    }

    @Test
    public void settingsItemsOpenTheirScreensAndAccountOnlyForPremium() {
        MainActivity free = open(MainActivity.class, new Intent());
        loaded(free);
        pick(free, 2);
        ListView settings = (ListView) free.findViewById(R.id.settingsList);
        // A free user's settings have three items.
        assertEquals(asList("Privacy Policy", "Help", "About"), shownTexts(settings));
        assertEquals("privacy.html", choose(settings, 0, SimpleWebViewActivity.class).getStringExtra("LINK_TO_LOAD"));
        choose(settings, 1, HelpActivity.class);
        choose(settings, 2, AboutActivity.class);

        MainActivity premium = open(MainActivity.class, premiumLogin("ann", "secret", "active"));
        loaded(premium);
        pick(premium, 2);
        settings = (ListView) premium.findViewById(R.id.settingsList);
        // A premium user gets Account first, so the other items move down one place.
        assertEquals(asList("Account", "Privacy Policy", "Help", "About"), shownTexts(settings));
        choose(settings, 0, AccountActivity.class);
        choose(settings, 1, SimpleWebViewActivity.class);
    }

    /** Starts the app at its launcher and returns the screen it opens after the 3 s splash. */
    private Intent launch(Class<? extends Activity> expected) {
        // The clock must move the full 3 s before the splash starts its next screen.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        advance(Duration.ofSeconds(3));
        return nextStarted(splash, expected);
    }

    /** Waits until the shown content list, if any, has its rows, and lays them out. */
    private static void loaded(MainActivity main) {
        waitFor(() -> {
            View list = main.findViewById(R.id.live_channel_vertical_listview);
            // A null list means the shown section has no content list, as with settings, so there
            // is nothing to wait for.
            return list == null || ((ListView) list).getAdapter() != null;
        });
        // Idling lets the list lay out the rows its new adapter supplies.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Clicks a drawer item and returns the fragment then shown, once loaded. */
    private static Fragment pick(MainActivity main, int position) {
        ListView items = (ListView) main.findViewById(R.id.navigationItemList);
        // The item view comes from the adapter, so the click also works for a drawer row that is
        // not laid out. Idling runs the fragment change before loaded() waits for rows.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        loaded(main);
        return content(main);
    }

    private static void click(AdapterView<?> view, int position) {
        // getChildAt counts from the first visible row, so the position is made relative to it.
        view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position, position);
    }

    /** Taps an item in a shown row of the content list. */
    private static void tap(MainActivity main, int row, int item) {
        ListView list = (ListView) main.findViewById(R.id.live_channel_vertical_listview);
        // Each row of the vertical list holds its own horizontal list, and the item is clicked in
        // that list.
        click((AdapterView<?>) list.getChildAt(row).findViewById(R.id.live_channel_horizontal_listview), item);
    }

    private static Intent choose(ListView settings, int position, Class<? extends Activity> expected) {
        click(settings, position);
        // The settings list's context is the activity that starts the chosen screen.
        return nextStarted((Activity) settings.getContext(), expected);
    }

    /** Draws a second of frames (Robolectric draws none itself, and the drawer slides in while drawn). */
    private static boolean drawerOpen(MainActivity main) {
        View decor = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms make about one second, time for the drawer's slide to finish.
        for (int i = 0; i < 60; i++) {
            advance(Duration.ofMillis(16));
            decor.draw(canvas);
        }
        return ((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START);
    }

    private static List<String> names(ArrayList<? extends Content> contents) {
        return contents.stream().map(Content::getContentName).collect(Collectors.toList());
    }

    /** Each row of the content list as "Category: item, item", read through its adapters. */
    private static List<String> rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.live_channel_vertical_listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null recycled view makes each row render fresh from its adapter, whether or not it
            // is on screen.
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            AdapterView<?> items = (AdapterView<?>) row.findViewById(R.id.live_channel_horizontal_listview);
            List<String> names = new ArrayList<>();
            for (int k = 0; k < items.getAdapter().getCount(); k++) {
                names.add(((TextView) items.getAdapter().getView(k, null, items).findViewById(R.id.content_name)).getText().toString());
            }
            rows.add(((TextView) row.findViewById(R.id.category_name)).getText() + ": " + String.join(", ", names));
        }
        return rows;
    }
}
