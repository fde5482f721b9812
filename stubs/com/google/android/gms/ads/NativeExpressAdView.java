/*
 * Stand-in for Google Mobile Ads, which no registry serves here: not the real SDK. The native ad
 * view, which loads like the banner.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public final class NativeExpressAdView extends AdView {

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
