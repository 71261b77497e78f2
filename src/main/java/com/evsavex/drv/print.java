/*
 * Wraps a native printer driver in instance methods that keep a handle, a device state and a print
 * mode. open() gets a handle from OpenPrnDev, uses it as the device state while that state is
 * below 2, and once the state reaches 2 sends the stored print mode to the driver again; close()
 * releases the device and clears the handle. The two newIoControl methods first try initPrinter to
 * raise the device state, and send their command only when it is at least 3. Most other calls go
 * through GcIoCtrl with a CMD_ command number, packing extra values into its int arguments.
 */
package com.evsavex.drv;

import android.os.Build;

import com.evsavex.gcprinter.CharArrayUtil;

/**
 * Thin wrapper over the native printer driver. Every public call checks isEvsavexDev first and
 * returns a fixed fallback (0, -1 or null) instead of calling native code, because the library is
 * loaded only when that flag is set.
 */
public class print {
   /**
    * Set only by the static block at the end of the class, which runs before any instance exists;
    * each wrapper method reads it before touching native code.
    */
   public static boolean isEvsavexDev = false;
   /**
    * A positive value means the device is open; 0 means closed, and open() returns a positive
    * value as it stands without calling the driver again.
    */
   int handle = 0;
   /**
    * Holds two 4-bit fields: bits 0–3 are returned by getPrintMode, and bits 4–7 are sent
    * separately by setPrintMode and tested by isNormalSpeed.
    */
   int printMode = 0;
   /**
    * Command numbers passed as the cmd argument of GcIoCtrl or GcIoNewCtrl.
    */
   private static final int CMD_22 = 22;
   private static final int CMD_23 = 23;
   private static final int CMD_24 = 24;
   private static final int CMD_25 = 25;
   private static final int CMD_26 = 26;
   private static final int CMD_27 = 27;
   private static final int CMD_28 = 28;
   private static final int CMD_29 = 29;
   private static final int CMD_30 = 30;
   private static final int CMD_31 = 31;
   private static final int CMD_32 = 32;
   private static final int CMD_33 = 33;
   private static final int CMD_34 = 34;
   private static final int CMD_35 = 35;
   private static final int CMD_36 = 36;
   private static final int CMD_37 = 37;
   private static final int CMD_38 = 38;
   private static final int CMD_39 = 39;
   private static final int CMD_40 = 40;
   private static final int CMD_41 = 41;
   private static final int CMD_42 = 42;
   private static final int CMD_43 = 43;
   private static final int CMD_44 = 44;
   private static final int CMD_45 = 45;
   private static final int CMD_46 = 46;
   private static final int CMD_47 = 47;
   private static final int CMD_48 = 48;
   private static final int CMD_49 = 49;
   private static final int CMD_50 = 50;
   private static final int CMD_51 = 51;
   private static final int CMD_52 = 52;
   private static final int CMD_53 = 53;
   private static final int CMD_54 = 54;
   private static final int CMD_55 = 55;
   private static final int CMD_56 = 56;
   private static final int CMD_57 = 57;
   private static final int CMD_58 = 58;
   private static final int CMD_59 = 59;
   private static final int CMD_60 = 60;
   private static final int CMD_61 = 61;
   private static final int CMD_62 = 62;
   private static final int CMD_2 = 2;
   private static final int CMD_3 = 3;
   private static final int CMD_0 = 0;
   private static final int CMD_1 = 1;
   private static final int CMD_2B = 2;
   private static final int CMD_3B = 3;
   private static final int CMD_4 = 4;
   private static final int CMD_5 = 5;
   private static final int CMD_6 = 6;
   private static final int CMD_7 = 7;
   private static final int CMD_8 = 8;
   private static final int CMD_9 = 9;
   private static final int CMD_10 = 10;
   private static final int CMD_11 = 11;
   private static final int CMD_12 = 12;
   private static final int CMD_13 = 13;
   private static final int CMD_14 = 14;
   private static final int CMD_15 = 15;
   private static final int CMD_16 = 16;
   private static final int CMD_17 = 17;
   private static final int CMD_18 = 18;
   private static final int CMD_19 = 19;
   private static final int CMD_20 = 20;
   private static final int CMD_21 = 21;
   /**
    * Below 2 means not yet initialised; open() copies the handle into it and initPrinter replaces
    * it with the result of command 60, and the newIoControl methods need at least 3.
    */
   int deviceState = 0;

   private static native int OpenPrnDev();

   private static native void ClosePrnDev();

   private static native int GetCharWidth(char c, int type);

   private static native int PrintBmp(int x, int y, int w, int h, char[] bitmap);

   private static native int PrintNString(GcRect rect, int len, char[] str, int[] widths, int[] extra, int offsetX);

   private static native int GcIoCtrl(int cmd, char[] inBuf, int inLen, char[] outBuf, int outLen, byte[] data);

