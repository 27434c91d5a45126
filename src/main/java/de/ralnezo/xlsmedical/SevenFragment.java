/*
 * Shows the bundled privacy page in a WebView and, on first start, an accept button that registers
 * the device with a backend before moving on. The click handler reads the GCM registration id into
 * the shared regId field and saves it to the "pref" preferences, then starts registerDevice. That
 * task shows a blocking dialog, posts regId in the background and, only on a status below 300,
 * re-enables the home button and swaps ThreeFragment into R.id.main. The pDialog field is created
 * in onPreExecute and dismissed in onPostExecute.
 */
package de.ralnezo.xlsmedical;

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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SevenFragment extends Fragment {
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	String regId="";
	ProgressDialog pDialog;
	View rootView ;

	/**
	 * The context argument is ignored; every call returns a fresh fragment with no arguments.
	 */
	public static Fragment newInstance(Context context) {
		return new SevenFragment();
	}

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
      rootView = inflater.inflate(R.layout.fragment_seven, container, false);
      WebView privacyWeb = (WebView) rootView.findViewById(R.id.webViewPrivacy);
      privacyWeb.getSettings().setJavaScriptEnabled(true);
      privacyWeb.loadUrl("file:///android_res/raw/privacy.html");
      Button btn_privacy = (Button)rootView.findViewById(R.id.ButtonPrivacyYes);
      settings = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
      editor = settings.edit();
      // The default of true means the button appears whenever the key has never been stored.
      boolean firstStart = settings.getBoolean("firstStart", true);
      if (firstStart) {
    	  // The home button stays disabled until a successful registration turns it back on in
    	  // onPostExecute.
    	  getActivity().getActionBar().setHomeButtonEnabled(false);
    	  btn_privacy.setVisibility(View.VISIBLE);
    	  btn_privacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				// Queues one pop per entry on the support FragmentManager's back stack, the one
				// the replace in onPostExecute goes through.
				for(int i = 0; i < fm.getBackStackEntryCount(); ++i) {
				    fm.popBackStack();
				}
				// regId must be set here, before execute, because doInBackground reads this field
				// rather than its args.
				regId = GCMRegistrar.getRegistrationId(getActivity());
				editor.putString("regId", regId);
        	    // commit writes synchronously, so the id is on disk before the network task
        	    // starts.
        	    editor.commit();
        	    new registerDevice().execute();
			}
		});
      }
      
      return rootView;
   }
   
   /**
    * As an inner class it shares regId and pDialog with the enclosing fragment.
    */
   class registerDevice extends AsyncTask<String, String, String> {
       /**
        * Before starting background thread
        * Show Progress Bar Dialog
        * */
       @Override
       protected void onPreExecute() {
           super.onPreExecute();
           pDialog = new ProgressDialog(getActivity());
           pDialog.setMessage("Wird gespeichert...");
           pDialog.setIndeterminate(false);
           // The dialog cannot be cancelled, so the user cannot dismiss it while the request is in
           // flight.
           pDialog.setCancelable(false);
           pDialog.show();
       }

       /**
        * Registers the device with the server in background thread
        * */
       @Override
       protected String doInBackground(String... args) {
    	   HttpClient httpclient = new DefaultHttpClient();
       	    HttpPost httppost = new HttpPost("https://backend.example/api/device");
       	    // Network and protocol errors are caught; the method returns null once the server took
       	    // the device, else "Fehler", and onPostExecute moves on to ThreeFragment only then.
       	    String fehler = "Fehler";
       	    try {
                   // Add your data
                   List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                   // The same registration id is sent as both uuid and token.
                   nameValuePairs.add(new BasicNameValuePair("uuid", regId));
                   nameValuePairs.add(new BasicNameValuePair("model", "android"));
                   nameValuePairs.add(new BasicNameValuePair("token", regId));
                   httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                   // Execute HTTP Post Request
                   HttpResponse response = httpclient.execute(httppost);
                   // Logs the response at error level.
                   Log.e("re", response.toString());
                   // Any status below 300 counts as success. For example, 201 clears fehler to
                   // null, while 404 or 500 leaves "Fehler".
                   if (response.getStatusLine().getStatusCode() < 300) fehler = null;
               } catch (ClientProtocolException e) {
               } catch (IOException e) {
               }
       	    return fehler;
       	
       }

       private void updateProgress(int downloadedSize, int totalSize) {

       }

       /**
        * After completing background task
        * Dismiss the progress dialog and show the next fragment
        * **/
       @Override
       protected void onPostExecute(String fehler) {
           // The dialog is dismissed first, so it closes on both the failure and the success path.
           pDialog.dismiss();
           if (fehler != null) {
               // On failure the button stays visible, so the user can tap it again and rerun the
               // whole registration.
               Toast.makeText(getActivity(), "Speichern fehlgeschlagen", Toast.LENGTH_LONG).show();
               return;
           }
           getActivity().getActionBar().setHomeButtonEnabled(true);
			FragmentTransaction tx = getActivity().getSupportFragmentManager().beginTransaction();
			// The target fragment is created by its class name through Fragment.instantiate.
			tx.replace(R.id.main, Fragment.instantiate(getActivity(), "de.ralnezo.xlsmedical.ThreeFragment"));
			// No addToBackStack call is made, so this replace leaves no back-stack entry to return
			// to.
			tx.commit();
       }

   }
   
   
}
