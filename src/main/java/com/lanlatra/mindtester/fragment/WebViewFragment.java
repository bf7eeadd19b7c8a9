/*
 * Sets the host's title in onCreate. Then, in onCreateView, it records "WebViewFragment" as the
 * active fragment in UniversalPreferences and loads the URL. Both arguments have to be set:
 * getArguments returns null when no bundle was given, and these calls would then throw.
 */
package com.lanlatra.mindtester.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanlatra.mindtester.R;
import com.lanlatra.mindtester.connection.CodeReUse;
import com.lanlatra.mindtester.activity.MainActivity;
import com.zookey.universalpreferences.UniversalPreferences;

/**
 * Shows the page given in the "URL" argument under the title given in "FragmentTitle".
 */
public class WebViewFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set only when the host is a MainActivity; under any other host it stays
        // unchanged.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).switchTitle(getArguments().getString("FragmentTitle"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_FRAGMENT, "WebViewFragment");
        WebView webView = view.findViewById(R.id.webView);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString("URL"));
        return view;
    }
}
