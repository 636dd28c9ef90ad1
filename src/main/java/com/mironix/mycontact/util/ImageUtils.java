/*
 * Static helpers with no shared state; callers use them to place photo files, size previews and
 * move bitmaps through JPEG bytes.
 */
package com.mironix.mycontact.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Helpers for the contact photos, which live in the MyContact folder on external storage.
 */
public class ImageUtils {

    /** The photo folder, made when missing. */
    public static String getPhotoDirectory() {
        File photoDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                .concat("/").concat("MyContact"));
        photoDir.mkdirs();
        return photoDir.getPath();
    }

    /** The file's name and its size in bytes, as text. */
    public static Pair<String, String> getImageInfo(String path) {
        File file = new File(path);
        return new Pair<>(file.getName(), String.valueOf(file.length()));
    }

    /** Width and height with the longer side at maxSize, keeping the aspect ratio. */
    public static Pair<Integer, Integer> getScaledSize(int maxSize, int width, int height) {
        if (width >= height) {
            // Integer arithmetic truncates. With maxSize 512 and a 2000x1000 image, 1000*512/2000
            // = 256, giving (512, 256). A square image takes this branch and becomes maxSize by
            // maxSize.
            return new Pair<>(maxSize, height * maxSize / width);
        }
        return new Pair<>(width * maxSize / height, maxSize);
    }

    public static byte[] bitmapToBytes(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG keeps no alpha channel; quality runs from 0 to 100, and the array holds the whole
        // compressed image.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    public static Bitmap bytesToBitmap(byte[] bytes) {
        // BitmapFactory returns null when the bytes do not decode as an image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
