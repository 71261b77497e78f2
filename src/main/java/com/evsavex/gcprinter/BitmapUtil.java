/*
 * Fits a bitmap to a 384-pixel width: wider images are scaled down with their aspect ratio kept,
 * and narrower ones are drawn onto a white 384-wide canvas at a horizontal offset.
 */
package com.evsavex.gcprinter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;

public class BitmapUtil {
   public static Bitmap scaleToWidth(Bitmap bitmap, int localWidth) {
      int width;
      if (bitmap.getWidth() > 384) {
         width = bitmap.getWidth();
         // The same ratio is used for both axes, e.g. a 768×200 image becomes 384×100.
         float ratio = 384f / width;
         Matrix matrix = new Matrix();
         matrix.postScale(ratio, ratio);
         bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
      } else if (bitmap.getWidth() < 384) {
         Bitmap newBitmap = Bitmap.createBitmap(384, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
         newBitmap.eraseColor(Color.parseColor("#ffffff"));
         // localWidth is the left offset of the image on the white canvas; drawAt returns null if
         // either bitmap is recycled. An image exactly 384 wide is returned unchanged.
         bitmap = drawAt(newBitmap, bitmap, localWidth);
      }

      return bitmap;
   }

   private static Bitmap drawAt(Bitmap dst, Bitmap src, int x) {
      if (dst != null && !dst.isRecycled()) {
         if (src != null && !src.isRecycled()) {
            Bitmap dstSrc = dst.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(dstSrc);
            Rect srcRect = new Rect(0, 0, src.getWidth(), src.getHeight());
            Rect drawRect = new Rect(x, 0, x + src.getWidth(), src.getHeight());
            canvas.drawBitmap(src, srcRect, drawRect, null);
            return dstSrc;
         }
      }

      return null;
   }
}
