/*
 * A dashboard fragment that shows today's pill, sport and diet check marks, along with the
 * current, start and target weight, all read from the "pref" SharedPreferences. onCreateView
 * inflates the layout and wires four buttons, each of which opens a detail fragment over
 * R.id.main. It then draws the indicators through updateViews and reopens any detail screen named
 * by the stored "fragment" key. onResume clears the daily flags once per day after 3 a.m. and
 * redraws only when that key is empty. The shared settings field is assigned in onCreateView and
 * in onResume before updateViews reads it.
 */
package de.ralnezo.xlsmedical;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

public class MainFragment extends Fragment {
	/**
	 * Null until onCreateView stores the inflated layout, and updateViews does nothing while it is
	 * null.
	 */
	View rootView;
	SharedPreferences settings; 
		/**
		 * Local copies of the stored flags and weight text, overwritten by each updateViews call.
		 */
		Boolean   pill1 = false;
		Boolean   pill2 = false;
		Boolean   pill3 = false;
		Boolean sport1 = false;
		Boolean nahrung1 = false;
		String   gewicht1 ="";

/**
 * The context argument is not used, and the new fragment gets no arguments.
 */
public static Fragment newInstance(Context context) {       
	    return new MainFragment();
	}


@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	rootView = inflater.inflate(R.layout.fragment_one, container, false); 
	
	// The "pref" file is also written by NahrungFragment, so the flag it stores shows here on the
	// next refresh.
	settings = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
	
       

	ImageButton btn_einnahme = (ImageButton) this.rootView.findViewById(R.id.ImageButtonEinnahme);
    btn_einnahme.setOnClickListener(new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			
			// Adding keeps the dashboard underneath, and the "inner" back-stack entry lets Back or
			// popBackStack remove the detail screen; the other three buttons work the same way.
			getFragmentManager().beginTransaction()
			.add(R.id.main, Fragment.instantiate(getActivity(),"de.ralnezo.xlsmedical.TwoFragment"))
			.addToBackStack("inner")
			.commit();
		}
	}); 
	
	ImageButton btn_sport = (ImageButton) this.rootView.findViewById(R.id.ImageButtonSport);
    btn_sport.setOnClickListener(new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			
			getFragmentManager().beginTransaction()
			.add(R.id.main, Fragment.instantiate(getActivity(),"de.ralnezo.xlsmedical.SportFragment"))
			.addToBackStack("inner")
			.commit();
		}
	}); 
	
	ImageButton btn_nahrung = (ImageButton) this.rootView.findViewById(R.id.ImageButtonNahrung);
    btn_nahrung.setOnClickListener(new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			
			getFragmentManager().beginTransaction()
			.add(R.id.main, Fragment.instantiate(getActivity(),"de.ralnezo.xlsmedical.NahrungFragment"))
			.addToBackStack("inner")
			.commit();
		}
	});
    
	ImageButton btn_gewicht = (ImageButton) this.rootView.findViewById(R.id.ImageButtonGewicht);
    btn_gewicht.setOnClickListener(new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			
			getFragmentManager().beginTransaction()
			.add(R.id.main, Fragment.instantiate(getActivity(),"de.ralnezo.xlsmedical.GewichtFragment"))
			.addToBackStack("inner")
			.commit();
		}
	}); 
    
    // Runs after settings is assigned, which updateViews needs. Afterwards a stored "fragment"
    // value of "sport", "pills", "diet" or "weight" reopens that screen on top, and any other
    // value, including the empty default, leaves only the dashboard.
    updateViews();
    
   
    
    /*
     *  Hier gespeichertes Fragment finden und entsprechend einblenden
     */
    
    if (settings.getString("fragment","").equals("sport"))
    {	getFragmentManager().beginTransaction()
    	.add(R.id.main, Fragment.instantiate(getActivity(),"de.ralnezo.xlsmedical.SportFragment"))
    	.addToBackStack("inner")
    	.commit();
    }
    else if (settings.getString("fragment","").equals("pills"))
    {	
    	getFragmentManager().beginTransaction()
    	.add(R.id.main, Fragment.instantiate(getActivity(),"de.ralnezo.xlsmedical.TwoFragment"))
    	.addToBackStack("inner")
    	.commit();
    }
    else if (settings.getString("fragment","").equals("diet"))
    {	getFragmentManager().beginTransaction()
    	.add(R.id.main, Fragment.instantiate(getActivity(),"de.ralnezo.xlsmedical.NahrungFragment"))
    	.addToBackStack("inner")
    	.commit();
    }
    else if (settings.getString("fragment","").equals("weight"))
    {	getFragmentManager().beginTransaction()
    	.add(R.id.main, Fragment.instantiate(getActivity(),"de.ralnezo.xlsmedical.GewichtFragment"))
    	.addToBackStack("inner")
    	.commit();
    }
    
    return rootView;
} 

