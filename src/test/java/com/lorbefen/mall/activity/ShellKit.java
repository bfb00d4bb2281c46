package com.lorbefen.mall.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.brilelia.lib.business.user.MKUserCenter;
import com.lorbefen.mall.TestShop;
import com.lorbefen.mall.fragment.home.HomeFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Shell tests' shared steps: start screens as the app does, type, click, follow; destroys what it started. */
final class ShellKit {
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private ShellKit() {
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        idle();
        return c.get();
    }

    /** The launcher's start: MainActivity on the home tab. */
    static MainActivity main() {
        return start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("tag", HomeFragment.TAG));
    }

    /** Follows the next activity the given one started, which must be of the given class. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !cls.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " but got " + next);
        }
        return start(cls, next);
    }

    /** Closes one started activity as the system would after finish(). */
    static void destroy(Activity a) {
        for (ActivityController<?> c : started) {
            if (c.get() == a) {
                started.remove(c);
                c.pause().stop().destroy();
                return;
            }
        }
    }

    /** Destroys every activity a test started (they subscribe to the process-wide EventBus). */
    static void destroyAll() {
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<?> c = started.get(i);
            try {
                c.pause().stop();
            } catch (RuntimeException ignored) {
                // not resumed any more
            }
            try {
                c.destroy();
            } catch (RuntimeException ignored) {
                // already destroyed
            }
        }
        started.clear();
        MKUserCenter.clearToken();
    }

    /** A registered phone user with a password, logged out (so a test logs in through the app). */
    static void registered(String phone, String pwd) {
        TestShop.connect();
        TestShop.login(phone, pwd);
        MKUserCenter.clearToken();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
