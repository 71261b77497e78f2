/*
 * Helpers for char buffers that carry printer bytes or text: filling, copying, comparing, CRC-16,
 * hex output and decimal or hex parsing. Several methods clamp their length to the array sizes and
 * return a count or -1 for empty arrays, but start positions are never checked, so pos plus len
 * must still fit.
 */
package com.evsavex.gcprinter;

import java.io.UnsupportedEncodingException;

public class CharArrayUtil {
   /**
    * Returns the number of chars filled, or -1 for an empty array.
    */
   public static int fillChars(char[] c, char fill, int len) {
      if (c.length < 1) {
         return -1;
      } else {
         if (len > c.length) {
            len = c.length;
         }

         for(int i = 0; i < len; ++i) {
            c[i] = fill;
         }

         return len;
      }
   }

   /**
    * len is clamped to each array's full length, not to what remains after dstpos or srcpos;
    * returns 0 if either array is empty.
    */
   public static int copyChars(char[] dst, int dstpos, char[] src, int srcpos, int len) {
      if (dst.length != 0 && src.length != 0) {
         if (len > dst.length) {
            len = dst.length;
         }

         if (len > src.length) {
            len = src.length;
         }

         for(int i = 0; i < len; ++i) {
            dst[dstpos + i] = src[srcpos + i];
         }

         return len;
      } else {
         return 0;
      }
   }

   /**
    * Returns 0 when the first len chars match, and -1 on the first difference or an empty array;
    * len is not clamped.
    */
   public static int compareChars(char[] dst, int dstpos, char[] src, int srcpos, int len) {
      if (dst.length != 0 && src.length != 0) {
         for(int i = 0; i < len; ++i) {
            if (dst[dstpos + i] != src[srcpos + i]) {
               return -1;
            }
         }

         return 0;
      } else {
         return -1;
      }
   }

   public static int fillInts(int[] dst, int fill, int len) {
      if (dst.length < 1) {
         return -1;
      } else {
         if (len > dst.length) {
            len = dst.length;
         }

         for(int i = 0; i < len; ++i) {
            // fill is cast to char before it is stored, so only its low 16 bits survive, e.g. -1
            // is stored as 65535.
            dst[i] = (char)fill;
         }

         return len;
      }
   }

   /**
    * len is clamped to dst.length rather than to dst.length - pos.
    */
   public static int fillCharsFrom(char[] dst, int pos, int fill, int len) {
      if (dst.length < 1) {
         return -1;
      } else {
         if (len > dst.length) {
            len = dst.length;
         }

         for(int i = 0; i < len; ++i) {
            dst[pos + i] = (char)fill;
         }

         return len;
      }
   }

   public static int fillCharsInt(char[] dst, int fill, int len) {
      if (dst.length < 1) {
         return -1;
      } else {
         if (len > dst.length) {
            len = dst.length;
         }

         for(int i = 0; i < len; ++i) {
            dst[i] = (char)fill;
         }

         return len;
      }
   }

   /**
    * CRC-16 with polynomial 0x1021, initial value 0, most significant bit first. crc is
    * never masked, so only its low 16 bits hold the CRC, computed over the low byte of each char.
    * Mask with 0xFFFF before comparing.
    */
   public static int crc16(char[] charbuf, int pos, int len) {
      int crc = 0;
      int i = 0;

      while(--len >= 0) {
         crc ^= charbuf[pos + i] << 8;
         ++i;
         char j = 8;

         // Eight shifts per byte; when bit 15 is set before a shift, the polynomial is XORed in
         // afterwards. For the single byte 0x01, crc starts at 0x0100, reaches 0x8000 after seven
         // shifts, and the eighth gives 0x11021, whose low 16 bits are 0x1021.
         do {
            if ((0x8000 & crc) > 0) {
               crc <<= 1;
               crc ^= 0x1021;
            } else {
               crc <<= 1;
            }

            --j;
         } while(j > 0);
      }

      return crc;
   }

   /**
    * Copies from index 0 and returns the count copied, or -1 if either array is empty.
    */
   public static int copyCharArray(char[] d, char[] s, int max) {
      if (d.length != 0 && s.length != 0) {
         if (max > d.length) {
            max = d.length;
         }

         if (max > s.length) {
            max = s.length;
         }

         for(int i = 0; i < max; ++i) {
            d[i] = s[i];
         }

         return max;
      } else {
         return -1;
      }
   }

   /**
    * Returns the index of the first 0 char, or the array length when there is none.
    */
   public static int lengthOfString(char[] c) {
      if (c == null) {
         return 0;
      } else {
         int i = 0;

         for(int count = c.length; i < count && c[i] != 0; ++i) {
         }

         return i;
      }
   }

   /**
    * When src is shorter than max, the rest is padded with 0 chars, so the String is always max
    * chars long.
    */
   public static String toStringOf(char[] src, int max) {
      if (src != null && max >= 1) {
         char[] c = new char[max];
         copyCharArray(c, src, max);
         return String.valueOf(c);
      } else {
         return "";
      }
   }

