/*
 * Shows a sport message chosen for the current meal slot and lets the user flip a sport flag, draw
 * another message, save, cancel or queue the message on a server for later. The slot comes from
 * comparing the current hour with meal times in the "pref" preferences, and a stored msgID, when
 * present, takes precedence once. Each button handler replaces the shared message and thisMsgID
 * fields, and remindLater reads thisMsgID when it sends. The sport1 flag is put on one editor
 * created in onCreateView, and after that method only Save commits it.
 */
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

public class SportFragment extends Fragment
{

    SharedPreferences settings;
    SharedPreferences.Editor editor;
    ProgressDialog pDialog;
    /**
     * Message text with the {{ User }} placeholder still in it; stays empty when the database
     * check fails.
     */
    String message = "";
    String daytime = "";
    /**
     * Derived from message by a text lookup after every change to it, and sent by remindLater.
     */
    String thisMsgID = "";


    View rootView;
    /**
     * Starts from the stored sport1 value; each toggle flips it in memory, and Save commits it.
     */
    Boolean sport1 = false;

    public static Fragment newInstance(Context context)
    {
        return new SportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_sport, container, false);

        // "pref" is the same file that ThreeFragment writes the profile into.
        settings = getActivity().getSharedPreferences("pref",
                Context.MODE_PRIVATE);
        editor = settings.edit();
        // Cleared and committed at once, so this happens even if the screen is left by Cancel.
        editor.putString("fragment", "");
        editor.commit();

        // Only the hour before the first colon counts, so "13:30" gives 13; text whose part before
        // a colon is not an integer makes parseInt throw NumberFormatException.
        int time = Integer.parseInt(settings.getString("essenWT1", "9:00").split(":")[0]);
        int time2 = Integer.parseInt(settings.getString("essenWT2", "13:00").split(":")[0]);
        int time3 = Integer.parseInt(settings.getString("essenWT3", "18:00").split(":")[0]);

        Calendar cal = Calendar.getInstance();
        int hourofday = cal.get(Calendar.HOUR_OF_DAY);

        // Breakfast is the default: with 13 and 18 as meal hours, hours 0 to 12 stay breakfast, 13
        // to 17 give lunch and 18 to 23 give dinner.
        daytime = "breakfast";

        if (hourofday > time2-1 && hourofday < time3) {
            daytime = "lunch";
        } else if(hourofday > time3-1 && hourofday <=24) {
            daytime = "dinner";
        }
        final DataBaseHelper myDbHelper = new DataBaseHelper(getActivity());
        if (myDbHelper.checkDataBase()) {
            try {

                message = myDbHelper.getMessage("sport",daytime);
                // A non-empty stored msgID overrides the slot message and is cleared and committed
                // right away, so it applies to one opening only.
                if (!settings.getString("msgID", "").equals("")) {
                    message = myDbHelper.getMessageByID(settings.getString("msgID", ""));
                    editor.putString("msgID", "");
                    editor.commit();
                }

                thisMsgID =  myDbHelper.getIDToMessage(message);


            } catch (SQLException sqle) {
                throw sqle;
            }
        }

        final TextView txt_sport_message = (TextView) rootView.findViewById(R.id.sportMessage);

        sport1 = settings.getBoolean("sport1", false);
        final ImageButton btn_sport1 = (ImageButton) rootView.findViewById(R.id.ImageButtonSport1);

        // Only the on image is set here; when false the layout's own image stays.
        if (sport1) btn_sport1.setImageResource(R.drawable.sport_on);

        // Each click flips sport1 and puts the new value on the shared editor without committing;
        // turning it off draws a new slot message, turning it on a success message.
        btn_sport1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                if (sport1) {
                    btn_sport1.setImageResource(R.drawable.sport_off);

                    editor.putBoolean("sport1", false);

                    message = myDbHelper.getMessage("sport",daytime);


                    sport1 = false;
                }
                else {
                    btn_sport1.setImageResource(R.drawable.sport_on);

                    editor.putBoolean("sport1", true);

                    // The success message is requested for "dinner" whatever daytime was computed.
                    message = myDbHelper.getSuccessMessage("sport", "dinner");



                    sport1 = true;
                }

                thisMsgID =  myDbHelper.getIDToMessage(message);
                // The placeholder is replaced by the stored first name, or removed when none is
                // stored.
                txt_sport_message.setText(message.replace("{{ User }}", settings.getString("vorname", "")));
            }
        });

        txt_sport_message.setText(message.replace("{{ User }}", settings.getString("vorname", "")));

        Button btn_sport_cancel = (Button) rootView.findViewById(R.id.ButtonSportCancel);
        btn_sport_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                    // Pops without committing, so a sport1 change made by the toggle is not
                    // written by this screen.
                    getFragmentManager().popBackStack();

            }
        });

        Button btn_sport_save = (Button) rootView.findViewById(R.id.ButtonSportSave);
        btn_sport_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Commits what is pending on the editor, which after onCreateView is only the
                // sport1 value set by toggling.
                editor.commit();
                getFragmentManager().popBackStack();

            }
        });

        Button btn_sport_tip = (Button) rootView.findViewById(R.id.ButtonSportTip);
        btn_sport_tip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (myDbHelper.checkDataBase()) {
                    try {

                        // Draws for the daytime computed when the view was created, not for the
                        // current hour.
                        message = myDbHelper.getMessage("sport",daytime);
                        thisMsgID =  myDbHelper.getIDToMessage(message);

                        txt_sport_message.setText(message.replace("{{ User }}", settings.getString("vorname", "")));

                    } catch (SQLException sqle) {
                        throw sqle;
                    }
                }

            }
        });

        Button btn_sport_later = (Button) rootView.findViewById(R.id.ButtonSportLater);
        btn_sport_later.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                 // The task reads thisMsgID in doInBackground, so it sends the ID current when
                 // that runs.
                 new remindLater().execute();

            }
        });
        return rootView;
    }

    /**
     * Queues the current message ID on the server, then leaves the screen, or says that it failed
     * and stays. The dialog cannot be cancelled, so the user waits for the request to finish.
     */
    class remindLater extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Wird gespeichert...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {



            HttpClient httpclient = new DefaultHttpClient();
            // Sends uuid and message_id as a form-encoded PUT body.
            HttpPut httpput = new HttpPut("https://api.example/api/message/queue");
            String fehler = "Fehler";

            try {
                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                // uuid is the stored regId, or an empty string when none is stored.
                nameValuePairs.add(new BasicNameValuePair("uuid", settings.getString("regId", "")));
                nameValuePairs.add(new BasicNameValuePair("message_id", thisMsgID));

                httpput.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpclient.execute(httpput);

                Log.e("re",response.toString());
                // Any status below 300 counts as success, e.g. 200 or 204; others, like 404 or
                // 500, leave fehler set.
                if (response.getStatusLine().getStatusCode() < 300) fehler = null;

            }
            catch (ClientProtocolException e)
            {
            }
            catch (IOException e)
            {
            }
            // null means success; the caught exceptions fall through to here and return "Fehler",
            // which onPostExecute reports.
            return  fehler;
        }

        private void updateProgress(int downloadedSize, int totalSize) {

        }
        @Override
        protected void onPostExecute(String fehler) {
            // The dialog is dismissed on both outcomes; only success pops the screen.
            pDialog.dismiss();
            if (fehler != null) {
                Toast.makeText(getActivity(), "Speichern fehlgeschlagen", Toast.LENGTH_LONG).show();
                return;
            }
            getFragmentManager().popBackStack();

        }
    }
}
