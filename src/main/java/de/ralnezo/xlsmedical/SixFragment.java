/*
 * Shows one bundled HTML page, imprint.html from the app's raw resources, in a WebView inside the
 * fragment_seven layout.
 */
package de.ralnezo.xlsmedical;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class SixFragment extends Fragment
{

    View rootView;

    public static Fragment newInstance(Context context)
    {
        return new SixFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_seven, container, false);

        WebView privacyWeb = (WebView) rootView.findViewById(R.id.webViewPrivacy);
        privacyWeb.getSettings().setJavaScriptEnabled(true);
        privacyWeb.loadUrl("file:///android_res/raw/imprint.html");


        return rootView;
    }

}
