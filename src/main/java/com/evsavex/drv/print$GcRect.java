package com.evsavex.drv;

/**
 * The line the driver draws text into, in dots: from y down to bottom, up to right across the head.
 * font_h is the line height. The text's own x is passed to print.printString as offsetX.
 */
public class print$GcRect {
   public int y;
   public int right;
   public int bottom;
   public int font_h;

   public print$GcRect() {
   }
}
