package de.ralnezo.xlsmedical;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Diet screen: shows a tip from the local database and toggles today's diet check mark. It can
 * also queue the shown tip for a later reminder.
 */
public class NahrungFragment extends Fragment {
	View rootView;
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	Boolean   nahrung1 = false;
	String message = "";
	String daytime = "";
	String thisMsgID = "";
	ProgressDialog pDialog;

	public static Fragment newInstance(Context context) {       
		return new NahrungFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_nahrung, container, false); 
		settings = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);	
		editor = settings.edit();
		// Clears "fragment" so the dashboard does not reopen this screen the next time it is
		// created.
		editor.putString("fragment","");
		editor.commit();

		// Essenszeiten und aktuelle Uhrzeit
		Integer.parseInt(settings.getString("essenWT1", "9:00").split(":")[0]);
		// Only the hour is parsed, so "13:30" becomes 13.
		Integer time2 = Integer.parseInt(settings.getString("essenWT2", "13:00").split(":")[0]);
		Integer time3 = Integer.parseInt(settings.getString("essenWT3", "18:00").split(":")[0]);

		Calendar cal = Calendar.getInstance();
		int hourofday = cal.get(Calendar.HOUR_OF_DAY);

		daytime = "breakfast";
		// With the defaults 13 and 18, hours 13 to 17 give lunch and 18 to 23 give dinner. All
		// other hours keep breakfast. Only the Tip button uses daytime.
		if (hourofday > time2 -1 && hourofday < time3) { daytime = "lunch"; }
		else if (hourofday > time3 -1 && hourofday <= 24) { daytime = "dinner"; }

		final DataBaseHelper myDbHelper = new DataBaseHelper(getActivity());
		if(myDbHelper.checkDataBase()){
			try {
				message  = myDbHelper.getMessage("diet", "breakfast");

				// A stored msgID overrides the breakfast message once. It is then cleared, so the
				// next opening picks a fresh message.
				if (!settings.getString("msgID","").equals("")) {
					message  = myDbHelper.getMessageByID(settings.getString("msgID",""));
					editor.putString("msgID","");
					editor.commit();
				}

				// thisMsgID follows the shown message; the Later button sends it.
				thisMsgID = myDbHelper.getIDToMessage(message);
			} catch(SQLException sqle){
				throw sqle;
			}
		}

		final TextView txt_nahrung_message = (TextView) this.rootView.findViewById(R.id.nahrungMessage);
		// The "{{ User }}" placeholder becomes the "vorname" value, or an empty string if none is
		// set.
		txt_nahrung_message.setText(
				message.replace("{{ User }}", settings.getString("vorname", ""))
				);

		nahrung1 = settings.getBoolean("nahrung1", false);
		final ImageButton btn_nahrung1 = (ImageButton) this.rootView.findViewById(R.id.ImageButtonNahrung1);
		// Only the on image is set here; otherwise the image from the layout stays.
		if (nahrung1) 	{	btn_nahrung1.setImageResource(R.drawable.nahrung_on); }
		btn_nahrung1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// The flag is only staged in the editor here. Save commits it; Cancel leaves it
				// unwritten.
				if (nahrung1) {		
					btn_nahrung1.setImageResource(R.drawable.nahrung_off); 
					editor.putBoolean("nahrung1", false);
					message  = myDbHelper.getMessage("diet", "breakfast");
					nahrung1 = false;
				} else {			
					btn_nahrung1.setImageResource(R.drawable.nahrung_on); 
					editor.putBoolean("nahrung1", true);
					message  = myDbHelper.getSuccessMessage("diet", "dinner");
					nahrung1 = true;
				}
				txt_nahrung_message.setText(
						message.replace("{{ User }}", settings.getString("vorname", ""))
						);
				thisMsgID = myDbHelper.getIDToMessage(message);
			}

		});

		// Abbrechen Button
		Button btn_nahrung_cancel = (Button) this.rootView.findViewById(R.id.ButtonNahrungCancel);
		btn_nahrung_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});

		// Log Button
		Button btn_nahrung_save = (Button) this.rootView.findViewById(R.id.ButtonNahrungSave);
		btn_nahrung_save.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Persists the staged nahrung1 flag before returning to the dashboard.
				editor.commit();
				getFragmentManager().popBackStack();

			}
		});

		// Tipp Button
		Button btn_nahrung_tip = (Button) this.rootView.findViewById(R.id.ButtonNahrungTip);
		btn_nahrung_tip.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Without the database, Tip does nothing.
				if(myDbHelper.checkDataBase()){
					try {
						message  = myDbHelper.getMessage("diet", daytime);
						thisMsgID = myDbHelper.getIDToMessage(message);
						txt_nahrung_message.setText(
								message.replace("{{ User }}", settings.getString("vorname", ""))
								);
					} catch(SQLException sqle){
						throw sqle;
					}
				}
			}
		});

		// Später Button
		Button btn_nahrung_later = (Button) this.rootView.findViewById(R.id.ButtonNahrungLater);
		btn_nahrung_later.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// A new task is needed on each click because an AsyncTask instance runs only once.
				new remindLater().execute();
			}
		});


		return rootView;
	} 

	/**
	 * Background Async Task to queue the current message for a later reminder
	 * */
	class remindLater extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread
		 * Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Wird gespeichert...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Sending the message id to the queue in background thread
		 * */
		@Override
		protected String doInBackground(String... args) {
			// Runs off the main thread. Returns null once the backend took the message, else
			// "Fehler"; either way onPostExecute closes the dialog.
			HttpClient httpclient = new DefaultHttpClient();

			// specify the URL you want to send to
			HttpPut httpput = new HttpPut("https://backend.example/api/message/queue");
			String fehler = "Fehler";

			try {
				// create a list to store HTTP variables and their values
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				// uuid is the stored "regId", or empty if none was saved.
				nameValuePairs.add(new BasicNameValuePair("uuid", settings.getString("regId", "")));
				nameValuePairs.add(new BasicNameValuePair("message_id", thisMsgID));
				// add the list of variables the our httpput
				httpput.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// send the variables to our api
				HttpResponse response = httpclient.execute(httpput);
				Log.e("re", response.toString());
				if (response.getStatusLine().getStatusCode() < 300) { fehler = null; }
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			return fehler;
		}

		private void updateProgress(int progress, int totalSize) {
		}

		/**
		 * After completing background task
		 * Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String fehler) {
			pDialog.dismiss();
			// Returns to the dashboard once the message is queued; else says so and stays.
			if (fehler != null) {
				Toast.makeText(getActivity(), "Speichern fehlgeschlagen", Toast.LENGTH_LONG).show();
				return;
			}
			getFragmentManager().popBackStack();
		}

	}

}
