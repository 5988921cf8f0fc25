/*
 * Displays a web page inside the app, loading the URL from the launching intent's "link" extra
 * into the layout's WebView.
 */
package com.mibevia.zeninfosysbroadcast;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, which would otherwise find no web_view and
        // return null.
        setContentView(R.layout.activity_web_view);
        WebView webView = findViewById(R.id.web_view);
        // open the link's pages here, not in a browser
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("link"));
    }
}
