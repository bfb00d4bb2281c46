/*
 * Builds every page's ImageView up front from list(json) and hands them to a Banner. Its
 * PagerAdapter only attaches and detaches those same views.
 */
package com.lorbefen.mall.fragment.home.component;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.brilelia.uikit.component.Banner;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Paged banner of the images in value.list; a tap opens the image's link. */
public class ImageBanner extends BaseComponent {

    public ImageBanner(Context context) {
        super(context);
    }

    @Override
    protected View build(JSONObject json) {
        JSONArray list = list(json);
        final List<View> pages = new ArrayList<View>();
        for (int i = 0; i < list.length(); i++) {
            // entry accepts a null element and gives a placeholder image without a click handler.
            pages.add(entry(list.optJSONObject(i)));
        }
        Banner banner = new Banner(context);
        banner.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its view, so a view matches only its own key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same view instance is reused for its position. destroyItem removes it, so it
                // has no parent when it is added again.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        return banner;
    }
}
