/*
 * Shows a start screen whose single image button clears the fragment back stack and replaces the
 * main container with FourFragment. The action bar's home button is switched off while this screen
 * is shown.
 */
package de.ralnezo.xlsmedical;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

public class InitFragment extends Fragment {
    
	
    ProgressDialog pDialog;
    SharedPreferences.Editor editor;
    SharedPreferences settings;
    View rootView;
    
    String regId = "";

    public static Fragment newInstance(Context context) {
    	return new InitFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
         
        
        
        rootView = inflater.inflate(R.layout.fragment_init, container, false);
        
        
        ImageButton btn_init = (ImageButton) rootView.findViewById(R.id.initButton);
        getActivity().getActionBar().setHomeButtonEnabled(false);
        btn_init.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {	
                	FragmentManager fm = getActivity().getSupportFragmentManager();
            		// popBackStack is asynchronous, so the entry count stays fixed during the loop
            		// and one pop is queued per entry.
            		for(int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            			fm.popBackStack();
            		}
            		
            		FragmentTransaction tx = getActivity().getSupportFragmentManager().beginTransaction();
					// The target is named by a string, so renaming FourFragment breaks this only
					// at runtime.
					tx.replace(R.id.main, Fragment.instantiate(getActivity(), "de.ralnezo.xlsmedical.FourFragment"));
					tx.commit();	
                }
            });

        return rootView;

    }


}
