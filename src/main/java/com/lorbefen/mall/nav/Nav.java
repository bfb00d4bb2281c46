/*
 * Turns a URL into an ACTION_VIEW intent limited to this app's package and starts the app activity
 * that resolves it. If none resolves it, it starts WebViewActivity with the URL as an extra.
 */
package com.lorbefen.mall.nav;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lorbefen.mall.activity.WebViewActivity;

/**
 * Opens a URL: in the app screen whose intent filter takes it, otherwise as a web page.
 */
public class Nav {

    private final Context context;

    private Nav(Context context) {
        this.context = context;
    }

    public static Nav from(Context context) {
        return new Nav(context);
    }

    public void toUri(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Limiting the intent to this package keeps other apps' handlers, such as browsers, out of
        // the resolution.
        intent.setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info != null) {
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        } else {
            intent = new Intent(context, WebViewActivity.class);
            intent.putExtra(WebViewActivity.URL, url);
        }
        // Starting an activity from a non-Activity context, such as an application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
