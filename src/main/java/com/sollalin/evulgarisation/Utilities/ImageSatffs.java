package com.sollalin.evulgarisation.Utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Loads a photo file into an ImageView, sampled down to about the given size so that large camera
 * files do not fill the memory.
 */
public class ImageSatffs {
    private final int width;
    private final int height;

    public ImageSatffs(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Shows the placeholder (when given) if the file can't be decoded.
     */
    public void loadBitmap(String path, ImageView imageView, Bitmap placeholder) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (placeholder != null) {
            imageView.setImageBitmap(placeholder);
        }
    }
}
