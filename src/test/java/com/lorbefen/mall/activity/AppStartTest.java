/*
 * Launches the start screen and checks that it forwards to the main screen with the home tab's
 * tag. It then starts the main screen from that forwarded intent and waits until the loaded home
 * components fill the content view. It checks that a known heading appears among the window's
 * texts. Finally it advances the main looper in steps so that pictures can arrive, draws the whole
 * window into a bitmap and saves it as a PNG under target.
 */
package com.lorbefen.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.lorbefen.mall.R;
import com.lorbefen.mall.TestShop;
import com.lorbefen.mall.fragment.home.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** The start: the launcher opens the home tab, which shows the stand-in's home components. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStartTest {

    @Test
    public void launcherOpensHomeWithTheShopsComponents() throws Exception {
        // Connects to the test shop before any screen is built, so the first requests have
        // somewhere to go.
        TestShop.connect();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The start screen only fires an intent; the shadow records it, and the main screen is
        // later built from that same intent so its tag extra reaches it.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(HomeFragment.TAG, next.getStringExtra("tag"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final ViewGroup content = main.findViewById(R.id.content);
        // Home components load asynchronously, so right after setup the content is not yet filled;
        // more than three children is the sign that they have arrived.
        TestShop.idleUntil(() -> content.getChildCount() > 3);

        View decor = main.getWindow().getDecorView();
        // Gathers every text in the window's view tree, and prints it so a failing assertion can
        // be read against what was really shown.
        List<String> texts = TestShop.texts(decor);
        System.out.println("Texts on screen: " + texts);
        assertTrue(texts.contains("热卖商品"));

        // pictures arrive in batches the image loader posts with a delay: let the clock run meanwhile
        for (int i = 0; i < 150; i++) {
            // 150 rounds of 100 ms advance the looper clock by 15 s in all, while the short real
            // sleeps, 1.5 s in all, give other threads time to hand results back between rounds.
            shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // The bitmap takes the decor's laid-out size, and the native graphics mode set on the
        // class makes draw render real pixels.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        // The relative path resolves against the working directory, and the target directory must
        // already exist or the stream cannot be opened; PNG is lossless, so the quality value is
        // ignored.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as " + png.getAbsolutePath());
    }
}