public void updateViews() {
	
	if (rootView!=null) {
		
		
	pill1 = settings.getBoolean("pill1", false);
	pill2 = settings.getBoolean("pill2", false);
	pill3 = settings.getBoolean("pill3", false);
	
	sport1 = settings.getBoolean("sport1", false);
	
	nahrung1 = settings.getBoolean("nahrung1", false);
	// The default "0" counts as no logged weight and is replaced by the start weight below.
	gewicht1 = settings.getString("gewicht1","0");
	
	
	
	// Each indicator shows its marker image when its flag is true and transpix1 otherwise, so a
	// cleared flag blanks the slot.
	ImageView img_pill1 = (ImageView) this.rootView.findViewById(R.id.mainPill1);
	if (pill1) 	{	img_pill1.setImageResource(R.drawable.arrpills); }
	else 		{  img_pill1.setImageResource(R.drawable.transpix1); }
	
	ImageView img_pill2 = (ImageView) this.rootView.findViewById(R.id.mainPill2);
	if (pill2) 	{	img_pill2.setImageResource(R.drawable.arrpills); }
	else 		{  img_pill2.setImageResource(R.drawable.transpix1); }
	
	ImageView img_pill3 = (ImageView) this.rootView.findViewById(R.id.mainPill3);
	if (pill3) 	{	img_pill3.setImageResource(R.drawable.arrpills); }
	else 		{  img_pill3.setImageResource(R.drawable.transpix1); }
	
	ImageView img_sport1 = (ImageView) this.rootView.findViewById(R.id.mainSport3);
	if (sport1) 	{	img_sport1.setImageResource(R.drawable.arrsport); }
	else 		{  img_sport1.setImageResource(R.drawable.transpix1); }
	
	
	ImageView img_nahrung1 = (ImageView) this.rootView.findViewById(R.id.mainNahrung3);
	if (nahrung1) 	{	img_nahrung1.setImageResource(R.drawable.arrdiet); }
	else 		{  img_nahrung1.setImageResource(R.drawable.transpix1); }

	TextView diffText = (TextView) this.rootView.findViewById(R.id.diffText);
	
	// Differenz ermitteln
	Double startWert =  Double.parseDouble(settings.getString("startgewicht","0"));
	
	// Turns a comma decimal such as "82,5" into "82.5" so parseDouble accepts it.
	gewicht1 = gewicht1.replace(',', '.');
	// Falling back to the start weight makes the difference zero, which is shown as "-0.00".
	if (gewicht1.equals("") || gewicht1.equals("0")) {
		gewicht1 = settings.getString("startgewicht","0");
	}
	TextView currentWeight = (TextView) this.rootView.findViewById(R.id.currentWeight);
	currentWeight.setText(gewicht1+" KG");
	// Text that is not a number makes parseDouble throw NumberFormatException.
	Double gewichtWert =  Double.parseDouble(gewicht1);
	
	// Start 90 and current 85.5 give 4.5, shown as "-4.50". Start 90 and current 92 give -2, which
	// flips to 2 and is shown as "+2.00".
	Double diffWert = startWert - gewichtWert;
	if (diffWert < 0 ) {
		diffWert  =  gewichtWert - startWert;
		// String.format follows the default locale and may print a comma, which replace turns back
		// into a dot.
		diffText.setText("+"+String.format("%.2f", diffWert).replace(',','.'));
	} else {
		diffText.setText("-"+String.format("%.2f", diffWert).replace(',','.'));
	}
	
	TextView startText = (TextView) this.rootView.findViewById(R.id.startText);
	startText.setText(settings.getString("startgewicht","")+" KG");
	
	TextView zielText = (TextView) this.rootView.findViewById(R.id.zielText);
	zielText.setText(settings.getString("wunschgewicht","")+" KG");
		
	}
}

@Override
public void onResume()
	{
	   settings = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
	   SharedPreferences.Editor editor = settings.edit();
       // Day of the year of the last reset; the default 0 makes the first resume reset.
       int lastDayStart = settings.getInt("lastStart", 0);
	    Calendar c = Calendar.getInstance(); 
	    int hour = c.get(Calendar.HOUR_OF_DAY);
	    int day = c.get(Calendar.DAY_OF_YEAR);
	    
	    // day of year restarts at 1 in a new year, so compare for a different day
	    if (hour > 3 && day != lastDayStart) {
	    	// Paar speicherdinger zurückpopeln
	    	editor.putInt("lastStart",day);
	    	// Only the five daily check marks are cleared, and the weight values are kept.
	    	editor.putBoolean("pill1",false);
	    	editor.putBoolean("pill2",false);
	    	editor.putBoolean("pill3",false);
	    	editor.putBoolean("nahrung1",false);
	    	editor.putBoolean("sport1",false);
	    	// commit writes synchronously, so updateViews below already reads the cleared flags.
	    	editor.commit();
	    }
	    
	 String fragmentCheck = settings.getString("fragment","");
	 if (fragmentCheck.length() < 1) {
	
	    updateViews();
	 }
		
	    // super.onResume runs only after the reset and the redraw.
	    super.onResume();
	}

}
