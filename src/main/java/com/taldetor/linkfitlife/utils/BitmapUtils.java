/*
 * Cuts a bitmap to a circle: the shader paints source pixels wherever the circle is drawn, so only
 * the disc is filled and the corners of the new square stay transparent.
 */
package com.taldetor.linkfitlife.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

public class BitmapUtils {
    /**
     * The largest centred circle of bitmap, on a transparent square.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Moves the origin so that the centred size-by-size square of the source lands on the
        // result. For example, 300x200 gives size 200 and a shift of -50, 0, so source x 50..250
        // maps to 0..200.
        canvas.translate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, size / 2f, paint);
        return result;
    }
}
