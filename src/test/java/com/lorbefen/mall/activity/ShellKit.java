package com.lorbefen.mall.activity;

import static com.lorbefen.mall.TestShop.next;
import static com.lorbefen.mall.TestShop.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.brilelia.lib.business.user.MKUserCenter;
import com.lorbefen.mall.TestShop;
import com.lorbefen.mall.fragment.home.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Base of the shell and checkout tests: starts screens as the app does, types, clicks, follows; destroys what a test started. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShellKit {
    /**
     * Controllers of the activities started in this test, in start order.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    Context ctx;

    @Before
    public void connect() {
        ctx = TestShop.connect();
    }

    /** Destroys what the test started (activities stay subscribed to the process-wide EventBus until then). */
    @After
    public void destroyAll() {
        // Goes newest first, so each screen is destroyed before the screen that opened it.
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                // pause/stop throws if the activity is no longer resumed. The separate try below
                // still destroys it.
                started.get(i).pause().stop();
            } catch (RuntimeException notResumed) {
                // finished by its own flow
            }
            try {
                started.get(i).destroy();
            } catch (RuntimeException destroyed) {
                // already destroyed
            }
        }
        // Each test starts logged out.
        MKUserCenter.clearToken();
    }

    <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs create, start and resume. The controller is recorded so destroyAll can
        // clean it up. Idling runs the work that resume posted.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        idle();
        return c.get();
    }

    <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(ctx, cls));
    }

    /** The launcher's start: MainActivity on the home tab. */
    MainActivity main() {
        return start(MainActivity.class, new Intent(ctx, MainActivity.class).putExtra("tag", HomeFragment.TAG));
    }

    /** Follows the next activity the given one started, which must be of the given class. */
    <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = next(from);
        // Fails if the started activity is of another class, before anything is started.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return start(cls, next);
    }

    /** Closes one started activity as the system does after finish(). */
    void destroy(Activity a) {
        for (ActivityController<?> c : started) {
            if (c.get() == a) {
                // Removed first so destroyAll does not destroy it again. The loop returns at once,
                // so removing during iteration does no harm.
                started.remove(c);
                c.pause().stop().destroy();
                return;
            }
        }
    }

    static TestShop.Result succeeded(TestShop.Result r) {
        // Fails the test unless the call reported success.
        assertNotNull(r.await().success);
        return r;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        // Idling after the click runs what the click posted, so the next assertion sees its
        // effect.
        a.findViewById(id).performClick();
        idle();
    }

    /** Whether a shown TextView in the activity's window reads exactly this text. */
    static boolean shows(Activity a, String text) {
        return texts(a.getWindow().getDecorView()).contains(text);
    }

    static Dialog dialog() {
        // This is the latest dialog, whether or not it is still showing. It is null while none has
        // been created.
        return ShadowDialog.getLatestDialog();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
