/*
 * Opens a screen with a back button that finishes it and a WebView that loads the passed address,
 * titled from the intent.
 */
package com.valsalia.cds.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.valsalia.cds.R;

/** Shows the page at the "url" extra in an in-app WebView, under the "title" extra. */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web);
        setTitle(getIntent().getStringExtra("title"));
        ((android.widget.TextView) findViewById(R.id.webTitle)).setText(getTitle());
        findViewById(R.id.webBackButton).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.webView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
