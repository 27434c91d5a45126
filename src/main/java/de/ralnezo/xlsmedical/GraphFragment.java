/*
 * Shows the user's weight history as a line chart drawn by Chart.js inside a WebView. onCreateView
 * reuses the WebView from the fragment_seven layout and starts getWeightFlags. That task fetches
 * the user's statistics JSON by the stored regId and collects every data[i].WeightRecord.weight
 * value into weightsList. onPostExecute turns that list, plus the start and target weights from
 * the preferences, into JavaScript array literals. It embeds them in an HTML page and loads it,
 * showing a toast when the request failed but drawing the chart regardless.
 */
package de.ralnezo.xlsmedical;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphFragment extends Fragment {
    
	 
    ProgressDialog pDialog;
    /**
     * Filled on the background thread and read in onPostExecute; stays null until a response body
     * has been parsed.
     */
    List<String> weightsList;
    String weights;
    SharedPreferences.Editor editor;
    SharedPreferences settings;
    WebView graphWeb;
    View rootView;

    public static Fragment newInstance(Context context) {
    	return new GraphFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
         
        
        
        rootView = inflater.inflate(R.layout.fragment_seven, container, false);
        // The layout's privacy WebView serves as the chart surface, and JavaScript is needed for
        // the chart scripts.
        graphWeb = (WebView) rootView.findViewById(R.id.webViewPrivacy);
        graphWeb.getSettings().setJavaScriptEnabled(true);
        
        settings = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
 		editor = settings.edit();
        
        new getWeightFlags().execute();
        
        
        return rootView;

    }

    /**
     * Normalises a weight for the JS array. For example, " 80 " gives "80.0", while a value that
     * does not parse, such as "79,5", gives an empty string and so leaves a gap at that point.
     */
    private static String formatWeight(String value) {
        try {
            return String.valueOf(Double.parseDouble(value.trim()));
        } catch (NumberFormatException e) {
            return "";
        }
    }
	
    class getWeightFlags extends AsyncTask<String, String, String> {
		 
        /**
         * Before starting background thread Show Progress Bar
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Lade Daten...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
 
        /**
         * Loads the weight records from the server in background thread
         * */
        @Override
        protected String doInBackground(String... args) {
            HttpClient httpclient = new DefaultHttpClient();
            String uuid = settings.getString("regId", "");
            HttpGet httpget = new HttpGet("https://backend.example/api/user/statistics/" + uuid);
            String fehler = "Fehler";

            try {
                HttpResponse response = httpclient.execute(httpget);
                String response_str = EntityUtils.toString(response.getEntity(), "UTF-8");

                Log.e("output", response_str);
                
                int i = response.getStatusLine().getStatusCode();
                Log.e("status", "code " + i);
                // Success is decided by status alone. The body is parsed below either way, so an
                // error response that still carries the expected JSON fills the list.
                if (i < 300) fehler = null;
                
                try {
                    if (response_str != null) {
                   
                    	// Expects an object with a data array whose entries each hold a
                    	// WeightRecord object with a weight field. A missing key throws
                    	// JSONException, leaving any entries added so far in the list.
                    	JSONObject jsonObj = new JSONObject(response_str);
                    	 weightsList = new ArrayList<String>();
                    	
                        // Parsing json
                    	
                       
                    	JSONArray dataArr = jsonObj.getJSONArray("data");
                    	for(int index = 0; index < dataArr.length(); index++) {
                            JSONObject records = dataArr.getJSONObject(index).getJSONObject("WeightRecord");
                            
                            weightsList.add(records.getString("weight"));
                    	}
                        
                        Log.v("", "");
                        
                        
                    }
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                
                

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
        	// The toast only reports the failure. The chart below is still built, from the start
        	// and target weights alone if no records arrived.
        	if (fehler != null) {
        		Toast.makeText(getActivity(), "Laden fehlgeschlagen", Toast.LENGTH_LONG).show();
        	}
        	String labels = "0";
        	String gewicht = "";
        	
        	Double startWert = Double.parseDouble(settings.getString("startgewicht", "0")); 
        		
        	// gewicht is always empty here, so the first data point is always startgewicht, or 0
        	// when it is unset.
        	if(gewicht.equals("") || gewicht.equals("0")){
        		gewicht = settings.getString("startgewicht", "0");
        	}
        	
        	Double gewichtWert = Double.parseDouble(gewicht); 

    		String zielgewicht = settings.getString("wunschgewicht", "0");
        	
        	// no records when the request failed
        	if (weightsList == null) {
        		weightsList = new ArrayList<String>();
        	}
        	
        	// Reverses the server order before the first 30 entries are taken.
        	Collections.reverse(weightsList);
        	
        	// Builds 31 points per series: the leading value plus one per day for days 1 to 30.
        	// With weightsList ["81", "80"] after reversing and startgewicht 82, gewicht becomes
        	// "82,81.0,80.0" followed by 28 empty slots. zielgewicht repeats wunschgewicht 31
        	// times, and labels show only "5", "10" and so on up to "30", with blanks in between.
        	for(int i = 0; i < 30; i++) {
        		if(i < weightsList.size()){
        			gewicht += "," + formatWeight(weightsList.get(i));
        		} else {
        			gewicht += "," ;
        		}
        			
        		// Target line: a flat series at wunschgewicht, or 0 if unset.
        		zielgewicht += "," + settings.getString("wunschgewicht", "0");
        		
        		if((i + 1) % 5 == 0) {
        			labels += ",\"" + (i + 1) + "\"" ;
        		} else {
        			labels += ",\" \"" ;
        		}
        		
        	}
        	
        	String data = "<html><head><style type=\"text/css\">body{background-color:#f0f0f0;}.Graph .Grid--withGutter{margin:0 5px}"
        			+ ".Graph .Grid--withGutter>.Grid-cell{padding:0 5px}.Graph #triumphGraph{margin-top:0;height:300px;}"
        			+ ".Graph h2{font-size:24px;line-height:25px;color:#706f6f;font-weight:300;background:#fff;text-align:center;padding:20px 0;border-top:5px solid #e0e0e0}"
        			+ ".Graph .define{margin-top:15px;padding-bottom:5px;background:#fff}span.gkg,span.gtage{display:block;position:absolute;font-weight:700;"
        			+ "font-size:12px;line-height:12px;color:#a8a8a8}span.gkg{top:79px;left:26px}span.gtage{top:390px;left:20px}body.ActivityRoute .Success{"
        			+ "visibility:visible}</style></head><body><script src=\"file:///android_res/raw/jquery1110.min.js\">"
        			+ "</script><script src=\"file:///android_res/raw/chart.min.js\"></script><script src=\"file:///android_res/raw/graph.js\">"
        			+ "</script>"
        			+ ""
        			+ "<script type=\"text/javascript\">$( document ).ready(function() {var ctx = document.getElementById(\"triumphGraph\").getContext(\"2d\");"
        			+ "var lineChartData = {labels: [" + labels + "],datasets: [{strokeColor: \"#8c3f92\",data: [" + gewicht + "]},{strokeColor: \"#27a834\","
        			+ "data: [" + zielgewicht + "]}] };var $container = $('#triumphGraph');$container.attr('width', $('.define')."
        			+ "width() - 8);$container.attr('height', '300px');var myLine = new Chart(ctx).Line(lineChartData, options); });</script></body>"
        			+ "<div class=\"Graph\"><div class=\"Grid Grid--withGutter\"><div class=\"Grid-cell\"><div class=\"Grid define\"><span class=\"gkg\">kg</span>"
        			+ ""
        			+ "<span class=\"gtage\">Tage</span><h2 class=\"Grid-cell\">Meine Erfolgsübersicht</h2> <canvas class=\"Grid-cell\" id=\"triumphGraph\"></canvas></div> "
        			+ "</div></div></div></html>";
        	
        	Log.e("data", data);
        	
        	// Blanks the previous page before loading the new one: clearView below API 18, an
        	// about:blank load from 18 on.
        	if (Build.VERSION.SDK_INT < 18)
        	{
        	    graphWeb.clearView();
        	}
        	else
        	{
        		graphWeb.loadUrl("about:blank");
        	}
        	graphWeb.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
        	
        	// Dismissed last, after the page load has been started.
        	pDialog.dismiss();
        }
 
    }
    

}
