// Stand-in for the app's backend, used by the tests and the start command: this is the start
// command (`mvn -q test -Dtest=StartApp`). It starts the stand-in server, opens the app at its
// splash screen, follows the screens the app itself starts, and prints what the last one shows.
package com.norvivio.worldondemand.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvivio.worldondemand.app2.SplashScreenActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start();
		try {
			Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			settle();
			Intent next;
			while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
				Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				activity = Robolectric.buildActivity(screen, next).setup().get();
				settle();
			}
			System.out.println("Screen: " + activity.getClass().getName());
			print(activity.getWindow().getDecorView());
		} finally {
			server.stop();
		}
	}

	/** Lets background work finish and its results reach the main thread, about two seconds. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 40; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
