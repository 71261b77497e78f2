/*
 * Pins the char-buffer helpers and the bitmap scaler with worked values; the bitmap checks use
 * native graphics so that pixels can be read back.
 */
package com.evsavex.gcprinter;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The char buffer and bitmap rules that the ticket rests on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CharArrayUtilTest {

    @Test
    public void checksumsHexAndNumbersFollowTheirRules() {
        // The result is masked to 16 bits so it compares as an unsigned value.
        assertEquals(0x31C3, CharArrayUtil.crc16("123456789".toCharArray(), 0, 9) & 0xFFFF);
        // Parsing stops at the first non-hex char: 1 and f give 0x1F = 31 and Z ends it, while
        // eight F digits fill all 32 bits and wrap to -1.
        assertEquals(31, CharArrayUtil.parseHex("1fZ".toCharArray()));
        assertEquals(-1, CharArrayUtil.parseHex("FFFFFFFF".toCharArray()));
        char[] hex = new char[4];
        // With 2 as the last argument, 0x1A2B is written as four lowercase digits and 4 is
        // returned.
        assertEquals(4, CharArrayUtil.toHexChars(0x1A2B, hex, 0, 2));
        assertEquals("1a2b", new String(hex));
        // Reading from index 1, the digits 1 and 2 give 12, and the letter a adds nothing.
        assertEquals(12, CharArrayUtil.parseDecimalAt("x12a".toCharArray(), 1, 3));
        // The position is one-based: c against d at index 2 gives 3, while equal arrays give 0.
        assertEquals(3, CharArrayUtil.firstMismatchAt("abc".toCharArray(), 0, "abd".toCharArray(), 0, 3));
        assertEquals(0, CharArrayUtil.firstMismatch("abc".toCharArray(), "abc".toCharArray(), 3));
        // Length stops at the first zero char, and toStringOf pads past the end of its source with
        // zero chars.
        assertEquals(2, CharArrayUtil.lengthOfString(new char[]{'a', 'b', 0, 'c'}));
        assertEquals("ab\0", CharArrayUtil.toStringOf("ab".toCharArray(), 3));
    }

    @Test
    public void bitmapsAreBroughtToTheHeadsWidth() {
        // With offset 0, the 768-dot width halves to 384 and the height of 200 halves with it to
        // 100.
        Bitmap wide = BitmapUtil.scaleToWidth(Bitmap.createBitmap(768, 200, Bitmap.Config.ARGB_8888), 0);
        assertEquals(384, wide.getWidth());
        assertEquals(100, wide.getHeight());

        Bitmap logo = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        // The 100-dot logo lands at x 42 on a white 384-dot line, so x 41 and x 142 are white and
        // x 42 is black.
        Bitmap placed = BitmapUtil.scaleToWidth(logo, 42);
        assertEquals(384, placed.getWidth());
        assertEquals(Color.WHITE, placed.getPixel(41, 10));
        assertEquals(Color.BLACK, placed.getPixel(42, 10));
        assertEquals(Color.WHITE, placed.getPixel(142, 10));
    }
}
