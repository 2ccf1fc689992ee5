/* Stand-in for the Google Mobile Ads SDK (not served): shows a native ad's media image. */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MediaView extends ImageView {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaContent(UnifiedNativeAd.MediaContent mediaContent) {
        setImageDrawable(mediaContent.mainImage);
    }
}
