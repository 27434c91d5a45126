/*
 * Sets up the app's only activity. On create it asks DataBaseHelper to create the message database
 * and registers with GCM while no registration id is stored. It then builds the navigation drawer
 * from three parallel arrays and shows InitFragment or MainFragment, depending on the "firstStart"
 * flag in the "pref" preferences. A drawer click swaps whatever sits in R.id.main for the screen
 * at that row. A back stack listener refreshes MainFragment whenever it comes back on top. The
 * drawer toggle is kept in step with the action bar through onPostCreate, configuration changes
 * and home button taps.
 */
package de.ralnezo.xlsmedical;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Launcher activity: holds every screen in R.id.main and the navigation drawer that opens them.
 */
public class MainActivity extends FragmentActivity {

	DrawerLayout drawerLayout;
	ListView drawerList;
	ActionBarDrawerToggle drawerToggle;

	// The drawer's rows: screen, icon and title, in the same order.
	static final String[] fragments = {
		"de.ralnezo.xlsmedical.MainFragment",
		"de.ralnezo.xlsmedical.TwoFragment",
		"de.ralnezo.xlsmedical.ThreeFragment",
		"de.ralnezo.xlsmedical.FourFragment",
		"de.ralnezo.xlsmedical.GraphFragment",
		"de.ralnezo.xlsmedical.SixFragment",
		"de.ralnezo.xlsmedical.SevenFragment" };
	static final int[] icons = { R.drawable.home, R.drawable.pills, R.drawable.daten,
		R.drawable.funktion, R.drawable.erfolg, R.drawable.impressum, R.drawable.datenschutz };
	static final int[] titles = { R.string.fragment_one, R.string.fragment_two,
		R.string.fragment_three, R.string.fragment_four, R.string.fragment_five,
		R.string.fragment_six, R.string.fragment_seven };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		try {
			// A failure here is only logged and the activity starts anyway, with whatever database
			// file is already in place.
			new DataBaseHelper(this).createDataBase();
		} catch (IOException e) {
			Log.e(CommonUtilities.TAG, "Nachrichten-Datenbank nicht kopiert", e);
		}

		// Registration is requested only while the stored id is empty, so once an id is stored,
		// later starts do not register again.
		if (GCMRegistrar.getRegistrationId(this).equals("")) {
			GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
		}

		List<DrawerNavRowItem> rows = new ArrayList<DrawerNavRowItem>();
		// Rows are counted by fragments.length and icons and titles are read at the same index, so
		// all three arrays must stay the same length and in the same order. A shorter icon or
		// title array throws here.
		for (int i = 0; i < fragments.length; i++) {
			rows.add(new DrawerNavRowItem(icons[i], getString(titles[i])));
		}

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.drawer);
		drawerList.setAdapter(new ArrayAdapter<DrawerNavRowItem>(this, R.layout.drawer_nav_list_item, rows) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// List rows are recycled, so a row view is inflated only when none is passed in;
				// icon and text are set again every time.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.drawer_nav_list_item, parent, false);
				}
				DrawerNavRowItem row = getItem(position);
				((ImageView) convertView.findViewById(R.id.drawer_item_icon)).setImageResource(row.getIconId());
				((TextView) convertView.findViewById(R.id.drawer_item_text)).setText(row.getTitle());
				return convertView;
			}
		});
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
				// The row position indexes fragments directly. The replace is not added to the
				// back stack, so drawer navigation leaves no entry to return to.
				tx.replace(R.id.main, Fragment.instantiate(MainActivity.this, fragments[position]));
				tx.commit();
				drawerLayout.closeDrawer(drawerList);
			}
		});

		// The toggle listens to the drawer's slide and open state, which is why it is also
		// registered as the drawer listener below.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer,
				R.string.drawer_open, R.string.drawer_close);
		drawerLayout.setDrawerListener(drawerToggle);
		// Home as up shows the drawer icon, and home taps reach onOptionsItemSelected, where the
		// toggle handles them.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// The detail screens are added over the dashboard and leave by popping the back stack, so
		// the dashboard shown again takes their saved marks and weight here.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			public void onBackStackChanged() {
				Fragment shown = getSupportFragmentManager().findFragmentById(R.id.main);
				if (shown instanceof MainFragment) {
					((MainFragment) shown).updateViews();
				}
			}
		});

		// The state bundle is null only on a fresh start. After recreation the fragment manager
		// restores the shown screen itself, and replacing it here would throw that screen away.
		if (savedInstanceState == null) {
			SharedPreferences settings = getSharedPreferences("pref", MODE_PRIVATE);
			// A missing flag counts as a first start, so a fresh install opens InitFragment. The
			// class name is built from the package prefix.
			String first = settings.getBoolean("firstStart", true) ? "InitFragment" : "MainFragment";
			FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
			tx.replace(R.id.main, Fragment.instantiate(this, "de.ralnezo.xlsmedical." + first));
			tx.commit();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after the restored state is applied, so the toggle icon matches whether the drawer
		// is open.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes home taps to open or close the drawer; other items go to the default
		// handling.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
