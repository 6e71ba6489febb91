/*
 * onCreate checks the url extra, turns on JavaScript and DOM storage for the gateway page, ties
 * the progress bar to the loading progress and loads the page. The WebViewClient keeps http and
 * https navigation inside the WebView and sends every other scheme to openOutside. Back first
 * steps through the page history and closes with RESULT_OK only at its start.
 */
package com.weldevik.speedid.fitures.paymentMidtrans;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.weldevik.speedid.R;

import java.net.URISyntaxException;

/**
 * Shows the payment gateway page given in extra "url". Web links stay in the page; links of other
 * schemes (e-wallet and bank apps, intent://) are handed to the app that takes them. Leaving the
 * page returns RESULT_OK, so the caller reloads the payment status.
 */
public class WebViewMidtrans extends AppCompatActivity {
    private WebView webView;
    private ProgressBar pb;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_midtrans_webview);
        setTitle(R.string.payment_status);

        String url = getIntent().getStringExtra("url");
        // A missing or empty url ends the screen before any view is looked up, still with
        // RESULT_OK; this is why onBackPressed checks webView for null.
        if (url == null || url.equals("")) {
            Toast.makeText(this, getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            closePage();
            return;
        }

        pb = findViewById(R.id.pb);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is visible for any progress below 100 and hidden once the page reports
                // 100.
                pb.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                if (link.startsWith("http://") || link.startsWith("https://")) {
                    return false;
                }
                openOutside(link);
                // Returning true stops the WebView from trying to load the non-web link itself.
                return true;
            }
        });
        webView.loadUrl(url);
    }

    private void openOutside(String link) {
        try {
            // intent: links carry a whole Intent, so they are parsed with URI_INTENT_SCHEME; any
            // other scheme becomes a plain VIEW intent.
            Intent intent = link.startsWith("intent:")
                    ? Intent.parseUri(link, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(intent);
        } catch (URISyntaxException | ActivityNotFoundException e) {
            // A malformed intent: link, or no app that takes the link, shows one toast and leaves
            // the page where it was.
            Toast.makeText(this, getString(R.string.app_not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    private void closePage() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            closePage();
        }
    }
}
