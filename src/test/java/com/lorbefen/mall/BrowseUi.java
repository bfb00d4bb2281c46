package com.lorbefen.mall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** What the tests share: a tap on a text, a finger drag, whether a view shows, the screen an intent opens. */
public final class BrowseUi {

    private BrowseUi() {
    }

    /** Taps the nearest view, from the one showing this text upwards, that reacts to a tap. */
    public static void tap(View root, String s) {
        View v = TestShop.withText(root, s);
        // The text must be shown and some ancestor must have a click listener; otherwise the walk
        // fails with an exception.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Runs what the click posted to the main looper before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger put down at y0 in the middle of v, moved to y1 and lifted. */
    public static void drag(View v, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        touch(v, t, MotionEvent.ACTION_DOWN, x, y0);
        // Ten moves 10 ms apart, then up at 120 ms: from y0 800 to y1 200 each step moves 60 px.
        for (int i = 1; i <= 10; i++) {
            touch(v, t + i * 10, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10);
        }
        touch(v, t + 120, MotionEvent.ACTION_UP, x, y1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View v, long time, int action, float x, float y) {
        // Coordinates are in v's own space because the event goes straight to v; recycle returns
        // it to the pool after dispatch.
        MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Whether the activity's view of this id is visible. */
    public static boolean shown(Activity a, int id) {
        // Checks only the view itself; a hidden parent still leaves this VISIBLE.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The class name of the screen an intent opens (Nav names it too). */
    public static String screen(Intent intent) {
        // Only an explicit intent has a component; an implicit one throws here.
        return intent.getComponent().getClassName();
    }
}
