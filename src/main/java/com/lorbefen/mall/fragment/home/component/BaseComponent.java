package com.lorbefen.mall.fragment.home.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.nav.Nav;
import com.lorbefen.mall.utils.NumberUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the home components: {@code new X(ctx).setData(json).getView()}. Entries of
 * {@code value.list} are {img, link, title} or, for products, {item_uid, item_name, icon_url, price}.
 */
public abstract class BaseComponent {
    protected final Context context;
    private View view;

    public BaseComponent(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new view. getView() returns null until setData has run.
     */
    public BaseComponent setData(JSONObject json) {
        view = build(json);
        return this;
    }

    public View getView() {
        return view;
    }

    /** json is what HomeFragment passes: the whole component or its value. */
    protected abstract View build(JSONObject json);

    /** value.list of a whole component (json has "value") or of a value object. */
    protected static JSONArray list(JSONObject json) {
        // If "value" is present but is not an object, or "list" is missing, the method returns an
        // empty array. It never returns null, so callers can loop without checks.
        JSONObject value = json.has("value") ? json.optJSONObject("value") : json;
        JSONArray list = value == null ? null : value.optJSONArray("list");
        return list == null ? new JSONArray() : list;
    }

    protected void open(String link) {
        // optString gives "" for a missing key, so an entry without a link does nothing on tap.
        if (!TextUtils.isEmpty(link)) {
            Nav.from(context).toUri(link);
        }
    }

    protected void onTap(View v, final String link) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(link);
            }
        });
    }

    protected ImageView image(String url) {
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // The placeholder stays in place while the image loads, and stays for good when the url is
        // empty.
        iv.setImageResource(R.drawable.loading_default_img);
        if (!TextUtils.isEmpty(url)) {
            MKImage.getInstance().getImage(url, MKImage.ImageSize.SIZE_560, iv);
        }
        return iv;
    }

    /** An image entry {img, link}; a tap opens the link. */
    protected ImageView entry(JSONObject e) {
        // A null entry, as when the list is shorter than the card, gives a placeholder cell that
        // can't be tapped.
        ImageView iv = image(e == null ? null : e.optString("img"));
        if (e != null) onTap(iv, e.optString("link"));
        return iv;
    }

    protected TextView text(CharSequence s, int sp, int colorRes) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(context.getResources().getColor(colorRes));
        tv.setGravity(Gravity.CENTER_VERTICAL);
        return tv;
    }

    protected int dp(int dp) {
        // This multiplies by the screen density and drops the fraction. For example, dp(10) at
        // density 1.5 gives 15 px, and dp(6) at 1.75 gives 10 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    protected LinearLayout box(int orientation) {
        LinearLayout l = new LinearLayout(context);
        l.setOrientation(orientation);
        return l;
    }

    /** Adds child with weight 1 along the parent's orientation. */
    protected static void addWeighted(LinearLayout parent, View child) {
        // Zero size along the orientation plus weight 1 makes all children share the space
        // equally.
        boolean h = parent.getOrientation() == LinearLayout.HORIZONTAL;
        parent.addView(child, new LinearLayout.LayoutParams(h ? 0 : LinearLayout.LayoutParams.MATCH_PARENT,
                h ? LinearLayout.LayoutParams.MATCH_PARENT : 0, 1));
    }

    /**
     * Image card: spec[column][row] = cells side by side in that row; the cells take the list
     * entries in order, e.g. {{1}, {1, 2}} is one big cell left, one wide and two small right.
     */
    protected View card(JSONObject json, int[][] spec) {
        JSONArray list = list(json);
        LinearLayout root = box(LinearLayout.HORIZONTAL);
        // k runs through all columns in order. For {{1},{1,2}}, entry 0 is the left cell, 1 the
        // wide cell, and 2 and 3 the small ones. Entries beyond the cells are ignored.
        int k = 0;
        for (int[] column : spec) {
            LinearLayout col = box(LinearLayout.VERTICAL);
            for (int cells : column) {
                LinearLayout row = box(LinearLayout.HORIZONTAL);
                for (int c = 0; c < cells; c++) {
                    ImageView iv = entry(list.optJSONObject(k++));
                    // One pixel on each side leaves a thin gap between neighbouring cells.
                    iv.setPadding(1, 1, 1, 1);
                    addWeighted(row, iv);
                }
                addWeighted(col, row);
            }
            addWeighted(root, col);
        }
        return root;
    }

    /** A product {item_uid, item_name, icon_url, price}: a tap opens its detail page. */
    protected View product(JSONObject p, boolean grid) {
        LinearLayout cell = box(grid ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        cell.setPadding(dp(6), dp(6), dp(6), dp(6));
        ImageView iv = image(p.optString("icon_url"));
        // In the grid the image fills the width at 150dp high. In the list it is a 90dp square.
        int size = dp(grid ? 150 : 90);
        cell.addView(iv, new LinearLayout.LayoutParams(grid ? LinearLayout.LayoutParams.MATCH_PARENT : size, size));
        LinearLayout texts = box(LinearLayout.VERTICAL);
        texts.setPadding(grid ? 0 : dp(10), dp(4), 0, 0);
        TextView name = text(p.optString("item_name"), 14, R.color.default_black);
        name.setMaxLines(2);
        texts.addView(name);
        // A missing price reads as 0.
        texts.addView(text("￥" + NumberUtil.getFormatPrice(p.optLong("price")), 14, R.color.themeColor));
        cell.addView(texts, new LinearLayout.LayoutParams(grid ? LinearLayout.LayoutParams.MATCH_PARENT : 0,
                LinearLayout.LayoutParams.WRAP_CONTENT, grid ? 0 : 1));
        // The link goes through Nav, so an app screen is used if one takes this detail URL, and a
        // web page otherwise.
        onTap(cell, "http://" + context.getString(R.string.host) + context.getString(R.string.url_good_detail)
                + "?item_uid=" + p.optString("item_uid"));
        return cell;
    }
}
