/*
 * Edits the user profile: onCreateView fills each field from the "pref" preferences and wires date
 * and time pickers that write into the fields. Save marks every empty field and every meal time
 * still showing its placeholder word, and only when none is left writes all values to the
 * preferences and starts saveSettings. saveSettings sends the profile, read back from the
 * preferences, as a form-encoded PUT, and on success clears firstStart and returns home through
 * getToHome. The dialog field and the editor are shared between the click handler and the task.
 */
package de.ralnezo.xlsmedical;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ThreeFragment extends Fragment
{

    View rootView;

    /**
     * Set in saveSettings.onPreExecute and dismissed in onPostExecute on both outcomes.
     */
    ProgressDialog pDialog;
    SharedPreferences settings;
    String message ="";

    /**
     * View fields are bound in onCreateView; the click handlers and picker calls read them later.
     */
    EditText vorname;
    EditText nachname;
    EditText gebTag;
    EditText startgewicht;
    EditText wunschgewicht;
    EditText koerpergroesse;
    EditText essenWT1;
    EditText essenWT2;
    EditText essenWT3;
    EditText essenWE1;
    EditText essenWE2;
    EditText essenWE3;
    EditText email;
    Spinner geschlecht;

    /**
     * Shared by the Save handler, which puts the profile, and saveSettings.onPostExecute, which
     * puts firstStart.
     */
    SharedPreferences.Editor editor;

    public static Fragment newInstance(Context context)
    {
        return new ThreeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // attachToRoot is false; the fragment manager attaches the returned view to the container.
        rootView = inflater.inflate(R.layout.fragment_three, container, false);

        settings = getActivity().getSharedPreferences("pref",
                Context.MODE_PRIVATE);
        // Pending changes on this editor are written only by the commit in the Save handler and by
        // onPostExecute.
        editor = settings.edit();

        vorname = (EditText) rootView.findViewById(R.id.vorname);
        vorname.setText(settings.getString("vorname", ""));

        nachname = (EditText) rootView.findViewById(R.id.nachname);
        nachname.setText(settings.getString("nachname", ""));

        geschlecht = (Spinner) rootView.findViewById(R.id.SpinGeschlecht);
        // Stored "Weiblich" in any case, or no stored value, selects position 0; any other stored
        // text selects position 1.
        if(settings.getString("geschlecht", "").equalsIgnoreCase("Weiblich"))
        {
            geschlecht.setSelection(0);
        }
        else if (settings.getString("geschlecht", "").equalsIgnoreCase(""))
        {

            geschlecht.setSelection(0);
        }
        else
        {
            geschlecht.setSelection(1);
        }

        gebTag = (EditText) rootView.findViewById(R.id.gebTagEdit);
        gebTag.setText(settings.getString("gebTag", ""));
        // Tapping the birthday field opens a date picker that writes into gebTag.
        gebTag.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                showDatePickerDialog(v);

            }
        });

        startgewicht = (EditText) rootView.findViewById(R.id.startgewicht);
        startgewicht.setText(settings.getString("startgewicht", ""));

        wunschgewicht = (EditText) rootView.findViewById(R.id.wunschgewicht);
        wunschgewicht.setText(settings.getString("wunschgewicht", ""));

        koerpergroesse = (EditText) rootView.findViewById(R.id.koerpergroesse);
        koerpergroesse.setText(settings.getString("koerpergroesse", ""));

        essenWT1 = (EditText) rootView.findViewById(R.id.essenWT1);
        // With nothing stored the field shows the placeholder "Früh"; Save treats exactly that
        // text as not filled, as it does "Mittag" and "Abend" below.
        essenWT1.setText(settings.getString("essenWT1", "Früh"));
        // Each time field hands itself to the picker, so the chosen time lands in the field
        // tapped.
        essenWT1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                showTimePickerDialog(v, essenWT1);

            }
        });
        essenWT2 = (EditText) rootView.findViewById(R.id.essenWT2);
        essenWT2.setText(settings.getString("essenWT2", "Mittag"));
        essenWT2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                showTimePickerDialog(v, essenWT2);

            }
        });
        essenWT3 = (EditText) rootView.findViewById(R.id.essenWT3);
        essenWT3.setText(settings.getString("essenWT3", "Abend"));
        essenWT3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                showTimePickerDialog(v, essenWT3);

            }
        });
        essenWE1 = (EditText) rootView.findViewById(R.id.essenWE1);
        essenWE1.setText(settings.getString("essenWE1", "Früh"));
        essenWE1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                showTimePickerDialog(v, essenWE1);

            }
        });
        essenWE2 = (EditText) rootView.findViewById(R.id.essenWE2);
        essenWE2.setText(settings.getString("essenWE2", "Mittag"));
        essenWE2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                showTimePickerDialog(v, essenWE2);

            }
        });
        essenWE3 = (EditText) rootView.findViewById(R.id.essenWE3);
        essenWE3.setText(settings.getString("essenWE3", "Abend"));
        essenWE3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                showTimePickerDialog(v, essenWE3);

            }
        });
        email = (EditText) rootView.findViewById(R.id.email);
        // Loaded like the other text fields; an empty stored value leaves the field empty, which
        // Save rejects.
        email.setText(settings.getString("email", ""));


        Button btn_data_cancel = (Button) rootView.findViewById(R.id.ButtonDataCancel);
        btn_data_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                    // Nothing from the form is put or committed here, and getToHome clears the
                    // back stack.
                    getToHome();

            }
        });

        Button btn_data_save = (Button) rootView.findViewById(R.id.ButtonDataSave);
        btn_data_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

               // Every check runs, so all missing fields are marked in one tap; the time fields
               // count as missing only while they hold their exact placeholder word.
               if (vorname.getText().length()==0) vorname.setError("Pflichtfeld");
               if (nachname.getText().length()==0) nachname.setError("Pflichtfeld");
               if (gebTag.getText().length()==0) gebTag.setError("Pflichtfeld");
               if (startgewicht.getText().length()==0) startgewicht.setError("Pflichtfeld");
               if (wunschgewicht.getText().length()==0) wunschgewicht.setError("Pflichtfeld");
               if (koerpergroesse.getText().length()==0) koerpergroesse.setError("Pflichtfeld");
               if (essenWT1.getText().toString().equals("Früh"))  essenWT1.setError("Pflichtfeld");
               if (essenWT2.getText().toString().equals("Mittag"))  essenWT2.setError("Pflichtfeld");
               if (essenWT3.getText().toString().equals("Abend"))  essenWT3.setError("Pflichtfeld");
               if (essenWE1.getText().toString().equals("Früh"))  essenWE1.setError("Pflichtfeld");
               if (essenWE2.getText().toString().equals("Mittag"))  essenWE2.setError("Pflichtfeld");
               if (essenWE3.getText().toString().equals("Abend"))  essenWE3.setError("Pflichtfeld");
               if (email.getText().length()==0) email.setError("Pflichtfeld");

                // The same tests decide whether to save; if any fails, nothing is stored or sent
                // and the error marks stay.
                if (vorname.length()!=0 &&
                    nachname.length()!=0 &&
                    gebTag.length()!=0 &&
                    startgewicht.length()!=0 &&
                    wunschgewicht.length()!=0 &&
                    koerpergroesse.length()!=0 &&
                    !essenWT1.getText().toString().equals("Früh") &&
                    !essenWT2.getText().toString().equals("Mittag") &&
                    !essenWT3.getText().toString().equals("Abend") &&
                    !essenWE1.getText().toString().equals("Früh") &&
                    !essenWE2.getText().toString().equals("Mittag") &&
                    !essenWE3.getText().toString().equals("Abend") &&
                    email.length()!=0 )
                {
                    editor.putString("vorname", vorname.getText().toString());
                    editor.putString("nachname", nachname.getText().toString());
                    editor.putString("gebTag", gebTag.getText().toString());
                    // Commas become dots, so "72,5" is stored as "72.5"; koerpergroesse is stored
                    // as typed.
                    editor.putString("startgewicht", startgewicht.getText().toString().replace(',', '.'));
                    editor.putString("wunschgewicht", wunschgewicht.getText().toString().replace(',', '.'));
                    editor.putString("koerpergroesse", koerpergroesse.getText().toString());
                    editor.putString("essenWT1", essenWT1.getText().toString());
                    editor.putString("essenWT2", essenWT2.getText().toString());
                    editor.putString("essenWT3", essenWT3.getText().toString());
                    editor.putString("essenWE1", essenWE1.getText().toString());
                    editor.putString("essenWE2", essenWE2.getText().toString());
                    editor.putString("essenWE3", essenWE3.getText().toString());
                    editor.putString("email", email.getText().toString());
                    // The selected item's text is stored; the load above and saveSettings compare
                    // it with "Weiblich" ignoring case.
                    editor.putString("geschlecht", geschlecht.getSelectedItem().toString());

                    // Committed before the task starts, because doInBackground reads the values
                    // back from settings rather than from the fields.
                    editor.commit();

                    new saveSettings().execute();
                }

            }
        });

        return rootView;
    }


    /**
     * Parses a "dd.MM.yyyy" date in the default time zone and returns Timestamp text, e.g.
     * "05.03.1980" gives "1980-03-05 00:00:00.0"; any parse failure returns an empty string. The
     * parser is lenient, so "31.02.1980" rolls over to 1980-03-02.
     */
    public String gebTimestamp(String time) {


            String formatedGeb = "";

            try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "dd.MM.yyyy");
            // parse reads from the start of the text and ignores anything after a full date.
            Date parsedDate = dateFormat.parse(time);
            Timestamp timestamp = new Timestamp(
                    parsedDate.getTime());
            formatedGeb = timestamp.toString();

        } catch (Exception e) { }
        return formatedGeb;
    }

    /**
     * doInBackground returns null on success and "Fehler" otherwise, which onPostExecute checks.
     */
    class saveSettings extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Wird gespeichert...");
            pDialog.setIndeterminate(false);
            // Not cancellable, so the form cannot be tapped again while the request runs.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {



            // A new client per run; its connection manager is shut down at the end of
            // doInBackground.
            HttpClient httpclient = new DefaultHttpClient();
           HttpPut httpput = new HttpPut("https://api.example/api/user");
            String fehler = "Fehler";

            try {
                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                // uuid is the stored regId, or empty when none is stored.
                nameValuePairs.add(new BasicNameValuePair("uuid", settings.getString("regId", "")));
                nameValuePairs.add(new BasicNameValuePair("name", settings.getString("vorname", "")));
                nameValuePairs.add(new BasicNameValuePair("surname", settings.getString("nachname", "")));
                // Sent as Timestamp text from gebTimestamp, or empty when the stored date does not
                // parse.
                nameValuePairs.add(new BasicNameValuePair("birthdate", gebTimestamp(settings.getString("gebTag", ""))));
                // Weights were stored with dots in place of commas.
                nameValuePairs.add(new BasicNameValuePair("weight", settings.getString("startgewicht", "")));
                nameValuePairs.add(new BasicNameValuePair("target_weight", settings.getString("wunschgewicht", "")));
                nameValuePairs.add(new BasicNameValuePair("bodysize", settings.getString("koerpergroesse", "")));
                nameValuePairs.add(new BasicNameValuePair("weekday_breakfast", settings.getString("essenWT1", "")));
                nameValuePairs.add(new BasicNameValuePair("weekday_lunch", settings.getString("essenWT2", "")));
                nameValuePairs.add(new BasicNameValuePair("weekday_dinner", settings.getString("essenWT3", "")));
                nameValuePairs.add(new BasicNameValuePair("weekend_breakfast", settings.getString("essenWE1", "")));
                nameValuePairs.add(new BasicNameValuePair("weekend_lunch", settings.getString("essenWE2", "")));
                nameValuePairs.add(new BasicNameValuePair("weekend_dinner", settings.getString("essenWE3", "")));
                nameValuePairs.add(new BasicNameValuePair("email", settings.getString("email", "")));

                // Only "weiblich" in any case sends female; any other stored value, including an
                // empty one, sends male.
                String gender = "male";

                if (settings.getString("geschlecht", "").equalsIgnoreCase("weiblich"))
                {
                    gender = "female";
                }

                nameValuePairs.add(new BasicNameValuePair("gender", gender));
                // UrlEncodedFormEntity without a charset encodes the pairs as ISO-8859-1.
                httpput.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpclient.execute(httpput);

                Log.e("re",response.toString());
                // Any status below 300 counts as success, e.g. 200; others leave fehler as
                // "Fehler".
                if (response.getStatusLine().getStatusCode() < 300) fehler = null;

            }
            catch (ClientProtocolException e)
            {
            }
            catch (IOException e)
            {
            }
            // Reached after success and after a caught exception alike, since both catch blocks
            // fall through.
            httpclient.getConnectionManager().shutdown();
            return  fehler;
        }

        private void updateProgress(int downloadedSize, int totalSize) {

        }
        /**
         * This runs whatever the request's outcome, because doInBackground catches its I/O errors.
         * firstStart becomes false only once the server took the profile; else it says so and the
         * form stays.
         */
        @Override
        protected void onPostExecute(String fehler) {
            if (fehler != null) {
                pDialog.dismiss();
                Toast.makeText(getActivity(), "Speichern fehlgeschlagen", Toast.LENGTH_LONG).show();
                return;
            }
            editor.putBoolean("firstStart", false);
            editor.commit();


            pDialog.dismiss();

            getToHome();

        }
    }

    /**
     * Uses the support FragmentManager for the back stack, the one the detail screens are added
     * with, and for R.id.main. popBackStack only queues the pop, so the count does not
     * shrink during the loop and one pop is queued per entry.
     */
    public void getToHome()
    {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        for(int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
        FragmentTransaction tx = getActivity().getSupportFragmentManager().beginTransaction();
        // MainFragment is instantiated by its fully qualified class name, so renaming or moving
        // that class needs this string changed.
        tx.replace(R.id.main, Fragment.instantiate(getActivity(), "de.ralnezo.xlsmedical.MainFragment"));
        // commit schedules the transaction after the pops queued above, and they run in that
        // order.
        tx.commit();
    }

    public void showDatePickerDialog(View v) {
        // The picker is given the gebTag field. gebTimestamp expects its text in "dd.MM.yyyy"
        // form.
        DialogFragment newFragment = new DatePickerFragment(gebTag);
        // Uses the framework FragmentManager, matching android.app.DialogFragment, not the support
        // one the screens use.
        newFragment.show(getActivity().getFragmentManager(), "datePicker");
    }

    public void showTimePickerDialog(View v, EditText text) {
        // The picker receives the field to fill; the tag "datePicker" is the same one the date
        // dialog uses.
        DialogFragment newFragmentTime = new TimePickerFragment(text);
        newFragmentTime.show(getActivity().getFragmentManager(), "datePicker");
    }

}
