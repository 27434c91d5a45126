/*
 * Checks the jobs that talk to the backend by clicking through MainActivity's screens and waiting
 * with MainActivityTest's helpers. After each flow it checks both the "pref" preferences and what
 * Backend recorded in its devices, users, weights and queue maps. Every test starts with those
 * maps emptied, so only its own requests show up. The flows covered are onboarding registration,
 * profile validation and upload, weight save, queuing the shown message with "later", the graph's
 * data, and error toasts when the backend refuses a request.
 */
package de.ralnezo.xlsmedical;

import static de.ralnezo.xlsmedical.MainActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * The jobs that reach the backend, run from MainActivity against the stand-in in stubs/backend,
 * which the test starts on this machine's loopback (the build's hosts file points the app there).
 */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {

	/**
	 * Static so Backend.start runs at most once while this class stays loaded, however often the
	 * class-level setup is invoked.
	 */
	static boolean backendStarted;
	SharedPreferences settings;

	@BeforeClass
	public static void startBackend() throws Exception {
		if (!backendStarted) {
			Backend.start();
			backendStarted = true;
		}
	}

	@Before
	public void clearBackend() {
		// Emptying the maps before each test keeps one test's uploads out of the next test's
		// assertions. The preferences are fetched again for the new test.
		Backend.devices.clear();
		Backend.users.clear();
		Backend.weights.clear();
		Backend.queue.clear();
		settings = pref();
	}

	@Test
	public void onboardingRegistersTheDevice() throws Exception {
		// No preferences are set, so firstStart defaults to true and the app opens on
		// InitFragment. Onboarding then walks through FourFragment and SevenFragment to
		// ThreeFragment.
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.findViewById(R.id.initButton).performClick();
		waitForScreen(activity, FourFragment.class);
		activity.findViewById(R.id.ButtonTutorial).performClick();
		waitForScreen(activity, SevenFragment.class);
		activity.findViewById(R.id.ButtonPrivacyYes).performClick();
		waitForScreen(activity, ThreeFragment.class);

		// The id the registrar holds must be non-empty and must match the "regId" preference and
		// the device entry the backend keys by it.
		String regId = GCMRegistrar.getRegistrationId(activity);
		assertFalse(regId.isEmpty());
		assertEquals(regId, settings.getString("regId", ""));
		Map<String, String> device = Backend.devices.get(regId);
		assertEquals("android", device.get("model"));
		assertEquals(regId, device.get("token"));
	}

	@Test
	public void profileSaveMarksMissingFieldsThenStoresAndSendsTheProfile() throws Exception {
		// The upload is keyed on the stored regId, so REG_ID is set before the activity starts.
		settings.edit().putString("regId", REG_ID).commit();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		openFromDrawer(activity, 2);
		waitForScreen(activity, ThreeFragment.class);

		// A save with empty fields marks each required field with "Pflichtfeld" and stays on
		// ThreeFragment.
		activity.findViewById(R.id.ButtonDataSave).performClick();
		assertEquals("Pflichtfeld", ((EditText) activity.findViewById(R.id.vorname)).getError());
		assertEquals("Pflichtfeld", ((EditText) activity.findViewById(R.id.essenWE3)).getError());
		assertTrue(shown(activity) instanceof ThreeFragment);

		activity.findViewById(R.id.gebTagEdit).performClick();
		// Idling the main looper lets the click show its dialog before the latest dialog is
		// fetched.
		ShadowLooper.idleMainLooper();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month argument counts from 0, so index 11 comes out as 12 in the field once
		// DatePickerFragment adds 1.
		date.updateDate(1980, 11, 24);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		int[] meals = { R.id.essenWT1, R.id.essenWT2, R.id.essenWT3, R.id.essenWE1, R.id.essenWE2, R.id.essenWE3 };
		for (int i = 0; i < meals.length; i++) {
			activity.findViewById(meals[i]).performClick();
			ShadowLooper.idleMainLooper();
			TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
			// The hours cycle through 7, 12 and 17 for breakfast, lunch and dinner. For example, i
			// = 1 gives 12:05 for essenWT2 and i = 5 gives 17:05 for essenWE3.
			time.updateTime(7 + 5 * (i % 3), 5);
			time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		assertEquals("24.12.1980", ((EditText) activity.findViewById(R.id.gebTagEdit)).getText().toString());
		assertEquals("12:05", ((EditText) activity.findViewById(R.id.essenWT2)).getText().toString());

		((EditText) activity.findViewById(R.id.vorname)).setText("Anna");
		((EditText) activity.findViewById(R.id.nachname)).setText("Muster");
		((EditText) activity.findViewById(R.id.startgewicht)).setText("72,5");
		((EditText) activity.findViewById(R.id.wunschgewicht)).setText("65");
		((EditText) activity.findViewById(R.id.koerpergroesse)).setText("170");
		((EditText) activity.findViewById(R.id.email)).setText("anna@example.org");
		((Spinner) activity.findViewById(R.id.SpinGeschlecht)).setSelection(1);
		// With every field filled, the save now succeeds and returns to the dashboard.
		activity.findViewById(R.id.ButtonDataSave).performClick();
		waitForScreen(activity, MainFragment.class);

		// The comma in "72,5" is stored and sent as a point. The birthdate goes out in timestamp
		// text with a zero time, and spinner position 1 is sent as "male".
		assertEquals("72.5", settings.getString("startgewicht", ""));
		assertEquals("12:05", settings.getString("essenWT2", ""));
		assertFalse(settings.getBoolean("firstStart", true));
		Map<String, String> user = Backend.users.get(REG_ID);
		assertEquals("Anna", user.get("name"));
		assertEquals("1980-12-24 00:00:00.0", user.get("birthdate"));
		assertEquals("72.5", user.get("weight"));
		assertEquals("17:05", user.get("weekend_dinner"));
		assertEquals("male", user.get("gender"));
	}

	@Test
	public void profileCancelShowsTheDashboard() throws Exception {
		// Cancelling without saving shows the dashboard and uploads nothing.
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		openFromDrawer(activity, 2);
		waitForScreen(activity, ThreeFragment.class);
		activity.findViewById(R.id.ButtonDataCancel).performClick();
		waitForScreen(activity, MainFragment.class);
		assertTrue(Backend.users.isEmpty());
	}

	@Test
	public void weightSaveStoresAndFlagsTheWeight() throws Exception {
		// The profile sets the start weight to 80, so an entry of "78,5" is stored as 78.5. The
		// dashboard shows 78.5 - 80 = -1.50, with two decimals and its sign.
		MainActivity activity = startWithProfile();
		activity.findViewById(R.id.ImageButtonGewicht).performClick();
		waitForScreen(activity, GewichtFragment.class);
		((EditText) activity.findViewById(R.id.editTextGewicht)).setText("78,5");
		activity.findViewById(R.id.ButtonSportSave).performClick();
		waitForScreen(activity, MainFragment.class);

		assertEquals("78.5", settings.getString("gewicht1", ""));
		assertEquals(Arrays.asList("78.5"), Backend.weights.get(REG_ID));
		assertEquals("78.5 KG", DailyScreensTest.text(activity, R.id.currentWeight));
		assertEquals("-1.50", DailyScreensTest.text(activity, R.id.diffText));
	}

	@Test
	public void laterQueuesTheShownMessageOnSportAndDiet() throws Exception {
		MainActivity activity = startWithProfile();
		// Each row holds the button that opens a screen, that screen's message view and its
		// "later" button.
		int[][] screens = { { R.id.ImageButtonSport, R.id.sportMessage, R.id.ButtonSportLater },
				{ R.id.ImageButtonNahrung, R.id.nahrungMessage, R.id.ButtonNahrungLater } };
		List<String> shown = new ArrayList<String>();
		for (int[] screen : screens) {
			activity.findViewById(screen[0]).performClick();
			// The lookup is repeated until the later button is present, which means the opened
			// screen has been laid out.
			waitFor(() -> activity.findViewById(screen[2]) != null);
			// Turns the shown text back into its message id so it can be compared with what the
			// backend queued.
			shown.add(DailyScreensTest.idOf(DailyScreensTest.text(activity, screen[1])));
			activity.findViewById(screen[2]).performClick();
			waitForScreen(activity, MainFragment.class);
		}
		assertFalse(shown.get(0).isEmpty());
		// Both ids must reach the backend queue for this device, in click order.
		assertEquals(shown, Backend.queue.get(REG_ID));
	}

	@Test
	public void graphShowsTheFlaggedWeightsAndTheTarget() throws Exception {
		// The weights are set before start so the graph's request returns them.
		Backend.weights.put(REG_ID, new ArrayList<String>(Arrays.asList("81", "80.5")));
		MainActivity activity = startWithProfile();
		openFromDrawer(activity, 4);
		waitForScreen(activity, GraphFragment.class);
		final WebView web = (WebView) activity.findViewById(R.id.webViewPrivacy);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);

		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The weight series begins with the start weight 80, followed by the backend's weights
		// printed as numbers ("81" becomes 81.0), then empty places. The target series repeats 75.
		assertTrue(page, page.contains("data: [80,81.0,80.5,,"));
		assertTrue(page, page.contains("data: [75,75,75,"));
	}

	@Test
	public void failedRequestsKeepTheScreenAndSaySo() throws Exception {
		// The backend fails on lists it can neither add to nor answer from.
		Backend.weights.put(REG_ID, Collections.<String>singletonList(null));
		Backend.queue.put(REG_ID, Collections.<String>emptyList());
		MainActivity activity = startWithProfile();
		// Each row holds the opening button, the action expected to fail and the cancel button
		// that leads back.
		int[][] screens = { { R.id.ImageButtonGewicht, R.id.ButtonSportSave, R.id.ButtonSportCancel },
				{ R.id.ImageButtonSport, R.id.ButtonSportLater, R.id.ButtonSportCancel },
				{ R.id.ImageButtonNahrung, R.id.ButtonNahrungLater, R.id.ButtonNahrungCancel } };
		for (int[] screen : screens) {
			Fragment dashboard = shown(activity);
			activity.findViewById(screen[0]).performClick();
			// Waits for any fragment other than the dashboard, since the detail screen differs for
			// each row.
			waitFor(() -> shown(activity) != dashboard);
			Fragment detail = shown(activity);
			// The toast count is taken before the click so only a new toast ends the wait.
			int toasts = ShadowToast.shownToastCount();
			activity.findViewById(screen[1]).performClick();
			waitFor(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals("Speichern fehlgeschlagen", ShadowToast.getTextOfLatestToast());
			// A failed request leaves the same detail screen on top.
			assertEquals(detail, shown(activity));
			activity.findViewById(screen[2]).performClick();
			waitForScreen(activity, MainFragment.class);
		}
		// The failed weight save must leave the backend's weight list as it was.
		assertEquals(Collections.singletonList(null), Backend.weights.get(REG_ID));

		openFromDrawer(activity, 4);
		// The three failed saves gave three toasts; the graph's failed load is the fourth.
		waitFor(() -> ShadowToast.shownToastCount() == 4);
		assertEquals("Laden fehlgeschlagen", ShadowToast.getTextOfLatestToast());
	}
}
