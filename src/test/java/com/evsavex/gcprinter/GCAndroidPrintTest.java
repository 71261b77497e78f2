/*
 * Drives the printer queue with a driver subclass that counts what reaches it and reports paper
 * and temperature as the test sets them. start puts that driver and a main-looper handler in place
 * before GcPRNInit, queueTicket queues a ticket as the screens do, and a worker thread prints it.
 * awaitIdle polls GcGetPrnStatus until it reads 0, then runs the main looper so the handler
 * records the message codes. layoutLine is checked on its own with worked positions.
 */
package com.evsavex.gcprinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evsavex.drv.print;
import com.evsavex.drv.print.GcRect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class GCAndroidPrintTest {
   /** Counts what reaches the driver; reports paper and heat as set; flushBuffer waits for gate. */
   static class FakeDriver extends print {
      volatile int paperMissing, temperature, strings, bitmaps, flushes;
      /**
       * flushBuffer blocks on this latch for up to 5 s, which keeps the worker busy so the test
       * can see a nonzero status before it releases the latch.
       */
      final CountDownLatch gate = new CountDownLatch(1);

      @Override public int getMissPaperStatus() { return paperMissing; }
      @Override public int getTemperature() { return temperature; }
      @Override public int printString(GcRect r, int len, char[] s, int start, int[] w, int[] e, int x) {
         strings++;
         return 0;
      }
      @Override public int printBitmap(int x, int y, int w, int h, char[] dots) {
         bitmaps++;
         return 0;
      }
      @Override public int flushBuffer() {
         try {
            gate.await(5, TimeUnit.SECONDS);
         } catch (InterruptedException ignored) {
         }
         flushes++;
         return 0;
      }
   }

   final GCAndroidPrint printer = new GCAndroidPrint();
   final FakeDriver driver = new FakeDriver();
   final List<Integer> messages = new ArrayList<>();

   @After public void free() {
      // Opening the latch first lets a worker still waiting in flushBuffer finish before GcPRNFree
      // runs.
      driver.gate.countDown();
      printer.GcPRNFree();
   }

   private void start() {
      printer.driver = driver;
      // The handler runs on the main looper, so messages are only recorded when the test idles
      // that looper.
      printer.GcSetMsgHandler(new Handler(Looper.getMainLooper()) {
         @Override public void handleMessage(Message m) {
            messages.add(m.what);
         }
      });
      printer.GcPRNInit();
   }

   /** Queued as the activities queue a ticket. */
   private void queueTicket() {
      printer.GcPrintBitmap(Bitmap.createBitmap(300, 90, Bitmap.Config.ARGB_8888), 2, false);
      printer.GcDrawFormatText("\r".toCharArray(), null);
      printer.GcDrawText(null, 0, "CLAMP TICKET".toCharArray(), 1, null, 0);
      printer.GcDrawText("Vehicle No. :".toCharArray(), 0, null, 0, "UAA 123B".toCharArray(), 1);
      printer.GcPrintText(true);
   }

   private void awaitIdle() throws InterruptedException {
      // Polls every 10 ms for at most 500 rounds, about 5 s, then idles the main looper so that
      // messages the worker posted reach the handler.
      for (int i = 0; i < 500 && printer.GcGetPrnStatus() != 0; i++) {
         Thread.sleep(10);
      }
      assertEquals(0, printer.GcGetPrnStatus());
      Shadows.shadowOf(Looper.getMainLooper()).idle();
   }

   @Test public void ticketIsPrintedByTheWorkerThenIdle() throws Exception {
      start();
      queueTicket();
      // The latch is still closed, so the worker is held in flushBuffer and the status stays
      // nonzero.
      assertNotEquals(0, printer.GcGetPrnStatus());
      driver.gate.countDown();
      awaitIdle();
      // The three strings are the title and the label and plate of the next line; no messages
      // means that paper and temperature raised nothing.
      assertEquals(1, driver.bitmaps);
      assertEquals(3, driver.strings); // the blank "\r" line prints nothing
      assertEquals(1, driver.flushes);
      assertEquals(0, messages.size());
   }

   @Test public void layoutPlacesWrapsAndCuts() {
      // Off the device each char is 12 dots; with three columns each has 128 of the 384 dots.
      char[] abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
      // CD, centred in column 1, starts at 128 + (128 - 24) / 2 = 180. The alphabet, right-aligned
      // in column 2, fits 10 chars (120 dots) at 256 + 8 = 264, wraps once for chars 10 to 19, and
      // the rest is dropped.
      int[][] p = printer.layoutLine(new char[][]{"AB".toCharArray(), "CD".toCharArray(), abc}, new int[]{1, 1, 2});
      assertEquals(4, p.length); // "UVWXYZ" is cut
      assertArrayEquals(new int[]{0, 0, 0, 2, 0}, p[0]); // {row, column, start, count, x}
      assertArrayEquals(new int[]{0, 1, 0, 2, 180}, p[1]);
      assertArrayEquals(new int[]{0, 2, 0, 10, 264}, p[2]);
      assertArrayEquals(new int[]{1, 2, 10, 10, 264}, p[3]);

      p = printer.layoutLine(new char[][]{null, null, abc}, new int[]{0, 0, 0});
      assertArrayEquals(new int[]{0, 2, 0, 26, 72}, p[0]); // alone: 384 - 312

      // The label takes 6 chars, or 72 dots, plus one 12-dot space, leaving 384 - 84 = 300 dots,
      // so 25 chars fit at x 84 and the last one goes to row 1.
      p = printer.layoutLine(new char[][]{"Name :".toCharArray(), null, abc}, new int[]{0, 0, 0});
      assertEquals(3, p.length);
      assertArrayEquals(new int[]{0, 2, 0, 25, 84}, p[1]); // after the label and a space
      assertArrayEquals(new int[]{1, 2, 25, 1, 84}, p[2]);
   }

   @Test public void noPaperSendsOneTooHotSendsTwoAndNothingPrints() throws Exception {
      start();
      // With paper reported missing, the worker sends message 1 and prints nothing; then, with
      // paper present and temperature 90, it sends 2.
      driver.paperMissing = 1;
      queueTicket();
      awaitIdle();
      driver.paperMissing = 0;
      driver.temperature = 90;
      queueTicket();
      awaitIdle();
      assertEquals(Arrays.asList(1, 2), messages);
      // Neither refused ticket reached the driver at all.
      assertEquals(0, driver.bitmaps + driver.strings + driver.flushes);
   }
}
