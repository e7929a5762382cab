/*
 * Static bitmap helpers: one writes a bitmap as a JPEG into the app cache and wraps the file, the
 * other turns any Drawable into a Bitmap.
 */
package com.solranex.ehighway.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.solranex.ehighway.model.CompressImageResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * 压缩成 JPEG 存到缓存目录，用于上传
     */
    public static CompressImageResult compressBitmap(Bitmap bitmap, Context context) {
        CompressImageResult result = new CompressImageResult();
        // The timestamp plus the bitmap's hash code keep names from colliding when two bitmaps are
        // saved in the same millisecond.
        File file = new File(context.getCacheDir(), "img_" + System.currentTimeMillis() + "_" + bitmap.hashCode() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        result.setFile(file);
        return result;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned directly, so later changes to it affect the
        // drawable as well.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size, such as a ColorDrawable reporting -1, are drawn
        // into a 1x1 bitmap instead.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
