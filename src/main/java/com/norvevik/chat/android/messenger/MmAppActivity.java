/*
 * Opens a full-screen WebView for one web app. Callers go through start, which packs the URL,
 * label and logo resource into extras that onCreate reads back under the same keys.
 */
package com.norvevik.chat.android.messenger;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one web app: its label as the title, its logo in the action bar and its page in a WebView.
 */
public class MmAppActivity extends Activity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_LABEL = "label";
    private static final String EXTRA_LOGO = "logo";

    public static void start(Context context, String url, String label, int logoId) {
        Intent intent = new Intent(context, MmAppActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_LABEL, label);
        intent.putExtra(EXTRA_LOGO, logoId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra(EXTRA_LABEL));
        ActionBar actionBar = getActionBar();
        // Without the logo extra the launcher icon is used; a missing label extra gives a null
        // title.
        actionBar.setLogo(intent.getIntExtra(EXTRA_LOGO, R.mipmap.ic_launcher));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this WebView instead of a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // Loading comes last, after the client is set, so links on the first page already stay in
        // this WebView.
        webView.loadUrl(intent.getStringExtra(EXTRA_URL));
    }
}
