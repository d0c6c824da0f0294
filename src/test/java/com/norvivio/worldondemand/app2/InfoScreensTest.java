/*
 * Robolectric tests for the informational screens and list adapters. These cover the account
 * screen's user info list, the privacy page loader, the help and about texts, the in-app browser's
 * history arrows, the expandable category browser, and three adapters rendered on their own.
 * Robolectric's WebView keeps no history and calls no client by itself, so pageFinished plays that
 * part before the browser's arrow icons are checked. List contents are compared as the texts the
 * views show, gathered by the base class's shownTexts or by rows, which builds each adapter row on
 * its own.
 */
package com.norvivio.worldondemand.app2;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvivio.worldondemand.app2.MainVideoActivity.YoutubeItem;
import com.norvivio.worldondemand.app2.adapter.CategoryListAdapter;
import com.norvivio.worldondemand.app2.adapter.RelatedChannelGridViewAdapter;
import com.norvivio.worldondemand.app2.adapter.VideoArrayAdapter;
import com.norvivio.worldondemand.app2.entity.LiveCategory;
import com.norvivio.worldondemand.app2.entity.LiveChannel;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class InfoScreensTest extends StandInTestCase {

    @Test
    public void accountListsTheStoredUserInfoAndUpArrowCloses() {
        // The premium login stores the user info that the account screen lists. In this reply the
        // name equals the login address.
        premiumLogin("ana@x.example", "pw", "active");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // The list shows label and value as separate texts, one pair after another, in the order
        // the server sent them.
        assertEquals(asList("Name", "ana@x.example", "E-mail", "ana@x.example", "Subscription", "Premium", "Status",
                "Active"), shownTexts(account.findViewById(R.id.infoListView)));
        // The up arrow arrives as the android.R.id.home menu item and finishes the screen.
        assertTrue(shadowOf(account).clickMenuItem(android.R.id.home));
        assertTrue(account.isFinishing());
    }

    @Test
    public void privacyPolicyLoadsTheBundledPageOrAnHttpLink() throws Exception {
        assertEquals("file:///android_asset/privacy.html", loadedBy("privacy.html"));
        String link = "http://tvportal.example/privacy";
        assertEquals(link, loadedBy(link));
        // Also checks that the bundled asset exists and holds the policy heading.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("privacy.html")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Privacy Policy</h1>"));
        }
    }

    @Test
    public void helpShowsTheHelpText() {
        // The help screen shows exactly one text, the help_text string resource.
        assertEquals(asList(RuntimeEnvironment.getApplication().getString(R.string.help_text)), screenTexts(HelpActivity.class));
    }

    @Test
    public void aboutShowsNameAndManifestVersion() {
        // The name and the version share one text view, separated by a line break.
        assertEquals(asList("World on Demand\nversion 1.0"), screenTexts(AboutActivity.class));
    }

    @Test
    public void inAppBrowserArrowsFollowHistoryAndCloseFinishes() {
        String login = "http://tvportal.example/login", packages = "http://tvportal.example/packages";
        WebViewActivity browser = open(WebViewActivity.class, new Intent().putExtra(WebViewActivity.LINK_TO_LOAD, login));
        WebView web = browser.findViewById(R.id.browser);
        assertEquals(login, shadowOf(web).getLastLoadedUrl());
        // Records the first page in the history and tells the client it has finished, as the web
        // engine would.
        pageFinished(web, login, true);

        // shouldOverrideUrlLoading returns true, and the browser itself loads the link into the
        // same view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, packages));
        assertEquals(packages, shadowOf(web).getLastLoadedUrl());
        pageFinished(web, packages, true);
        // With two pages and the second one current, only the back arrow is enabled.
        assertArrows(browser, R.drawable.left_enabled, R.drawable.right_disabled);

        browser.findViewById(R.id.buttonBack).performClick();
        assertEquals(login, web.getUrl());
        // newPage is false because going back moves within the history and adds no entry.
        pageFinished(web, login, false);
        // On the first page, back is disabled and forward enabled.
        assertArrows(browser, R.drawable.left_disabled, R.drawable.right_enabled);

        browser.findViewById(R.id.buttonForward).performClick();
        assertEquals(packages, web.getUrl());
        // The separate close image finishes the browser, whatever the history holds.
        browser.findViewById(R.id.backImage).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void categoryBrowserShowsSectionsAndKeepsOneOpen() {
        ContentDetailView view = Robolectric.buildActivity(ContentDetailView.class).setup().get();
        ExpandableListView list = view.findViewById(R.id.ex_listview);
        // The category groups are loaded from the server, so the test polls until all three are
        // shown.
        waitFor(() -> shownTexts(list).size() == 3);
        assertEquals(asList("News", "Sport", "Music"), shownTexts(list));
        // The first request the server receives asks for the live categories.
        assertTrue(server.requests().get(0).startsWith("/json/categories.jsp?type=live"));

        clickGroup(list, 1);
        // Expanding Sport shows its two channels under it.
        assertEquals(asList("News", "Sport", "Football Live", "Tennis Court", "Music"), shownTexts(list));
        clickGroup(list, 2);
        // Expanding Music collapses Sport, so only one group is open at a time.
        assertEquals(asList("News", "Sport", "Music", "Hit Radio TV", "Jazz Club"), shownTexts(list));
    }

    @Test
    public void unusedListAdaptersShowTheirItemsInTheProjectRows() {
        Context context = RuntimeEnvironment.getApplication();
        // The second item has an empty image address and still shows its title.
        assertEquals(asList("Intro", "Trailer"), rows(new VideoArrayAdapter(context, R.layout.video_list_item, new ArrayList<>(
                asList(new YoutubeItem("Intro", "http://media.example/1.png"), new YoutubeItem("Trailer", "")))), R.id.video_title));

        ArrayList<LiveCategory> categories = new ArrayList<>();
        for (String name : asList("News", "Sport")) {
            // Each category gets only a name, which is the only field the row text reads.
            categories.add(new LiveCategory());
            categories.get(categories.size() - 1).setCategoryName(name);
        }
        assertEquals(asList("News", "Sport"),
                rows(new CategoryListAdapter(context, R.layout.category_list_item, categories), R.id.category_name_view));

        LiveChannel channel = new LiveChannel();
        channel.setContentName("Jazz Club");
        // The grid adapter's row is itself the text view showing the channel's toString(), so 0 is
        // passed as the text id.
        assertEquals(asList(channel.toString()), rows(new RelatedChannelGridViewAdapter(context,
                R.layout.related_channel_grid_item, new ArrayList<>(asList(channel))), 0));
    }

    private static List<String> screenTexts(Class<? extends Activity> type) {
        // Gathers every text in the screen's window after the activity has been created, started
        // and resumed.
        return shownTexts(Robolectric.buildActivity(type).setup().get().getWindow().getDecorView());
    }

    private static String loadedBy(String link) {
        // Returns the address the screen's web view was last told to load.
        Activity page = open(SimpleWebViewActivity.class, new Intent().putExtra(SimpleWebViewActivity.LINK_TO_LOAD, link));
        return shadowOf((WebView) page.findViewById(R.id.simpleWebView)).getLastLoadedUrl();
    }

    /** The web engine's part: a new page enters the history, then the client hears the page is done. */
    private static void pageFinished(WebView web, String url, boolean newPage) {
        if (newPage) {
            // Only a new page enters the history. Going back or forward moves within what is
            // already there.
            shadowOf(web).pushEntryToHistory(url);
        }
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    private static void assertArrows(Activity browser, int back, int forward) {
        // The arrows are compared by the resource ids their drawables were created from.
        assertEquals(back, shadowOf(((ImageView) browser.findViewById(R.id.buttonBack)).getDrawable()).getCreatedFromResId());
        assertEquals(forward, shadowOf(((ImageView) browser.findViewById(R.id.buttonForward)).getDrawable()).getCreatedFromResId());
    }

    private static void clickGroup(ExpandableListView list, int group) {
        // The flat position counts the child rows of expanded groups, so group 2 sits at flat
        // position 4 while Sport's two children are shown. getChildAt needs that position relative
        // to the first visible row.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        View row = list.getChildAt(flat - list.getFirstVisiblePosition());
        list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
        // The click changes the list's rows. Polling until layout is no longer requested makes the
        // next read see the new rows.
        waitFor(() -> !list.isLayoutRequested());
    }

    /** The text each row shows: the TextView with that id, or the row itself for 0. */
    private static ArrayList<String> rows(ArrayAdapter<?> adapter, int textId) {
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as the recycled view makes the adapter inflate a fresh row for each
            // position.
            View row = adapter.getView(i, null, null);
            texts.add(((TextView) (textId == 0 ? row : row.findViewById(textId))).getText().toString());
        }
        return texts;
    }
}
