/*
 * Stand-in for the Google Mobile Ads SDK (not served): a native ad with plain text assets and a
 * solid-colour icon and media image.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;

public class UnifiedNativeAd {
    final AdListener adListener;
    private final String adUnitId;

    public UnifiedNativeAd(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
    }

    public String getHeadline() {
        // A real headline comes from the served ad, while this stub builds a fixed one from the ad
        // unit id.
        return "Test ad " + adUnitId;
    }

    public String getBody() {
        return "A native test ad";
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return new Image(new ColorDrawable(0xFFFF7043));
    }

    public MediaContent getMediaContent() {
        return new MediaContent(new ColorDrawable(0xFF5C6BC0));
    }

    /** The stand-in holds nothing to release. */
    public void destroy() {
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public static class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    public static class MediaContent {
        final Drawable mainImage;

        MediaContent(Drawable mainImage) {
            this.mainImage = mainImage;
        }
    }
}
