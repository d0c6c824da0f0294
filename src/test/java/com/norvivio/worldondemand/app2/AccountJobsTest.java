/*
 * Robolectric tests that drive the account screens the way a user would: the login choice, free
 * registration, free and premium login, the forgotten-password dialog, and the account and
 * multiple-login message screens. Each test types into fields and clicks views, then checks
 * several results. These are the toasts and dialogs shown, the activity started next, the request
 * paths and reset addresses the server received, and the keys left in the shared preferences.
 * Several tests chain screens, so a registration made in one step is the account a later login in
 * the same test uses. The private helpers at the end open screens, fill forms, press buttons found
 * by their text, and wait for the server's dialog.
 */
package com.norvivio.worldondemand.app2;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.norvivio.worldondemand.app2.UserMessageActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AccountJobsTest extends StandInTestCase {

    /**
     * EMAIL becomes a known free account only after a test registers it. PAID logs in as premium
     * only after server.addPremiumAccount has created it, so a login before that call is refused.
     */
    private static final String EMAIL = "pat@example.com", PAID = "sam@example.com", PASS = "secret1";
    /**
     * Both login screens show this toast when the server refuses the credentials. Tests poll for
     * it with waitFor instead of reading the latest toast at once.
     */
    private static final String REFUSED = "Invalid username or password";

    @Test
    public void loginChoiceOpensFreeOrPremiumLogin() {
        // Both buttons are clicked on the same choice screen, and each click must start its own
        // login screen, checked in click order.
        LoginActivity choice = start(LoginActivity.class);
        click(choice, R.id.freeLoginButton);
        nextStarted(choice, FreeLoginActivity.class);
        click(choice, R.id.premiumLoginButton);
        nextStarted(choice, PremiumLoginActivity.class);
    }

    @Test
    public void registrationFieldChecksRefuseWithoutSending() {
        FreeRegistrationActivity form = start(FreeRegistrationActivity.class);
        // Each of the three submits breaks one rule and expects that rule's toast. Here a
        // one-letter last name padded with spaces counts as an unfilled field.
        submit(form, "Pat", " L ", EMAIL, PASS, PASS);
        assertEquals("Please fill all the fields", getTextOfLatestToast());
        // An address with no dot after the @ is refused as an e-mail.
        submit(form, "Pat", "Lee", "pat.lee@com", PASS, PASS);
        assertEquals("Please enter correct email address", getTextOfLatestToast());
        submit(form, "Pat", "Lee", EMAIL, PASS, "secret2");
        assertEquals("Both passwords must match each other", getTextOfLatestToast());
        // No request was sent, which proves all three refusals happen on the device.
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void registrationShowsTheServersAnswerAndRefusesAKnownEmail() {
        FreeRegistrationActivity form = start(FreeRegistrationActivity.class);
        submit(form, "Pat", "Lee", EMAIL, PASS, PASS);
        // answer() skips the untitled wait dialog and returns the titled one that carries the
        // server's reply.
        AlertDialog answer = answer();
        // A valid form sends exactly one request, to the free-user save service.
        assertEquals(Arrays.asList("/json/v2/save_free_user.jsp"), server.requests());
        assertEquals("Success", shadowOf(answer).getTitle().toString());
        assertEquals("Registration successful, you can now log in", shadowOf(answer).getMessage().toString());
        answer.getButton(BUTTON_POSITIVE).performClick();
        // Pressing OK finishes the form, but not necessarily within the click, so the test polls
        // isFinishing.
        waitFor(form::isFinishing);

        // A second registration with the same address is refused by the server, with an Error
        // title.
        AlertDialog again = register(EMAIL);
        assertEquals("Error", shadowOf(again).getTitle().toString());
        assertEquals("This e-mail address is already registered", shadowOf(again).getMessage().toString());
    }

    @Test
    public void freeLoginAfterRegistrationStoresTheSessionAndOpensMain() {
        FreeLoginActivity login = start(FreeLoginActivity.class);
        click(login, R.id.subscribeButton);
        // The registration screen is opened from the intent the login's subscribe button started,
        // so the login screen stays underneath as it would on a device.
        submit(open(FreeRegistrationActivity.class, nextStarted(login, FreeRegistrationActivity.class)),
                "Pat", "Lee", EMAIL, PASS, PASS);
        // Closing the success dialog returns the user to the login screen, where the new account
        // is then used.
        answer().getButton(BUTTON_POSITIVE).performClick();
        type(login, R.id.usernameField, EMAIL);
        type(login, R.id.passwordField, PASS);
        click(login, R.id.submitButton);
        nextStarted(login, MainActivity.class);
        // LOGIN_STATUS 1 marks a logged-in user. LOGIN_TYPE 3 is what the free login stores, while
        // the premium login stores 2.
        assertEquals(1, prefs().getInt("LOGIN_STATUS", 0));
        assertEquals(3, prefs().getInt("LOGIN_TYPE", 0));
        // USERNAME holds the first and last names from the form, joined by one space, not the
        // e-mail.
        assertEquals("Pat Lee", prefs().getString("USERNAME", null));
        assertFalse(prefs().getString("DEVICE_KEY", "").isEmpty());
        assertFalse(prefs().getString("SESSION_KEY", "").isEmpty());
        assertTrue(prefs().getString("USER_INFO", "").contains(EMAIL));
    }

    @Test
    public void freeLoginRefusesEmptyFieldsAndShowsTheServersRefusal() {
        // The address is registered first so that the later refusal comes from the wrong password,
        // not from an unknown user.
        register(EMAIL);
        FreeLoginActivity login = start(FreeLoginActivity.class);
        int sent = server.requests().size();
        // A username of spaces only counts as empty.
        type(login, R.id.usernameField, "  ");
        type(login, R.id.passwordField, PASS);
        click(login, R.id.submitButton);
        assertEquals("Please enter both username and password", getTextOfLatestToast());
        // The request count is unchanged, so the empty-field check sends nothing to the server.
        assertEquals(sent, server.requests().size());

        type(login, R.id.usernameField, EMAIL);
        type(login, R.id.passwordField, "wrong1");
        click(login, R.id.submitButton);
        waitFor(() -> REFUSED.equals(getTextOfLatestToast()));
        // After a refusal no login state is written and no screen is started.
        assertFalse(prefs().contains("LOGIN_STATUS"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordSendsTheEmailFromBothLogins() {
        register(EMAIL);
        server.addPremiumAccount(PAID, PASS, "active");
        forgotPassword(start(FreeLoginActivity.class), EMAIL);
        forgotPassword(start(PremiumLoginActivity.class), PAID);
        // The server records each reset address in order: first the free login's address, then the
        // premium login's.
        assertEquals(Arrays.asList(EMAIL, PAID), server.resetRequests());
    }

    @Test
    public void premiumLoginNeedsAPaidAccountThenStoresTheSession() {
        // PAID has no premium account yet, so this first attempt must be refused.
        PremiumLoginActivity login = premiumLogin(PAID);
        waitFor(() -> REFUSED.equals(getTextOfLatestToast()));
        assertFalse(prefs().contains("LOGIN_STATUS"));
        assertNull(shadowOf(login).getNextStartedActivity());

        server.addPremiumAccount(PAID, PASS, "active");
        // The fields still hold what premiumLogin typed, so clicking submit again retries the same
        // credentials against the now-existing account.
        click(login, R.id.submitButton);
        nextStarted(login, MainActivity.class);
        assertEquals(1, prefs().getInt("LOGIN_STATUS", 0));
        assertEquals(2, prefs().getInt("LOGIN_TYPE", 0));
    }

    @Test
    public void disabledOrExpiredPaidAccountOpensTheAccountMessage() {
        server.addPremiumAccount(PAID, PASS, "disabled");
        // A disabled account opens the message screen without any reason extra.
        assertFalse(nextStarted(premiumLogin(PAID), UserMessageActivity.class).hasExtra(MESSAGE_REASON));

        // The preferences are cleared so that the final LOGIN_STATUS check depends only on the
        // expired login.
        prefs().edit().clear().commit();
        // Adding the same account again with a new status makes the next login see it as expired.
        server.addPremiumAccount(PAID, PASS, "expired");
        Intent expired = nextStarted(premiumLogin(PAID), UserMessageActivity.class);
        // An expired account passes MESSAGE_SUBSCRIPTION_EXPIRED as the reason, and no login state
        // is stored.
        assertEquals(MESSAGE_SUBSCRIPTION_EXPIRED, expired.getIntExtra(MESSAGE_REASON, 0));
        assertFalse(prefs().contains("LOGIN_STATUS"));
    }

    @Test
    public void accountMessagesNameTheUser() {
        // assertMessage expects each text to start with "Dear " and this stored name, followed by
        // a line break.
        prefs().edit().putString("USERNAME", "Pat Lee").commit();
        assertMessage(MESSAGE_SUBSCRIPTION_EXPIRED, "has already expired");
        assertMessage(MESSAGE_ACCOUNT_DISABLED, "has been disabled");
        assertMessage(MESSAGE_PASSWORD_CHANGED, "password was changed");
    }

    @Test
    public void accountMessageButtonsGoBackRenewOrWatchFree() {
        // The playback store entry means content 7 at position 5000. It is set so the test can
        // show that leaving the account keeps positions.
        prefs().edit().putInt("LOGIN_STATUS", 1).putString("PLAYBACK_TIME_STORE", "7:5000").commit();
        UserMessageActivity screen = message(MESSAGE_SUBSCRIPTION_EXPIRED);
        // BACK returns to the splash screen and finishes the message screen.
        press(screen, "BACK");
        nextStarted(screen, SplashScreenActivity.class);
        assertTrue(screen.isFinishing());

        screen = message(MESSAGE_SUBSCRIPTION_EXPIRED);
        press(screen, "RENEW");
        // RENEW opens the in-app browser on the portal login page and leaves the login state in
        // place.
        assertEquals("http://tvportal.example/login",
                nextStarted(screen, WebViewActivity.class).getStringExtra(WebViewActivity.LINK_TO_LOAD));
        assertTrue(prefs().contains("LOGIN_STATUS"));
        // WATCH FREE removes the login state and opens the login choice, while the playback store
        // keeps its entry.
        press(screen, "WATCH FREE");
        nextStarted(screen, LoginActivity.class);
        assertFalse(prefs().contains("LOGIN_STATUS"));
        assertEquals("7:5000", prefs().getString("PLAYBACK_TIME_STORE", null));
    }

    @Test
    public void multipleLoginButtonsReturnToTheSplash() {
        prefs().edit().putInt("LOGIN_STATUS", 1).commit();
        MultipleLoginActivity screen = start(MultipleLoginActivity.class);
        // On the multiple-login screen, BACK keeps the login state and WATCH FREE clears it. Both
        // lead to the splash screen.
        press(screen, "BACK");
        nextStarted(screen, SplashScreenActivity.class);
        assertTrue(prefs().contains("LOGIN_STATUS"));

        screen = start(MultipleLoginActivity.class);
        press(screen, "WATCH FREE");
        nextStarted(screen, SplashScreenActivity.class);
        assertFalse(prefs().contains("LOGIN_STATUS"));
    }

    /**
     * Builds an explicit intent for the class and hands it to the base class's open, which returns
     * the running activity.
     */
    private static <T extends Activity> T start(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Clicks the layout's button that shows exactly this text. */
    private static void press(Activity activity, String text) {
        // Only touchable views are searched, and the text must match exactly, so a button labelled
        // "BACK" does not match a longer label. If no button matches, the test fails.
        for (View v : activity.getWindow().getDecorView().getTouchables()) {
            if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
                v.performClick();
                return;
            }
        }
        fail("no button " + text);
    }

    /** Fills first name, last name, e-mail, password and repeat in the registration form and submits. */
    private static void submit(Activity form, String... values) {
        // The values must come in this order, and there must be at least five of them, or the loop
        // reads past the array.
        int[] ids = { R.id.fnameField, R.id.lnameField, R.id.emailField, R.id.passwordField, R.id.repasswordField };
        for (int i = 0; i < ids.length; i++) {
            type(form, ids[i], values[i]);
        }
        click(form, R.id.submitButton);
    }

    /** The titled dialog with the server's answer, shown once the untitled wait dialog is gone. */
    private static AlertDialog answer() {
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The wait dialog has no title, so requiring a non-empty title skips it until the
            // server's answer replaces it.
            return d != null && d.isShowing() && !TextUtils.isEmpty(shadowOf(d).getTitle());
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static AlertDialog register(String email) {
        // Registers on a fresh form with fixed names and PASS, and returns the server's answer
        // dialog without pressing it.
        submit(start(FreeRegistrationActivity.class), "Pat", "Lee", email, PASS, PASS);
        return answer();
    }

    private static PremiumLoginActivity premiumLogin(String user) {
        // Returns as soon as submit is clicked. Callers wait for the toast or the started screen
        // themselves.
        PremiumLoginActivity login = start(PremiumLoginActivity.class);
        type(login, R.id.usernameField, user);
        type(login, R.id.passwordField, PASS);
        click(login, R.id.submitButton);
        return login;
    }

    /** A malformed e-mail sends nothing; the good one sends one request and a toast confirms. */
    private void forgotPassword(Activity login, String email) {
        click(login, R.id.forgotPasswordText);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = (EditText) dialog.findViewById(R.id.emailField);
        // The request count is taken before either click, so that the later check proves the
        // malformed address sent nothing and the valid one sent exactly one request.
        int sent = server.requests().size();
        field.setText("pat.lee@com");
        dialog.findViewById(R.id.forgotButton).performClick();
        field.setText(email);
        dialog.findViewById(R.id.forgotButton).performClick();
        // The dialog closes once the reset request succeeds, and the success toast is checked
        // after that.
        waitFor(() -> !dialog.isShowing());
        assertEquals(sent + 1, server.requests().size());
        assertEquals("Password reset request sent successfully", getTextOfLatestToast());
    }

    private static UserMessageActivity message(int reason) {
        // Opens the message screen directly with the given reason, without going through a login.
        return open(UserMessageActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserMessageActivity.class)
                .putExtra(MESSAGE_REASON, reason));
    }

    private static void assertMessage(int reason, String says) {
        // The message text is read from the screen's single text view.
        String text = ((TextView) message(reason).findViewById(R.id.textView)).getText().toString();
        assertTrue(text, text.startsWith("Dear Pat Lee\n") && text.contains(says));
    }
}
