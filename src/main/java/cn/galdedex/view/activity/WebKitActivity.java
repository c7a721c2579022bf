/*
 * Shows a web page in a WebView, taking its URL and title from the launching intent's extras. A
 * loading view covers the WebView until the first page finishes loading.
 */
package cn.galdedex.view.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.view.abstractbase.BaseActivity;
import cn.galdedex.view.widget.LoadingView;

public class WebKitActivity extends BaseActivity {
    private WebView mWebView;
    private LoadingView loadingView;
    private String web_url = "http://www.shop.example";
    private ImageButton navigation_back;
    private TextView navigation_title;
    private String title;

    @Override
    protected void initLayoutView() {
        setContentView(R.layout.activity_webkit);
        // The extras must be present, and their "url" value replaces the default address set on
        // the field.
        Bundle bundle = getIntent().getExtras();
        web_url = bundle.getString("url");
        title = bundle.getString("title");
    }

    @Override
    protected void initView() {
        navigation_title = (TextView) findViewById(R.id.navigation_title);
        navigation_title.setText(title);
        navigation_back = (ImageButton) findViewById(R.id.navigation_back);
        navigation_back.setVisibility(View.VISIBLE);

        mWebView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        // JavaScript is switched on, and scripts may open windows without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.loadUrl(web_url);

        loadingView = (LoadingView) findViewById(R.id.loading_view);
        loadingView.setDataView(mWebView);
        loadingView.showLoading();
    }

    @Override
    protected void initData() {
        // Setting a WebViewClient keeps link navigation inside this WebView; onPageFinished also
        // fires for later pages, each time showing the data view again.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingView.showData();
            }
        });
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == navigation_back) {
                finish();
            }
        }
    };

    @Override
    protected void initOnclick() {
        navigation_back.setOnClickListener(listener);
    }

}
