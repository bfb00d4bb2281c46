package com.brilelia.lib.foundation.device;

import android.content.Context;
import android.content.res.Resources;

/**
 * Device metrics; uses the system resources until init(Context) is called.
 */
public class MKDevice {

    private static Resources resources;

    public static void init(Context context) {
        resources = context.getResources();
    }

    /** Screen width in pixels. */
    public static int getScreenWidth() {
        return (resources != null ? resources : Resources.getSystem()).getDisplayMetrics().widthPixels;
    }
}
