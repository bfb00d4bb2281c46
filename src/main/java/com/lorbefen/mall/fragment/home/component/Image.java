/*
 * Builds a single ImageView from the component's value object. Unlike the base image(), it sets no
 * placeholder and keeps the picture's aspect ratio.
 */
package com.lorbefen.mall.fragment.home.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.brilelia.lib.foundation.network.MKImage;

import org.json.JSONObject;

/** One full-width image (value.img), as high as the picture; a tap opens value.link. */
public class Image extends BaseComponent {

    public Image(Context context) {
        super(context);
    }

    @Override
    protected View build(JSONObject json) {
        JSONObject value = json.optJSONObject("value");
        ImageView iv = new ImageView(context);
        // adjustViewBounds lets the view's height follow the loaded picture's aspect ratio.
        iv.setAdjustViewBounds(true);
        // Keeps 60 dp of height before the picture loads, or when img is missing.
        iv.setMinimumHeight(dp(60));
        String img = value == null ? null : value.optString("img");
        if (!TextUtils.isEmpty(img)) {
            MKImage.getInstance().getImage(img, MKImage.ImageSize.SIZE_560, iv);
        }
        if (value != null) onTap(iv, value.optString("link"));
        return iv;
    }
}
