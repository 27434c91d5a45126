/*
 * Shows the tutorial page from the raw resources in a JavaScript-enabled WebView and, on a first
 * start, a button that leads on to SevenFragment. The firstStart preference defaults to true and
 * is only read here, never written. While it holds, the action bar home button is disabled, and
 * the button clears the back stack before replacing the main container.
 */
package de.ralnezo.xlsmedical;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

public class FourFragment extends Fragment {
    
	
    SharedPreferences.Editor editor;
    SharedPreferences settings;
    View rootView;

    public static Fragment newInstance(Context context) {
    	return new FourFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
         
        
        
        rootView = inflater.inflate(R.layout.fragment_seven, container, false);
        
        WebView privacyWeb = (WebView) rootView.findViewById(R.id.webViewPrivacy);
        privacyWeb.getSettings().setJavaScriptEnabled(true);
        privacyWeb.loadUrl("file:///android_res/raw/tutorial.html");
        
        Button btn_tutorial = (Button) rootView.findViewById(R.id.ButtonTutorial);
        
        settings = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        editor = settings.edit();
        
        boolean firstStart = settings.getBoolean("firstStart", true);
        // When firstStart is false, the button keeps its layout visibility and gets no listener.
        if(firstStart){
        	getActivity().getActionBar().setHomeButtonEnabled(false);
        	btn_tutorial.setVisibility(View.VISIBLE);
        	btn_tutorial.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {	
                    	FragmentManager fm = getActivity().getSupportFragmentManager();
                		// popBackStack is asynchronous, so the count read by the loop stays fixed
                		// and one pop is queued per entry.
                		for(int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                			fm.popBackStack();
                		}
                		
						FragmentTransaction tx = getActivity().getSupportFragmentManager().beginTransaction();
						// The target is resolved by class name at runtime, so a renamed
						// SevenFragment fails only when this button is clicked.
						tx.replace(R.id.main, Fragment.instantiate(getActivity(), "de.ralnezo.xlsmedical.SevenFragment"));
						tx.commit();	
                    }
                });
        }

        return rootView;

    }


}
