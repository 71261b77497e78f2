package com.example.pmis_cobra_mobile.Helpers;

import android.graphics.Bitmap;

public class ImageResizer {

    /**Scales the bitmap down, keeping its aspect ratio, until its byte count fits maxSize*/
    public static Bitmap reduceBitmapSize(Bitmap bitmap, int maxSize) {
        double ratioSquare = (double) bitmap.getByteCount() / maxSize;
        if (ratioSquare <= 1) {
            return bitmap;
        }
        double ratio = Math.sqrt(ratioSquare);
        int requiredWidth = (int) Math.floor(bitmap.getWidth() / ratio);
        int requiredHeight = (int) Math.floor(bitmap.getHeight() / ratio);
        return Bitmap.createScaledBitmap(bitmap, Math.max(requiredWidth, 1), Math.max(requiredHeight, 1), true);
    }
}