   private static native int GcIoNewCtrl(int cmd, int[] ctrlCmd, int ctrlNum, int[] reply, int invalidLen, int cmdNum, byte[] inBuf);

   private static native int SetPrnPower(int type);

   private static native int prnSetPrintSpeed(int printTime, int dotTime);

   private static native int prnSetPrintDensity(int factor, int spec);

   private static native int prnGetStatus(int id);

   private static native int prnOpenEcho(int param);

   private static native int prnWalk8Line();

   private static native int prnFlushToDrv();

   private static native int GetPrnTemperature();

   private static native int GetPrnMissPaperStaus();

   /**
    * Acts only while the state is below 2, so a result under 2 leaves the next newIoControl call
    * to try again, and a result of 2 or more is never queried again.
    */
   private void initPrinter() {
      if (this.deviceState < 2 && isEvsavexDev) {
         this.deviceState = GcIoCtrl(CMD_60, null, 0, null, 0, null);
      }

   }

   public int open() {
      if (this.handle > 0) {
         return this.handle;
      } else if (!isEvsavexDev) {
         return 0;
      } else {
         this.handle = OpenPrnDev();
         // A state already raised to 2 or more, by initPrinter or an earlier open, is kept rather
         // than overwritten by the new handle.
         if (this.deviceState < 2) {
            this.deviceState = this.handle;
         }

         // Sends the mode stored by earlier setPrintMode calls to the newly opened device.
         if (this.deviceState >= 2) {
            this.setPrintMode(this.printMode);
         }

         return this.handle;
      }
   }

   public int getCharWidth(char c, int type) {
      return isEvsavexDev ? GetCharWidth(c, type) : 0;
   }

   public int setPower(int type) {
      return isEvsavexDev ? SetPrnPower(type) : -1;
   }

   public int setPrintDensity(int factor, int spec) {
      return isEvsavexDev ? prnSetPrintDensity(factor, spec) : 0;
   }

   public int printBitmap(int x, int y, int w, int h, char[] bitmap) {
      return isEvsavexDev ? PrintBmp(x, y, w, h, bitmap) : 0;
   }

   public int ioControl(int ctrlNum, char[] buf, int size, int param) {
      // Packs ctrlNum into the upper 16 bits and size into the lower 16, e.g. ctrlNum 3 and size
      // 0x20 give 0x00030020; higher bits of either value are dropped.
      int ubyte = ctrlNum << 16 & 0xffff0000 | size & 0xffff;
      // The packed value goes in the outLen slot and param in the inLen slot, with no output
      // buffer.
      return isEvsavexDev ? GcIoCtrl(CMD_47, buf, param, null, ubyte, null) : 0;
   }

   /**
    * widths[0] is the number of chars to print; when start is positive, those chars are copied
    * from str[start] into a new array so the driver reads them from index 0, e.g. start 5 and
    * widths[0] 3 pass str[5..7].
    */
   public int printString(GcRect rect, int len, char[] str, int start, int[] widths, int[] extra, int offsetX) {
      int ret = 0;
      // widths[0] is read before the flag is checked, so widths must hold at least one element
      // even when the native library is not loaded; a count below 1 returns 0 without printing.
      if (widths[0] >= 1 && isEvsavexDev) {
         if (start > 0) {
            char[] tmp = new char[widths[0]];
            CharArrayUtil.copyChars(tmp, 0, str, start, widths[0]);
            ret = PrintNString(rect, len, tmp, widths, extra, offsetX);
         } else {
            ret = PrintNString(rect, len, str, widths, extra, offsetX);
         }
      }

      return ret;
   }

   public int sendCommand(char[] commands, int len, char[] reply) {
      return isEvsavexDev ? GcIoCtrl(CMD_46, commands, len, reply, 0, null) : 0;
   }

   /**
    * Returns 0 without sending anything while the device state is still below 3 after the
    * initialisation attempt.
    */
   public int newIoControl(int[] ctrlcmd, byte[] inbuf, int ctrlnum, int invalidlen, int cmdnum) {
      if (!isEvsavexDev) {
         return 0;
      } else {
         if (this.deviceState < 2) {
            this.initPrinter();
         }

         return this.deviceState >= 3 ? GcIoNewCtrl(CMD_62, ctrlcmd, ctrlnum, null, invalidlen, cmdnum, inbuf) : 0;
      }
   }

   public int newIoControlEx(int[] ctrlcmd, byte[] inbuf, int ctrlnum, int invalidlen, int cmdnum, int cmdcode) {
      if (!isEvsavexDev) {
         return 0;
      } else {
         if (this.deviceState < 2) {
            this.initPrinter();
         }

         // cmdcode goes into bits 16–23 and cmdnum into bits 0–7, e.g. cmdcode 0x12 and cmdnum
         // 0x34 give 0x120034; other bits of both are dropped.
         return this.deviceState >= 3 ? GcIoNewCtrl(CMD_62, ctrlcmd, ctrlnum, null, invalidlen, (cmdcode << 16 & 0xff0000) + (cmdnum & 255), inbuf) : 0;
      }
   }

