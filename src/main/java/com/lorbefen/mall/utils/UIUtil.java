/*
 * Bitmap helpers for a circular crop and for a horizontally tiled strip, plus a toast that
 * forwards to the library.
 */
package com.lorbefen.mall.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

public class UIUtil {

    public static void toast(Context context, String msg) {
        com.brilelia.lib.utils.UIUtil.toast(context, msg);
    }

    /** The source scaled to the diameter and cut to a circle. */
    public static Bitmap createCircleImage(Bitmap source, int diameter) {
        // The square scaled copy fills the shader exactly, so CLAMP never takes effect inside the
        // circle.
        Bitmap scaled = Bitmap.createScaledBitmap(source, diameter, diameter, true);
        Bitmap target = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Centre and radius are half the diameter, so the circle touches all four edges; the
        // corners stay transparent in the ARGB_8888 target.
        new Canvas(target).drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint);
        return target;
    }

    /** The tile repeated side by side to the given width. */
    public static Bitmap createRepeater(int width, Bitmap src) {
        // Ceiling division: width 100 with a 30 px tile gives (100+29)/30 = 4 tiles, the last one
        // cut off at the bitmap edge.
        int count = (width + src.getWidth() - 1) / src.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(width, src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < count; i++) {
            canvas.drawBitmap(src, i * src.getWidth(), 0, null);
        }
        return bitmap;
    }
}
