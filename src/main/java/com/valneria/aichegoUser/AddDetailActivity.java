/*
 * Shows a web page whose address comes from the launching intent's "url" extra, with the action
 * bar title blanked. Link clicks stay in the same view, and a progress bar tracks loading until
 * the page reports full progress.
 */
package com.valneria.aichegoUser;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.valneria.aichegoUser.base.BaseActivity;
import com.valneria.aichegoUser.view.CustomActionbar;
import com.lidroid.xutils.view.annotation.ViewInject;

public class AddDetailActivity extends BaseActivity {

    @ViewInject(R.id.webView1)
    private WebView webView;
    @ViewInject(R.id.progressBar1)
    private ProgressBar progressBar;

    @Override
    protected int getContentView() {
        return R.layout.activity_add_detail;
    }

    @Override
    protected void initial(Bundle savedInstanceState, CustomActionbar actionbar) {
        actionbar.setTitle("");
        String url = getIntent().getStringExtra("url");
        progressBar.setMax(100);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Loading the clicked URL here and returning true keeps navigation inside this WebView
        // instead of handing links to another app.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Progress runs from 0 to 100 to match setMax above. At 100 the bar is removed
                // from the layout, and any later lower value, such as a new navigation, shows it
                // again.
                if(newProgress == 100){
                    progressBar.setVisibility(View.GONE);
                }else{
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        webView.loadUrl(url);
    }

}