   public void writeData(char[] buf, char[] result, int size, int param, int ctrlnum) {
      // param fills the low 16 bits and ctrlnum the high 16, e.g. param 0x10 and ctrlnum 2 give
      // 0x20010; the driver's return value is discarded.
      int ubyte = param & 0xffff | ctrlnum << 16;
      if (isEvsavexDev) {
         GcIoCtrl(CMD_11, buf, size, result, ubyte, null);
      }

   }

   public int setPrintSpeed(int printtime, int dottime) {
      return isEvsavexDev ? prnSetPrintSpeed(printtime, dottime) : 0;
   }

   /**
    * The mode is stored even when the flag is false, so getPrintMode and isNormalSpeed still
    * answer from it.
    */
   public void setPrintMode(int mode) {
      this.printMode = mode;
      if (isEvsavexDev) {
         // Bits 0–3 go in the inLen slot and bits 4–7 in the outLen slot, e.g. mode 0x21 sends 1
         // and 2; higher bits stay in printMode but never reach the driver.
         GcIoCtrl(CMD_45, null, mode & 15, null, mode >> 4 & 15, null);
      }

   }

   public int getStatus(int id) {
      return isEvsavexDev ? prnGetStatus(id) : 0;
   }

   public boolean isNormalSpeed() {
      // False only when bit 5 of the mode (bit 1 of the upper field) is set: mode 0x21 gives
      // false, 0x11 gives true.
      return (this.printMode >> 4 & 15 & 2) <= 0;
   }

   /**
    * The handle is cleared even when no native call was made, but deviceState is not reset, so a
    * later open() keeps the state it already reached.
    */
   public void close() {
      if (this.handle > 0 && isEvsavexDev) {
         ClosePrnDev();
      }

      this.handle = 0;
   }

   public int getPrintMode() {
      return this.printMode & 15;
   }

   public int setEcho(int param) {
      return isEvsavexDev ? prnOpenEcho(param) : 0;
   }

   /**
    * The driver fills a 64-char buffer and returns the length used; that length sizes the returned
    * array, so it must lie between 0 and 64, and a length of 0 yields an empty array.
    */
   public char[] getDeviceId() {
      char[] result = new char[64];
      if (isEvsavexDev) {
         int ret = GcIoCtrl(CMD_58, null, 0, result, 64, null);
         char[] result0 = new char[ret];
         CharArrayUtil.copyCharArray(result0, result, ret);
         return result0;
      } else {
         return null;
      }
   }

   /**
    * Same steps as getDeviceId, using command 59 instead of 58.
    */
   public char[] getSerialNumber() {
      char[] result = new char[64];
      if (isEvsavexDev) {
         int ret = GcIoCtrl(CMD_59, null, 0, result, 64, null);
         char[] result0 = new char[ret];
         CharArrayUtil.copyCharArray(result0, result, ret);
         return result0;
      } else {
         return null;
      }
   }

   public int flushBuffer() {
      return isEvsavexDev ? prnFlushToDrv() : 0;
   }

   public int feedLine8() {
      return isEvsavexDev ? prnWalk8Line() : 0;
   }

   public int getTemperature() {
      return isEvsavexDev ? GetPrnTemperature() : 0;
   }

   public int getMissPaperStatus() {
      return isEvsavexDev ? GetPrnMissPaperStaus() : 0;
   }

   /**
    * The line the driver draws text into, in dots: from y down to bottom, up to right across the head.
    * font_h is the line height. The text's own x is passed to printString as offsetX.
    */
   public static class GcRect {
      /**
       * Top edge of the line; PrintThread sets all four fields of the printer's rectangle to 0
       * when it starts.
       */
      public int y;
      public int right;
      public int bottom;
      public int font_h;

      public GcRect() {
      }
   }

   // The native driver is only loaded when the manufacturer matches "evsavex" (any case).
   static {
      // Build.MANUFACTURER must be exactly seven characters, and each position is compared with
      // one fixed letter in either upper or lower case.
      String s = Build.MANUFACTURER;
      if (s != null && s.length() == 7) {
         char[] infos = s.toCharArray();
         if ((infos[0] == 'G' || infos[0] == 'g') && (infos[1] == 'O' || infos[1] == 'o') && (infos[2] == 'O' || infos[2] == 'o')
               && (infos[3] == 'D' || infos[3] == 'd') && (infos[4] == 'C' || infos[4] == 'c')
               && (infos[5] == 'O' || infos[5] == 'o') && (infos[6] == 'M' || infos[6] == 'm')) {
            isEvsavexDev = true;
         }
      }

      // The library is loaded only after the check succeeds, so native methods are linked only
      // when the flag is true; a failed load would throw UnsatisfiedLinkError during class
      // initialisation.
      if (isEvsavexDev) {
         System.loadLibrary("prn2_jni");
      }
   }
}
