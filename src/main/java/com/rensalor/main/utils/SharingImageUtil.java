package com.rensalor.main.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

public class SharingImageUtil {

    private static final String FILE_PROVIDER_AUTHORITY = "com.rensalor.main.provider";

    /**
     * Draws the view, with everything inside it, into one PNG named imageName in the cache folder
     * and returns its content Uri from the app's FileProvider. Null when the view has no size yet
     * or the file can't be written.
     */
    public static Uri shareAndCombineImageFromView(View view, String imageName, Context context) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        File imageFile = new File(context.getCacheDir(), imageName + ".png");
        try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            bitmap.recycle();
        }
        return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, imageFile);
    }
}