   /**
    * Each char is narrowed to its low byte before decoding, so the input must hold one UTF-8 byte
    * per char. max is not clamped to src.length.
    */
   public static String toUtf8String(char[] src, int max) {
      String ret = "";
      if (src != null && max >= 1) {
         byte[] temp = new byte[max];

         for(int i = 0; i < max; ++i) {
            temp[i] = (byte)src[i];
         }

         try {
            // Zero chars in the input become U+0000 characters in the result.
            ret = new String(temp, "UTF-8");
         } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
         }

         return ret;
      } else {
         return "";
      }
   }

   /**
    * Narrows each char to its low byte; returns null for a null source or a length below 1.
    */
   public static byte[] toBytes(char[] src, int pos, int length) {
      if (src != null && length >= 1) {
         byte[] temp = new byte[length];

         for(int i = 0; i < length; ++i) {
            temp[i] = (byte)src[pos + i];
         }

         return temp;
      } else {
         return null;
      }
   }

   /**
    * Writes lenbyte bytes of val, most significant first, as two lowercase hex digits each, and
    * returns the number of chars written; e.g. val 0x1A2B with lenbyte 2 writes "1a2b" and returns
    * 4.
    */
   public static int toHexChars(int val, char[] dst, int pos, int lenbyte) {
      int tempi = 0;
      if (lenbyte < 1) {
         return 0;
      } else {
         char[] temp = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

         for(; lenbyte > 0; --lenbyte) {
            // Parsed as (lenbyte - 1) << 3, a shift of 8 bits per remaining byte.
            int value = val >> (lenbyte - 1 << 3);
            dst[pos + tempi++] = temp[value >> 4 & 15];
            dst[pos + tempi++] = temp[value & 15];
         }

         return tempi;
      }
   }

   /**
    * Returns the 1-based position of the first difference, 0 when the first max chars match, and
    * -1 for empty arrays or a max below 1; e.g. "abc" against "abd" with max 3 gives 3.
    */
   public static int firstMismatchAt(char[] d, int dpos, char[] s, int spos, int max) {
      if (d.length == 0) {
         return -1;
      } else if (s.length == 0) {
         return -1;
      } else if (max >= 1) {
         if (max > d.length) {
            max = d.length;
         }

         if (max > s.length) {
            max = s.length;
         }

         int i;
         for(i = 0; i < max && d[dpos + i] == s[spos + i]; ++i) {
         }

         return i < max ? i + 1 : 0;
      } else {
         return -1;
      }
   }

   /**
    * Same result as firstMismatchAt, comparing both arrays from index 0.
    */
   public static int firstMismatch(char[] d, char[] s, int max) {
      if (d.length == 0) {
         return -1;
      } else if (s.length == 0) {
         return -1;
      } else if (max >= 1) {
         if (max > d.length) {
            max = d.length;
         }

         if (max > s.length) {
            max = s.length;
         }

         int i;
         for(i = 0; i < max && d[i] == s[i]; ++i) {
         }

         return i < max ? i + 1 : 0;
      } else {
         return -1;
      }
   }

   /**
    * Reads at most 8 hex digits in either case and stops at the first other char, e.g. "1aZ" gives
    * 26; eight digits fill all 32 bits, so "FFFFFFFF" gives -1.
    */
   public static int parseHex(char[] src) {
      int retval = 0;
      if (src == null) {
         return retval;
      } else {
         int count = 8;
         if (count > src.length) {
            count = src.length;
         }

         for(int i = 0; i < count; ++i) {
            int value = src[i];
            if (value >= '0' && value <= '9') {
               retval = (retval << 4) + (value - '0');
            } else if (value >= 'A' && value <= 'F') {
               retval = (retval << 4) + (10 + (value - 'A'));
            } else {
               if (value < 'a' || value > 'f') {
                  break;
               }

               retval = (retval << 4) + (10 + (value - 'a'));
            }
         }

         return retval;
      }
   }

   /**
    * Reads leading digits up to count with no sign; count is not clamped, and large values wrap
    * around.
    */
   public static int parseDecimal(char[] src, int count) {
      int retval = 0;

      for(int i = 0; i < count; ++i) {
         int value = src[i];
         if (value < '0' || value > '9') {
            break;
         }

         value -= '0';
         retval = retval * 10 + value;
      }

      return retval;
   }

   /**
    * Same digit parsing as parseDecimal, starting at pos; returns 0 for a null buffer or a max
    * below 1.
    */
   public static int parseDecimalAt(char[] buf, int pos, int max) {
      if (buf != null) {
         if (max >= 1) {
            int result = 0;

            for(int i = 0; i < max; ++i) {
               int value = buf[i + pos];
               if (value < '0' || value > '9') {
                  break;
               }

               result = result * 10 + (value - '0');
            }

            return result;
         }
      }

      return 0;
   }

   public static boolean isPositive(int value) {
      return value > 0;
   }
}
