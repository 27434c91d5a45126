/*
 * Tests the pill, sport, diet and weight screens and the dashboard's marks. The helpers read the
 * same message database the app uses, straight from DataBaseHelper.SDCardRoot, and build the texts
 * a screen may show. The tests then check that the shown text is among them. Meal times are
 * written as offsets from the current hour, so each test pins which daytime slot the screens
 * choose. Every test starts the activity through startWithProfile, so start weight 80 and target
 * 75 are in place.
 */
package de.ralnezo.xlsmedical;

import static de.ralnezo.xlsmedical.MainActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The daily screens with the shipped message database, started from MainActivity's dashboard.
 * The screens read the real clock, so the meal times are set around the current hour.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyScreensTest {

	/**
	 * Read once when the class loads. At 14 h, for example, mealTimes("WT", HOUR, HOUR + 2) writes
	 * 6:00, 14:00 and 16:00.
	 */
	static final int HOUR = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

	/** Meal times (WT weekdays, WE weekend) whose lunch and dinner hours are given. */
	static void mealTimes(String days, int lunch, int dinner) {
		// Keys are essenWT1 to essenWT3 or essenWE1 to essenWE3, in "H:MM" form like the time
		// picker writes them. Breakfast is always 6:00.
		pref().edit().putString("essen" + days + "1", "6:00").putString("essen" + days + "2", lunch + ":00")
				.putString("essen" + days + "3", dinner + ":00").commit();
	}

	/** The texts a screen may show for a type and daytime, with the first name put in. */
	static List<String> messages(String table, String type, String daytime) {
		// The table name is joined into the SQL, while type and daytime are bound as arguments.
		return query("SELECT message FROM " + table + " WHERE type = ? AND daytime = ?", type, daytime);
	}

	/** The id of the message whose text is shown. */
	static String idOf(String shown) {
		// query flattens each row into its columns, so the list alternates id and text. For [id1,
		// text1, id2, text2], text2 sits at index 3 and its id at index 2. A text that is not
		// found gives index -1, and get(-2) throws.
		List<String> rows = query("SELECT id, message FROM messages");
		return rows.get(rows.indexOf(shown) - 1);
	}

	static List<String> query(String sql, String... args) {
		// Opened read-only for each call and closed before returning. The file must already exist,
		// so an activity has to have started first.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DataBaseHelper.SDCardRoot + "/xlsmedical/xls", null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery(sql, args);
		List<String> texts = new ArrayList<String>();
		while (cursor.moveToNext()) {
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// Each column of each row is added in order, with "{{ User }}" replaced by the
				// stored first name, or by nothing when none is stored.
				texts.add(cursor.getString(i).replace("{{ User }}", pref().getString("vorname", "")));
			}
		}
		cursor.close();
		db.close();
		return texts;
	}

	static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static int image(MainActivity activity, int id) {
		// The shadow reports the resource id the drawable was created from, so tests can compare
		// it with R.drawable values.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static MainActivity open(int button, Class<?> screen) throws Exception {
		// Each call stores the profile again and starts a new activity on the dashboard.
		MainActivity activity = startWithProfile();
		activity.findViewById(button).performClick();
		waitForScreen(activity, screen);
		return activity;
	}

	@Test
	public void pillsShowTheReminderAndToggleWithSuccessMessages() throws Exception {
		// The first name is stored so the expected texts have it filled in, as the screen shows
		// them.
		pref().edit().putString("vorname", "Anna").commit();
		// Lunch at the current hour and dinner two hours later put the screens in the lunch slot
		// on any day.
		mealTimes("WT", HOUR, HOUR + 2);
		mealTimes("WE", HOUR, HOUR + 2);
		MainActivity activity = open(R.id.ImageButtonEinnahme, TwoFragment.class);
		assertTrue(messages("messages", "pills", "lunch").contains(text(activity, R.id.pillsMessage)));

		// Each click flips the middle pill's image and swaps between a success text and a reminder
		// for the lunch slot.
		activity.findViewById(R.id.ImageButtonPill2).performClick();
		assertEquals(R.drawable.btn_pill_middle_on, image(activity, R.id.ImageButtonPill2));
		assertTrue(messages("success_messages", "pills", "lunch").contains(text(activity, R.id.pillsMessage)));
		activity.findViewById(R.id.ImageButtonPill2).performClick();
		assertEquals(R.drawable.btn_pill_middle_off, image(activity, R.id.ImageButtonPill2));
		assertTrue(messages("messages", "pills", "lunch").contains(text(activity, R.id.pillsMessage)));

		activity.findViewById(R.id.ImageButtonPill1).performClick();
		// After the save, pill1 is stored as set, pill2 stays cleared and the dashboard shows the
		// pill arrow.
		activity.findViewById(R.id.ButtonPillSave).performClick();
		waitForScreen(activity, MainFragment.class);
		assertTrue(pref().getBoolean("pill1", false));
		assertFalse(pref().getBoolean("pill2", true));
		assertEquals(R.drawable.arrpills, image(activity, R.id.mainPill1));
	}

	@Test
	public void pillsCancelDropsTheMarks() throws Exception {
		MainActivity activity = open(R.id.ImageButtonEinnahme, TwoFragment.class);
		activity.findViewById(R.id.ImageButtonPill1).performClick();
		activity.findViewById(R.id.ButtonPillCancel).performClick();
		waitForScreen(activity, MainFragment.class);
		// Cancel leaves nothing stored for the pill that was toggled.
		assertFalse(pref().getBoolean("pill1", false));
	}

	@Test
	public void pillsNotYetDueFollowTheWeekdayOrWeekendMealTimes() throws Exception {
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// Monday through Friday count as weekdays by Calendar's day constants.
		boolean weekday = day >= Calendar.MONDAY && day <= Calendar.FRIDAY;
		// The weekday lunch is still an hour away, so weekdays show breakfast. The weekend dinner
		// is at the current hour, so weekends show dinner and the later pills can be tapped.
		mealTimes("WT", HOUR + 1, HOUR + 3);
		mealTimes("WE", HOUR - 2, HOUR);
		MainActivity activity = open(R.id.ImageButtonEinnahme, TwoFragment.class);

		assertTrue(messages("messages", "pills", weekday ? "breakfast" : "dinner")
				.contains(text(activity, R.id.pillsMessage)));
		assertEquals(!weekday, activity.findViewById(R.id.ImageButtonPill2).hasOnClickListeners());
		assertEquals(!weekday, activity.findViewById(R.id.ImageButtonPill3).hasOnClickListeners());
	}

	@Test
	public void sportTogglesShowsTipsAndSaves() throws Exception {
		mealTimes("WT", HOUR, HOUR + 2);
		MainActivity activity = open(R.id.ImageButtonSport, SportFragment.class);
		assertTrue(messages("messages", "sport", "lunch").contains(text(activity, R.id.sportMessage)));

		activity.findViewById(R.id.ImageButtonSport1).performClick();
		assertEquals(R.drawable.sport_on, image(activity, R.id.ImageButtonSport1));
		// After the toggle, the success text is expected from the dinner set, while the tip button
		// goes back to a lunch reminder.
		assertTrue(messages("success_messages", "sport", "dinner").contains(text(activity, R.id.sportMessage)));
		activity.findViewById(R.id.ButtonSportTip).performClick();
		assertTrue(messages("messages", "sport", "lunch").contains(text(activity, R.id.sportMessage)));

		activity.findViewById(R.id.ButtonSportSave).performClick();
		waitForScreen(activity, MainFragment.class);
		assertTrue(pref().getBoolean("sport1", false));
	}

	@Test
	public void theHourBeforeDinnerGivesLunchMessages() throws Exception {
		// Lunch an hour ago and dinner an hour ahead means the current hour is the one before
		// dinner, which still counts as lunch.
		mealTimes("WT", HOUR - 1, HOUR + 1);
		MainActivity activity = open(R.id.ImageButtonSport, SportFragment.class);
		assertTrue(messages("messages", "sport", "lunch").contains(text(activity, R.id.sportMessage)));

		activity = open(R.id.ImageButtonNahrung, NahrungFragment.class);
		activity.findViewById(R.id.ButtonNahrungTip).performClick();
		assertTrue(messages("messages", "diet", "lunch").contains(text(activity, R.id.nahrungMessage)));
	}

	@Test
	public void dietTogglesShowsTipsAndCancels() throws Exception {
		// With dinner at the current hour, the opening text comes from the breakfast set, while a
		// tip after toggling comes from the dinner set.
		mealTimes("WT", HOUR - 2, HOUR);
		MainActivity activity = open(R.id.ImageButtonNahrung, NahrungFragment.class);
		assertTrue(messages("messages", "diet", "breakfast").contains(text(activity, R.id.nahrungMessage)));

		activity.findViewById(R.id.ImageButtonNahrung1).performClick();
		assertEquals(R.drawable.nahrung_on, image(activity, R.id.ImageButtonNahrung1));
		assertTrue(messages("success_messages", "diet", "dinner").contains(text(activity, R.id.nahrungMessage)));
		activity.findViewById(R.id.ImageButtonNahrung1).performClick();
		assertEquals(R.drawable.nahrung_off, image(activity, R.id.ImageButtonNahrung1));
		activity.findViewById(R.id.ButtonNahrungTip).performClick();
		assertTrue(messages("messages", "diet", "dinner").contains(text(activity, R.id.nahrungMessage)));

		activity.findViewById(R.id.ImageButtonNahrung1).performClick();
		activity.findViewById(R.id.ButtonNahrungCancel).performClick();
		waitForScreen(activity, MainFragment.class);
		assertFalse(pref().getBoolean("nahrung1", false));
	}

	@Test
	public void weightShowsItsMessageAboveTheEntry() throws Exception {
		MainActivity activity = open(R.id.ImageButtonGewicht, GewichtFragment.class);
		// The weight screen shows its text in the view with the sport message id, and the entry is
		// prefilled with the start weight 80.
		assertTrue(messages("messages", "weight", "breakfast").contains(text(activity, R.id.sportMessage)));
		assertEquals("80", text(activity, R.id.editTextGewicht));
	}

	@Test
	public void allMessagesCanBeReadFromTheirCursor() {
		MainActivity activity = startWithProfile();
		// The cursor's last row must start with the last id in the messages table.
		Cursor cursor = new DataBaseHelper(activity).getAllDataAsCursor();
		List<String> ids = query("SELECT id FROM messages");
		assertTrue(cursor.moveToLast());
		assertEquals(ids.get(ids.size() - 1), cursor.getString(0));
		cursor.close();
	}

	@Test
	public void dashboardShowsTodaysMarksAndTheWeightDifference() {
		// lastStart is today, so no daily reset runs. "82,5" is read as 82.5, giving 82.5 - 80 =
		// +2.50; then 78 gives -2.00.
		pref().edit().putInt("lastStart", Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
				.putBoolean("pill1", true).putBoolean("sport1", true).putString("gewicht1", "82,5").commit();
		MainActivity activity = startWithProfile();
		assertEquals(R.drawable.arrpills, image(activity, R.id.mainPill1));
		assertEquals(R.drawable.transpix1, image(activity, R.id.mainPill2));
		assertEquals(R.drawable.arrsport, image(activity, R.id.mainSport3));
		assertEquals(R.drawable.transpix1, image(activity, R.id.mainNahrung3));
		assertEquals("82.5 KG", text(activity, R.id.currentWeight));
		assertEquals("+2.50", text(activity, R.id.diffText));
		assertEquals("80 KG", text(activity, R.id.startText));
		assertEquals("75 KG", text(activity, R.id.zielText));

		pref().edit().putString("gewicht1", "78").commit();
		assertEquals("-2.00", text(startWithProfile(), R.id.diffText));
	}

	@Test
	public void dailyResetFromFourClearsTheMarks() {
		int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		// lastStart is set to another day of the year; when today is day 1 it uses 2 so the two
		// still differ.
		pref().edit().putInt("lastStart", today == 1 ? 2 : today - 1)
				.putBoolean("pill1", true).putBoolean("nahrung1", true).commit();
		MainActivity activity = startWithProfile();
		// The reset only runs after 3 o'clock. Then both marks are cleared and the diet slot shows
		// the blank image; before then the diet arrow stays.
		boolean reset = HOUR > 3;
		assertEquals(!reset, pref().getBoolean("pill1", false));
		assertEquals(!reset, pref().getBoolean("nahrung1", false));
		assertEquals(reset ? R.drawable.transpix1 : R.drawable.arrdiet, image(activity, R.id.mainNahrung3));
	}
}
