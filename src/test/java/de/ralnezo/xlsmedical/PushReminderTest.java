/*
 * Tests a push reminder from broadcast to screen. The GCM receive broadcast starts the service,
 * which the test runs by hand. That run must store the message id and post one notification with
 * the pushed text. Opening the notification's intent must show SportFragment with message 17. A
 * later normal start must show the dashboard and an ordinary lunch message, so the pushed screen
 * and message are used only once.
 */
package de.ralnezo.xlsmedical;

import static de.ralnezo.xlsmedical.DailyScreensTest.*;
import static de.ralnezo.xlsmedical.MainActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushReminderTest {

	@Test
	public void pushOpensItsScreenWithItsMessageOnce() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		mealTimes("WT", HOUR, HOUR + 2);
		startWithProfile();

		// message 17 is a sport message for dinner, not for the lunch slot set above
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.addCategory(app.getPackageName()).putExtra("type", "sport")
				.putExtra("message_id", "17").putExtra("message", "Zeit für Bewegung!"));
		ShadowLooper.idleMainLooper();
		// The broadcast only records a service start, so that intent is taken and run directly
		// through GCMIntentService.
		Intent push = shadowOf(app).getNextStartedService();
		Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(manager).size() == 1);
		assertEquals("17", pref().getString("msgID", ""));
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Zeit für Bewegung!", shadowOf(notification).getContentText().toString());

		// The pending intent targets MainActivity; starting it with this intent reopens the stored
		// screen.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		waitForScreen(activity, SportFragment.class);
		assertEquals("17", idOf(text(activity, R.id.sportMessage)));

		// The stored screen and message are not used again: the dashboard shows, and sport gets a
		// message from the lunch slot.
		activity = startWithProfile();
		assertTrue(shown(activity) instanceof MainFragment);
		activity.findViewById(R.id.ImageButtonSport).performClick();
		waitForScreen(activity, SportFragment.class);
		assertTrue(messages("messages", "sport", "lunch").contains(text(activity, R.id.sportMessage)));
	}
}
