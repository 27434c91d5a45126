/*
 * Lets the user enter a current weight and shows one message from the local database. On save, it
 * stores the value in the shared preferences and sends it to a backend with an HTTP PUT. The save
 * button writes the preference first and then starts setFlag, whose background step reads the
 * value back from the same preferences. Both tasks post form-encoded fields keyed by the stored
 * regId, count any status below 300 as success, and pop the back stack only on success.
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
import android.widget.EditText;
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

public class GewichtFragment extends Fragment {
    
	 
    /**
     * Holds the dialog of whichever task started last; each task creates it in onPreExecute and
     * dismisses it in onPostExecute.
     */
    ProgressDialog pDialog;
    SharedPreferences.Editor editor;
    SharedPreferences settings;
    View rootView;
    String gewicht1 = "";
    String message = "";
    
    String daytime = "";
    /**
     * Id of the displayed message, sent as message_id by remindLater; stays empty when the
     * database check fails.
     */
    String thisMsgID = "";

    public static Fragment newInstance(Context context) {
    	return new GewichtFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
         
        
        
        rootView = inflater.inflate(R.layout.fragment_gewicht, container, false);
        
        settings = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
		editor = settings.edit();
		// Clears the stored "fragment" preference each time this view is created.
		editor.putString("fragment", "");
		editor.commit();
        
        Integer time1 = Integer.parseInt(settings.getString("essenWT1", "9:00").split(":")[0]);
		Integer time2 = Integer.parseInt(settings.getString("essenWT2", "13:00").split(":")[0]);
		Integer time3 = Integer.parseInt(settings.getString("essenWT3", "18:00").split(":")[0]);
		
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		
		// The message lookups below always use this daytime value.
		daytime = "breakfast";
		
		// Prefills the last saved weight, falling back to startgewicht and then to an empty field.
		gewicht1 = settings.getString("gewicht1", settings.getString("startgewicht", ""));
		final EditText edit_gewicht = (EditText) rootView.findViewById(R.id.editTextGewicht);
		edit_gewicht.setText(gewicht1);
		
		
		DataBaseHelper myDbHelper = new DataBaseHelper(getActivity());
	 	// The lookups run only if the copied database opens and has a messages table. Otherwise
	 	// message stays empty and the text view shows nothing.
	 	if (myDbHelper.checkDataBase() ){
	 		try {	      	
	 	    		message = myDbHelper.getMessage("weight", daytime);
	 	    		
	 	    		// A non-empty msgID preference replaces the random pick with that exact
	 	    		// message and is then cleared, so it applies to one showing only.
	 	    		if(!settings.getString("msgID", "").equals("")){
	 	    			message = myDbHelper.getMessageByID(settings.getString("msgID", ""));
	 					editor.putString("msgID", "");
						editor.commit();
	 	    		}
	 	    		
	 	    		// Derives the id from the message text, so it matches whichever message was
	 	    		// chosen above.
	 	    		thisMsgID = myDbHelper.getIDToMessage(message);
	 	    	} catch (SQLException sqle){
	 	    		throw sqle;
	 	    } 
	  	}
	 	
		//Set daily message
		TextView txt_gewicht_message = (TextView) rootView.findViewById(R.id.sportMessage);
		// Inserts the vorname preference in place of the {{ User }} placeholder, or nothing when
		// no first name is stored.
		txt_gewicht_message.setText(message.replace("{{ User }}", settings.getString("vorname","")));
		
        Button btn_gewicht_cancel = (Button) rootView.findViewById(R.id.ButtonSportCancel);
        btn_gewicht_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	getFragmentManager().popBackStack();
                }
            });
        
        Button btn_gewicht_save = (Button) rootView.findViewById(R.id.ButtonSportSave);
        btn_gewicht_save.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                		// Commas become dots, so "72,5" is stored as "72.5". commit writes
                		// synchronously, so setFlag's background read sees the new value.
                		editor.putString("gewicht1", edit_gewicht.getText().toString().replace(',', '.'));
						editor.commit();
						new setFlag().execute();
                }
            });

        return rootView;

    }
	
    class remindLater extends AsyncTask<String, String, String> {
		 
        /**
         * Before starting background thread Show Progress Bar
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Wird gespeichert...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }
 
        /**
         * Queues the current message on the server in background thread
         * */
        @Override
        protected String doInBackground(String... args) {
            HttpClient httpclient = new DefaultHttpClient();
		    HttpPut httpput = new HttpPut("https://backend.example/api/message/queue");
		    String fehler = "Fehler";

		    try {
					
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		        nameValuePairs.add(new BasicNameValuePair("uuid", settings.getString("regId", "")));
		        nameValuePairs.add(new BasicNameValuePair("message_id", thisMsgID));
		        
		        httpput.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		        //Execute HTTP PUT Request
		        HttpResponse response = httpclient.execute(httpput);
		        Log.e("re", response.toString());
		        // fehler doubles as the result flag, where null means success. It is cleared only
		        // for status codes below 300, so a network exception and an error status both
		        // leave it set.
		        if (response.getStatusLine().getStatusCode() < 300) fehler = null;
		    } catch (ClientProtocolException e) {
		    } catch (IOException e) {
		    }
            
            return fehler;
        }
 
        private void updateProgress(int progress, int total) {
        	
        }
 
        /**
         * After completing background task Dismiss the progress dialog
         * */
        @Override
        protected void onPostExecute(String fehler) {
        	pDialog.dismiss();
        	// On failure a toast appears and the screen stays open; on success the back stack is
        	// popped.
        	if (fehler != null) {
        		Toast.makeText(getActivity(), "Speichern fehlgeschlagen", Toast.LENGTH_LONG).show();
        		return;
        	}
        	getFragmentManager().popBackStack();
        }
 
    }
    
    
    class setFlag extends AsyncTask<String, String, String> {
		 
        /**
         * Before starting background thread Show Progress Bar
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Wird gespeichert...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
 
        /**
         * Sends the saved weight to the server in background thread
         * */
        @Override
        protected String doInBackground(String... args) {
            HttpClient httpclient = new DefaultHttpClient();
		    HttpPut httpput = new HttpPut("https://backend.example/api/flag/weight");
		    String fehler = "Fehler";

		    try {
					
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		        nameValuePairs.add(new BasicNameValuePair("uuid", settings.getString("regId", "")));
		        // Reads the weight just saved by the button, falling back to startgewicht and then
		        // to an empty string.
		        nameValuePairs.add(new BasicNameValuePair("weight", settings.getString("gewicht1", settings.getString("startgewicht", ""))));
		        
		        httpput.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		        //Execute HTTP PUT Request
		        HttpResponse response = httpclient.execute(httpput);
		        Log.e("re", response.toString());
		        // Same success rule as remindLater: only status codes below 300 clear the failure
		        // marker.
		        if (response.getStatusLine().getStatusCode() < 300) fehler = null;
		    } catch (ClientProtocolException e) {
		    } catch (IOException e) {
		    }
            
            return fehler;
        }
 
        private void updateProgress(int progress, int total) {
        	
        }
 
        /**
         * After completing background task Dismiss the progress dialog
         * */
        @Override
        protected void onPostExecute(String fehler) {
        	pDialog.dismiss();
        	if (fehler != null) {
        		Toast.makeText(getActivity(), "Speichern fehlgeschlagen", Toast.LENGTH_LONG).show();
        		return;
        	}
        	// Leaves the screen only after the server accepted the weight.
        	getFragmentManager().popBackStack();
        }
 
    }
    

}
