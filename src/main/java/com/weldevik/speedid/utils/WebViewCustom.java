/*
 * Opens the "url" extra in a WebView with JavaScript and DOM storage enabled. A progress bar stays
 * visible while the page loads. Back steps through the page history before leaving the screen,
 * while the action bar's up arrow closes the screen at once.
 */
package com.weldevik.speedid.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.weldevik.speedid.R;

/**
 * Shows a web page: extra "url" (with the optional extra "url_param" appended, e.g. a query
 * string), the action bar title "title" and its optional colour "colorHeader" ("#rrggbb").
 */
public class WebViewCustom extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_custom);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getIntent().getStringExtra("title"));
            if (getIntent().hasExtra("colorHeader")) {
                // Color.parseColor throws on a value it cannot parse, so "colorHeader" must be in
                // a format it accepts, such as "#1a2b3c".
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getIntent().getStringExtra("colorHeader"))));
            }
        }

        String url = getIntent().getStringExtra("url");
        // url_param is appended as-is, so it must carry its own separator, e.g. "?id=5".
        if (getIntent().hasExtra("url_param")) url += getIntent().getStringExtra("url_param");

        final ProgressBar pbWeb = findViewById(R.id.pb_web);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps links loading inside this WebView rather than handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is shown below 100 percent and set to GONE at 100, so it no longer takes
                // up layout space.
                pbWeb.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Going back in the page history comes first; the activity is only left once the WebView
        // has no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
