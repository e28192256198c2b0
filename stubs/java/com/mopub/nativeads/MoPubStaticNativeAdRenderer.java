/* Stand-in for the MoPub SDK's MoPubStaticNativeAdRenderer (ad services are not rebuilt): inflates
 * the ViewBinder's layout and fills the bound views with a NativeAd's assets. A house ad has no
 * pictures, so its image views get a plain colour. */
package com.mopub.nativeads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class MoPubStaticNativeAdRenderer {
    private final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
    }

    public void renderAdView(View view, NativeAd ad) {
        setText(view, viewBinder.titleId, ad.title);
        setText(view, viewBinder.textId, ad.text);
        setText(view, viewBinder.callToActionId, ad.callToAction);
        setImage(view, viewBinder.iconImageId);
        setImage(view, viewBinder.mainImageId);
    }

    private static void setText(View view, int id, String text) {
        if (id != 0) ((TextView) view.findViewById(id)).setText(text);
    }

    private static void setImage(View view, int id) {
        if (id != 0) ((ImageView) view.findViewById(id)).setImageDrawable(new ColorDrawable(Color.LTGRAY));
    }
}
