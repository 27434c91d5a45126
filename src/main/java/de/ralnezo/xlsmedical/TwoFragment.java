/*
 * Shows the pill-intake screen. On creation it reads three pill flags and the meal hours from the
 * "pref" shared preferences, picks a daytime slot from the current hour using weekday or weekend
 * meal times, and loads a reminder text from DataBaseHelper. Three image buttons toggle the flags:
 * each click swaps the drawable, stages the new value in one shared editor and replaces the
 * message with a success or reminder text. The staged flags reach storage only when Save commits
 * the editor; Cancel pops the back stack without committing.
 */
package de.ralnezo.xlsmedical;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Second fragment to report food and drugs intake
 */

public class TwoFragment extends Fragment {

	View rootView;
	/**
	 * Mirror the stored pill flags and are flipped by the click listeners, so each listener knows
	 * whether its click turns the pill on or off.
	 */
	Boolean pill1 = false;
	Boolean pill2 = false;
	Boolean pill3 = false;
	String message = "";
	/**
	 * Stays "breakfast" when the current hour is before the lunch hour.
	 */
	String daytime = "breakfast";
	
    public static Fragment newInstance(Context context) {
    	return new TwoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout.
        rootView = inflater.inflate(R.layout.fragment_two, container, false);
        
        // get settings from shared preferences
        final SharedPreferences settings = this.getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        
        // Cleared and committed at once, independent of whether the user later saves.
        editor.putString("fragment", "");
        editor.commit();
        
        pill1 = settings.getBoolean("pill1", false);
        pill2 = settings.getBoolean("pill2", false);
        pill3 = settings.getBoolean("pill3", false);
        
        Calendar cal = Calendar.getInstance();
        int hourofday = cal.get(Calendar.HOUR_OF_DAY);
        int dayofweek = cal.get(Calendar.DAY_OF_WEEK);
        boolean weekday = false;
        
        // Calendar numbers Sunday as 1 and Saturday as 7, so 2 to 6 covers Monday to Friday.
        if (dayofweek >= 2 && dayofweek <= 6) {
        	weekday = true;
        }
        
    	//time breakfast
    	int time1 = Integer.parseInt(settings.getString("essenWT1", "9:00").split(":")[0]);
    	//time lunch
    	int time2 = Integer.parseInt(settings.getString("essenWT2", "13:00").split(":")[0]);
    	//time dinner
    	int time3 = Integer.parseInt(settings.getString("essenWT3", "18:00").split(":")[0]);
    	
    	// On Saturday and Sunday the weekend keys replace the weekday hours. Only the part before
    	// the colon is parsed, so "13:30" gives 13 and minutes are ignored.
    	if (!weekday) {
    		//time breakfast
    		time1 = Integer.parseInt(settings.getString("essenWE1", "9:00").split(":")[0]);
    		//time lunch
    		time2 = Integer.parseInt(settings.getString("essenWE2", "13:00").split(":")[0]);
    		//time dinner
    		time3 = Integer.parseInt(settings.getString("essenWE3", "18:00").split(":")[0]);
    	}

		
		// With the defaults on a weekday, 15:00 gives hour 15, and 13 <= 15 < 18 selects lunch,
		// making pill 2 clickable. At 20:00 dinner is selected and pills 2 and 3 are clickable.
		// Hours before the lunch hour keep breakfast. HOUR_OF_DAY never exceeds 23, so the upper
		// bound of 24 always holds.
		Boolean showPill2 = false;
		Boolean showPill3 = false;
		
		// set daytime
		if (hourofday >= time2 && hourofday < time3) {
	        daytime = "lunch";
	        showPill2 = true;
		} else if (hourofday >= time3 && hourofday <= 24) {
			daytime = "dinner";
			showPill2 = true;
			showPill3 = true;
		}
		
		// set reminder message
		final DataBaseHelper myDbHelper = new DataBaseHelper(getActivity());

		// check if data base exists
		if (myDbHelper.checkDataBase()){
			
			try {
				// get pill reminder message
				message = myDbHelper.getMessage("pills", daytime);
				
				// A stored message ID overrides the daytime reminder, then is cleared and
				// committed so it is shown only once.
				if (!settings.getString("msgID", "").equals("")) {
					message = myDbHelper.getMessageByID(settings.getString("msgID", ""));
				
					editor.putString("msgID", "");
					editor.commit();
				}
				
			} catch(SQLException sqle){
					throw sqle;
			}
		}

		final TextView txt_pills_message = (TextView) rootView.findViewById(R.id.pillsMessage);
		// The "{{ User }}" placeholder is replaced with the value stored under "vorname", or
		// removed if none is stored.
		txt_pills_message.setText(message.replace("{{ User }}", settings.getString("vorname", "")));
		        
        final ImageButton btn_pill1 = (ImageButton) rootView.findViewById(R.id.ImageButtonPill1);
        
        if (pill1) {
        	btn_pill1.setImageResource(R.drawable.btn_pill_left_on);
        }
        
        
        // Pill 1 is always clickable. Turning it on shows the breakfast success text. Turning it
        // off restores the reminder for the current daytime.
        btn_pill1.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
	        	 if (pill1) {
	        		 btn_pill1.setImageResource(R.drawable.btn_pill_left_off);
	        		 editor.putBoolean("pill1", false);
	        		 message = myDbHelper.getMessage("pills", daytime);
	        		 pill1 = false;
	        	 } else {
	        		 btn_pill1.setImageResource(R.drawable.btn_pill_left_on);
	        		 editor.putBoolean("pill1", true);
	        		 message = myDbHelper.getSuccessMessage("pills", "breakfast");
	        		 pill1 = true;
	        	 }
					txt_pills_message.setText(message.replace("{{ User }}", settings.getString("vorname", "")));
	        	 	        	 
	         }
		});
        
        
        final ImageButton btn_pill2 = (ImageButton) rootView.findViewById(R.id.ImageButtonPill2);
        
        if (pill2) {
        	btn_pill2.setImageResource(R.drawable.btn_pill_middle_on);
        }
        

        // Before lunch, pill 2 still shows its stored state, but clicks do nothing because no
        // listener is attached.
        if (showPill2) {
            btn_pill2.setOnClickListener(new View.OnClickListener() {
 	         @Override
 	         public void onClick(View v) {
 	        	if (pill2) {
 		        	 btn_pill2.setImageResource(R.drawable.btn_pill_middle_off);
 		        	 editor.putBoolean("pill2", false);
 	        		 message = myDbHelper.getMessage("pills", daytime);
 		        	 pill2 = false;
 		         } else {
 		        	 btn_pill2.setImageResource(R.drawable.btn_pill_middle_on);
 		        	 editor.putBoolean("pill2", true);
	        		 message = myDbHelper.getSuccessMessage("pills", "lunch");
 		        	 pill2 = true;
 		         }
 				txt_pills_message.setText(message.replace("{{ User }}", settings.getString("vorname", "")));
 	         }
	    	});
        }
        
        final ImageButton btn_pill3 = (ImageButton) rootView.findViewById(R.id.ImageButtonPill3);
        if (pill3) {
        	btn_pill3.setImageResource(R.drawable.btn_pill_right_on);
        }
        
        
        // Pill 3 accepts clicks only in the dinner slot.
        if (showPill3) {
        	btn_pill3.setOnClickListener(new View.OnClickListener() {
 	         @Override
 	         public void onClick(View v) {
 	        	if (pill3) {
 		        	 btn_pill3.setImageResource(R.drawable.btn_pill_right_off);
 	        		 message = myDbHelper.getMessage("pills", daytime);
 		        	 editor.putBoolean("pill3", false);
 		        	 pill3 = false;
 		         } else {
 		        	 btn_pill3.setImageResource(R.drawable.btn_pill_right_on);
 		        	 editor.putBoolean("pill3", true);
	        		 message = myDbHelper.getSuccessMessage("pills", "dinner");
 		        	 pill3 = true;
 		         }
 				txt_pills_message.setText(message.replace("{{ User }}", settings.getString("vorname", "")));
 	         }
	    	});
        }
        
        Button btn_pill_cancel = (Button) rootView.findViewById(R.id.ButtonPillCancel);
        
        btn_pill_cancel.setOnClickListener(new View.OnClickListener() {
  	         @Override
  	         public void onClick(View v) {
  	        	// Leaves toggled flags uncommitted, so the stored values are unchanged.
  	        	getFragmentManager().popBackStack();
  	         }
  	    });
        
        Button btn_pill_save = (Button) rootView.findViewById(R.id.ButtonPillSave);
        
        btn_pill_save.setOnClickListener(new View.OnClickListener() {
  	         @Override
  	         public void onClick(View v) {
  	        	// Writes every flag staged by the listeners in one commit.
  	        	editor.commit();
  	        	getFragmentManager().popBackStack();
  	         }
  	    });
        
        return rootView;
        
    }
}
