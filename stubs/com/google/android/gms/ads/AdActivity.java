/*
 * Stand-in for the Google Mobile Ads SDK (not served): the full-screen page of a shown interstitial.
 * Opening reports opened and an impression, a tap on the ad reports a click, closing reports closed.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdActivity extends Activity {
    static AdListener showing;
    private AdListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = showing;
        showing = null;
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        page.setBackgroundColor(Color.rgb(0x26, 0x32, 0x38));
        TextView ad = new TextView(this);
        ad.setText("Test ad");
        ad.setTextColor(Color.WHITE);
        ad.setTextSize(32);
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(v -> listener.onAdClicked());
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        page.addView(ad);
        page.addView(close);
        setContentView(page);
        listener.onAdOpened();
        listener.onAdImpression();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listener.onAdClosed();
    }
}
