/*
 * Shows the service's about text as HTML in a WebView and offers two ways out: back to the main
 * screen or on to feedback. onCreate binds views before it touches webView, then reads the stored
 * service data. Any exception from that read or from loading the page is only printed, which
 * leaves the page blank.
 */
package com.allator.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.allator.GA;
import com.allator.R;
import com.allator.beans.ScreenName;
import com.allator.beans.ServiceData;
import com.allator.dao.DaoUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class InfoActivity extends BaseActivity {

    @BindView(R.id.webViewInfo) WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        ButterKnife.bind(this);

        GA.sendScreenEvent(ScreenName.InfoPage.name());

        try {

            ServiceData serviceData = DaoUtils.readServiceData();

            WebSettings settings = webView.getSettings();
            settings.setDefaultTextEncodingName("utf-8");
            // A null encoding means the HTML is not base64 data; the charset is declared both in
            // the MIME type and as the default text encoding.
            webView.loadData(serviceData.getAbout(), "text/html; charset=utf-8", null);

        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void back(View view) {
        // Back does not just finish. It opens MainActivity with openDrawer set to true, then
        // finishes this screen.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("openDrawer", true);
        startActivity(intent);
        finish();
    }

    public void openFeedBackActivity(View view) {
        startActivity(new Intent(this, FeedbackActivity.class));
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
