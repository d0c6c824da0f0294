package com.norvivio.worldondemand.app2.util;

import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norvivio.worldondemand.app2.AboutActivity;
import com.norvivio.worldondemand.app2.MultipleLoginActivity;
import com.norvivio.worldondemand.app2.StandInTestCase;
import com.norvivio.worldondemand.app2.entity.UserInfo;
import com.norvivio.worldondemand.app2.entity.YoutubeCategory;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class UtilRulesTest extends StandInTestCase {

    @Test
    public void playbackStoreSetsReplacesAndKeepsEntries() {
        // addPlaybackPosition(position, id, store): an empty store gives "5:30", a new id is
        // appended after the existing entries, and an existing id is replaced in place.
        assertEquals("5:30", Util.addPlaybackPosition(30, 5, ""));
        assertEquals("3:10,9:20", Util.addPlaybackPosition(20, 9, "3:10"));
        assertEquals("3:10,5:45,7:70", Util.addPlaybackPosition(45, 5, "3:10,5:30,7:70"));
        // Malformed entries such as "bad" are dropped, and a position of 0 removes the id's entry,
        // leaving "" here.
        assertEquals("3:10,5:1", Util.addPlaybackPosition(1, 5, "bad,3:10"));
        assertEquals("", Util.addPlaybackPosition(0, 5, "5:30"));
        assertEquals(45, Util.getPlaybackPosition(5, "3:10,5:45"));
        // An id missing from the store reads as position 0.
        assertEquals(0, Util.getPlaybackPosition(8, "3:10,5:45"));
    }

    @Test
    public void userInfoRowsFollowTheJsonTextAndBadTextGivesNone() {
        // Rows come out in the JSON text's key order, each key paired with its value.
        List<UserInfo> rows = Util.getUserInfo(json("{'Name':'Ana','E-mail':'ana@x.example','Status':'Active'}"));
        assertEquals(asList("Name=Ana", "E-mail=ana@x.example", "Status=Active"),
                rows.stream().map(r -> r.getUserKey() + "=" + r.getUserKeyValue()).collect(toList()));
        // Both "NIL" and truncated JSON give an empty list rather than an exception.
        assertTrue(Util.getUserInfo("NIL").isEmpty());
        assertTrue(Util.getUserInfo("{\"Name\":").isEmpty());
    }

    @Test
    public void downloadUtilGetsAndPostsUtf8AndGivesEmptyOnFailure() throws Exception {
        // This base URL names the server's port directly, not the app's base URL.
        String base = "http://127.0.0.1:" + server.port() + "/json/";
        assertTrue(new DownloadUtil(base + "categories.jsp?type=live").downloadStringContent().contains("\"News\""));

        // A name with an accented letter and a password holding '&' and '=' check the POST's
        // encoding; the later validation succeeds and returns "Zoé Brun", so both survive the
        // round trip.
        List<NameValuePair> form = form("first_name", "Zoé", "last_name", "Brun", "email", "zoe@x.example",
                "password", "s3cret&=", "app", "wod", "source", "android", "platform", "android");
        new DownloadUtil(base + "v2/save_free_user.jsp").postDataAndGetStringResponse(form);
        String reply = new DownloadUtil(base + "v2/validatefreeuser.jsp").postDataAndGetStringResponse(
                form("user", "zoe@x.example", "pass", "s3cret&="));
        assertEquals("Zoé Brun", new JSONObject(reply).getString("username"));

        // A port bound and then closed again is very likely unused, so the GET below fails to
        // connect and must give "".
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals("", new DownloadUtil("http://127.0.0.1:" + closedPort + "/json/x.jsp").downloadStringContent());
        // An unknown page gives "" for both GET and POST.
        assertEquals("", new DownloadUtil(base + "no_such.jsp").downloadStringContent());
        assertEquals("", new DownloadUtil(base + "no_such.jsp").postDataAndGetStringResponse(form));
    }

    @Test
    public void categoryParserReadsSectionsInOrderAndBadTextGivesEmptyLists() {
        CategoryParser parser = new CategoryParser(json("{'categories':[{'name':'News','items':[{'id':101,'name':'World'},"
                + "{'id':103,'name':'City'}]},{'name':'Music','items':[{'id':121,'name':'Hits'}]}]}"));
        parser.parse();
        assertEquals(asList("News", "Music"), parser.getCategoryHeaderList());
        assertEquals(asList("World", "City"), parser.getCategoryList().get("News"));
        assertEquals(asList(101, 103),
                parser.getCategoryNameList().get("News").stream().map(YoutubeCategory::getCategoryId).collect(toList()));

        // Both non-JSON text and a second section without a name leave every list empty, even the
        // entries of the first, valid section.
        for (String bad : asList("not json", json("{'categories':[{'name':'A','items':[{'id':1,'name':'x'}]},{'items':[]}]}"))) {
            parser = new CategoryParser(bad);
            parser.parse();
            assertTrue(parser.getCategoryHeaderList().isEmpty() && parser.getCategoryList().isEmpty()
                    && parser.getCategoryNameList().isEmpty());
        }
    }

    @Test
    public void multiLoginCheckOpensMultipleLoginOnlyWhenTheSessionWasReplaced() {
        // The second login replaces the session key, so firstSession is stale and currentSession
        // is the one the server knows.
        premiumLogin("ana", "pw", "active");
        String firstSession = prefs().getString("SESSION_KEY", null);
        premiumLogin("ana", "pw", "active");
        String currentSession = prefs().getString("SESSION_KEY", null);
        AboutActivity player = Robolectric.buildActivity(AboutActivity.class).setup().get();
        MultiLoginUtil util = new MultiLoginUtil(player);
        util.setupMultipleLogin();
        util.startMultiLoginCheck();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // checks finish within advance()

        // After 61 seconds the first check has run with the current session, and nothing is
        // started.
        advance(Duration.ofSeconds(61));
        assertTrue(checks().get(0).contains("user=ana&session_id=" + currentSession + "&"));
        assertNull(shadowOf(player).getNextStartedActivity());
        assertFalse(player.isFinishing());

        // Restoring the stale key makes the next check report a replaced session.
        prefs().edit().putString("SESSION_KEY", firstSession).commit();
        advance(Duration.ofSeconds(60));
        assertTrue(checks().get(1).contains("session_id=" + firstSession + "&"));
        Intent next = nextStarted(player, MultipleLoginActivity.class);
        // The flags must be exactly NEW_TASK and CLEAR_TASK, with no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(player.isFinishing());
        // Another 120 seconds add no checks, two in total, so no check runs after
        // MultipleLoginActivity opens.
        advance(Duration.ofSeconds(120));
        assertEquals(2, checks().size());
    }

    /**
     * Pairs consecutive arguments as name and value; an odd count throws on the missing value.
     */
    private static List<NameValuePair> form(String... namesAndValues) {
        List<NameValuePair> form = new ArrayList<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            form.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
        }
        return form;
    }

    /**
     * Turns single quotes into double quotes so JSON can be written without escapes; any
     * apostrophe in a value would turn too.
     */
    private static String json(String singleQuoted) {
        return singleQuoted.replace('\'', '"');
    }

    private List<String> checks() {
        return server.requests().stream().filter(r -> r.contains("check_session.jsp")).collect(toList());
    }
}
