package com.evsavex.gcprinter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.evsavex.drv.print;
import com.evsavex.drv.print.GcRect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Prints tickets on the built-in thermal printer. The caller's thread queues tasks (a bitmap, a
 * line of up to three columns, a paper feed) and GcPrintText hands them over as one job; a
 * PrintThread checks the printer, prints the job through the driver and flushes it.
 *
 * jobCount and pendingCount belong to the worker thread (GcPrintWait and PrintThread set them):
 * jobCount is the number of jobs counted by the last wait and not yet checked, pendingCount the
 * number of counted jobs whose end (the flush) is still owed. The task and job lists and
 * currentJob are guarded by this.
 */
public class GCAndroidPrint {
   private static final String TAG = "GCAndroidPrint";
   private static final int LINE_WIDTH = 384;     // dots across the head
   private static final int FONT_H = 24;          // line height of the 24-dot font
   private static final int CHAR_W = 12;          // char width when the driver gives none
   private static final int MAX_TEMPERATURE = 65; // above this the head is too hot to print
   private static final int FEED_LINES = 4;       // feedLine8 calls after a ticket, past the tear bar
   private static final int MSG_NO_PAPER = 1;
   private static final int MSG_TOO_HOT = 2;
   private static final int TYPE_BITMAP = 1;
   private static final int TYPE_TEXT = 2;
   private static final int TYPE_FEED = 3;
   private static final int DOTS = 0;             // slot in buffers of the bitmap dot data

   print driver = new print();
   final GcRect printRect = new GcRect();
   volatile boolean running;
   volatile boolean stopRequested;
   int jobCount;
   int pendingCount;
   /** Jobs checked and taken by the worker; null when nothing is printing. */
   volatile ArrayList<PrintTask[]> currentJob;
   /** The chars last handed to the driver. */
   char[] currentData;
   char[][] buffers;

   private final ArrayList<PrintTask> tasks = new ArrayList<>(); // queued, not yet a job
   private final ArrayList<PrintTask[]> jobs = new ArrayList<>(); // handed over, not yet taken
   private PrintThread thread;
   private volatile Handler msgHandler;
   private volatile int languageType;
   private volatile int fontType;
   private volatile int barcodeType;

   public GCAndroidPrint() {
   }

   /** Opens the driver and starts the worker; does nothing while a worker is running. */
   public synchronized void GcPRNInit() {
      if (thread != null) {
         return;
      }
      log("[PRN]open " + driver.open());
      stopRequested = false;
      buffers = new char[1][];
      thread = new PrintThread(this);
      thread.setDaemon(true);
      thread.start();
   }

   /** Stops the worker (waiting for it briefly) and closes the driver. Unprinted jobs are dropped. */
   public void GcPRNFree() {
      PrintThread t;
      synchronized (this) {
         t = thread;
         thread = null;
         stopRequested = true;
         notifyAll();
      }
      if (t != null) {
         try {
            t.join(1000);
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
         }
      }
      driver.close();
   }

   /** The handler gets what=1 when the paper is out and what=2 when the printer is too hot. */
   public void GcSetMsgHandler(Handler handler) {
      msgHandler = handler;
   }

   /** fontType is the type asked of print.getCharWidth; both are logged with each job. */
   public void GcSeLanguageType(int language, int fontType) {
      this.languageType = language;
      this.fontType = fontType;
   }

   public void GcSetBarcodeType(int type) {
      this.barcodeType = type;
   }

   /**
    * Queues a bitmap brought to the 384-dot head by BitmapUtil.scaleToWidth: a narrower one is
    * placed at x, a wider one scaled down. feedAfter feeds 8 dot lines after it.
    */
   public void GcPrintBitmap(Bitmap bitmap, int x, boolean feedAfter) {
      Bitmap scaled = bitmap == null ? null : BitmapUtil.scaleToWidth(bitmap, x);
      if (scaled == null) {
         return;
      }
      PrintTask t = new PrintTask(this);
      t.type = TYPE_BITMAP;
      t.obj = scaled;
      t.width = scaled.getWidth();
      t.height = scaled.getHeight();
      synchronized (this) {
         tasks.add(t);
         if (feedAfter) {
            tasks.add(feedTask(1));
         }
      }
   }

   /**
    * Queues text on the left and value after it, each on as many lines as needed. CR, LF or CR LF
    * ends a line, so "\r" alone prints one blank line.
    */
   public void GcDrawFormatText(char[] text, char[] value) {
      GcDrawText(text, 0, null, 0, value, 0);
   }

   /**
    * Queues one line of up to three columns. Each int is the most lines its column may take (0: as
    * many as needed); a null column is empty. See layoutLine.
    */
   public void GcDrawText(char[] left, int leftLines, char[] centre, int centreLines, char[] right,
         int rightLines) {
      PrintTask t = new PrintTask(this);
      t.type = TYPE_TEXT;
      char[][] cols = {left == null ? null : left.clone(), centre == null ? null : centre.clone(),
            right == null ? null : right.clone()};
      t.obj = new Object[]{cols, new int[]{leftLines, centreLines, rightLines}};
      synchronized (this) {
         tasks.add(t);
      }
   }

   /** Hands every queued task to the worker as one job; feedAfter feeds the paper out after it. */
   public synchronized void GcPrintText(boolean feedAfter) {
      if (tasks.isEmpty()) {
         return;
      }
      if (thread == null) {
         log("[PRN]not started, job dropped");
         tasks.clear();
         return;
      }
      if (feedAfter) {
         tasks.add(feedTask(FEED_LINES));
      }
      jobs.add(tasks.toArray(new PrintTask[0]));
      tasks.clear();
      notifyAll();
   }

   /** Non-zero while a job is waiting or printing, 0 when idle. */
   public synchronized int GcGetPrnStatus() {
      return jobs.size() + (currentJob != null ? 1 : 0);
   }

   /** Worker: sleeps until a job is handed over or a stop is asked, then counts the waiting jobs. */
   synchronized void GcPrintWait() {
      if (jobs.isEmpty() && !stopRequested) {
         try {
            wait();
         } catch (InterruptedException e) {
            stopRequested = true;
         }
      }
      if (!stopRequested && !jobs.isEmpty()) {
         jobCount = jobs.size();
         pendingCount = jobCount;
      }
   }

   /**
    * Worker: checks the printer before count jobs print. With paper and a cool head, the first
    * count waiting jobs join currentJob; otherwise the handler is told (1: no paper, 2: too hot) and
    * those jobs are dropped unprinted.
    */
   void processCount(int count) {
      int fault = 0;
      if (driver.getMissPaperStatus() > 0) {
         fault = MSG_NO_PAPER;
      } else if (driver.getTemperature() > MAX_TEMPERATURE) {
         fault = MSG_TOO_HOT;
      }
      if (fault != 0) {
         log(fault == MSG_NO_PAPER ? "[PRN]no paper" : "[PRN]too hot");
         Handler h = msgHandler;
         if (h != null) {
            h.sendEmptyMessage(fault); // sent before the jobs go, so status 0 comes after it
         }
      }
      synchronized (this) {
         List<PrintTask[]> counted = jobs.subList(0, Math.min(count, jobs.size()));
         if (fault == 0 && !counted.isEmpty()) {
            if (currentJob == null) {
               currentJob = new ArrayList<>();
            }
            currentJob.addAll(counted);
         }
         counted.clear();
      }
   }

   /** Worker: prints the jobs in currentJob, 8 dot lines fed between two jobs. */
   void runJob() {
      ArrayList<PrintTask[]> batch = currentJob;
      if (batch == null) {
         return;
      }
      log("[PRN]print " + batch.size() + " job(s), language " + languageType + ", font " + fontType
            + ", barcode " + barcodeType);
      for (int i = 0; i < batch.size() && !stopRequested; i++) {
         if (i > 0) {
            driver.feedLine8();
         }
         for (PrintTask t : batch.get(i)) {
            if (t.type == TYPE_BITMAP) {
               printBitmapTask(t);
            } else if (t.type == TYPE_TEXT) {
               printTextTask(t);
            } else {
               for (int n = 0; n < t.length; n++) {
                  driver.feedLine8();
               }
            }
         }
      }
   }

   /** Worker: ends the printed jobs: flushes the driver's buffer to the head and goes idle. */
   void runPending() {
      if (currentJob != null) {
         driver.flushBuffer();
         log("[PRN]done");
      }
      printRect.y = 0;
      printRect.bottom = 0;
      currentData = null;
      synchronized (this) {
         currentJob = null;
      }
   }

   /** Worker, on exit: drops unprinted work and clears the counts, unless a newer worker runs. */
   synchronized void releaseResources() {
      if (thread != null && thread != Thread.currentThread()) {
         return;
      }
      tasks.clear();
      jobs.clear();
      currentJob = null;
      jobCount = 0;
      pendingCount = 0;
      running = false;
   }

   static void log(String msg) {
      Log.d(TAG, msg);
   }

   /**
    * Lays out one line: returns {row, column, start, count, x} for each printed piece of a column's
    * text (column 0 left, 1 centre, 2 right). A single column spans the 384 dots; left and right
    * alone put the value just after the label (which takes at most two thirds); otherwise each
    * column has a third. Left text is aligned left, centre centred, right aligned right. Text
    * wider than its column wraps (at a space when the line has one), up to maxLines[column] lines
    * (0: no limit); the rest is cut.
    */
   int[][] layoutLine(char[][] cols, int[] maxLines) {
      int[] from = new int[3];
      int[] to = new int[3];
      int present = 0;
      for (int i = 0; i < 3; i++) {
         from[i] = i * LINE_WIDTH / 3;
         to[i] = (i + 1) * LINE_WIDTH / 3;
         present += cols[i] != null ? 1 : 0;
      }
      boolean labelValue = cols[0] != null && cols[1] == null && cols[2] != null;
      if (present == 1) {
         Arrays.fill(from, 0);
         Arrays.fill(to, LINE_WIDTH);
      } else if (labelValue) {
         to[0] = Math.min(textWidth(cols[0]), LINE_WIDTH * 2 / 3);
         from[2] = to[0] + charWidth(' ');
      }
      ArrayList<int[]> out = new ArrayList<>();
      for (int col = 0; col < 3; col++) {
         if (cols[col] == null) {
            continue;
         }
         List<int[]> lines = wrap(cols[col], to[col] - from[col], maxLines[col]);
         for (int row = 0; row < lines.size(); row++) {
            int[] l = lines.get(row);
            int x = to[col] - l[2];
            if (col == 0 || labelValue) {
               x = from[col];
            } else if (col == 1) {
               x = from[col] + (to[col] - from[col] - l[2]) / 2;
            }
            out.add(new int[]{row, col, l[0], l[1], x});
         }
      }
      return out.toArray(new int[0][]);
   }

   /** Splits text into lines of at most width dots, {start, count, width} each, at most max (0: all). */
   private List<int[]> wrap(char[] text, int width, int max) {
      ArrayList<int[]> lines = new ArrayList<>();
      int n = CharArrayUtil.lengthOfString(text);
      int start = 0;
      int w = 0;
      int i = 0;
      int space = -1; // the last space on the line, where it breaks when it can
      int spaceW = 0;
      while (i < n && (max <= 0 || lines.size() < max)) {
         char c = text[i];
         if (c == '\r' || c == '\n') {
            lines.add(new int[]{start, i - start, w});
            i += c == '\r' && i + 1 < n && text[i + 1] == '\n' ? 2 : 1;
            start = i;
            w = 0;
            space = -1;
         } else if (w + charWidth(c) > width && i > start) {
            boolean atSpace = space > start;
            lines.add(new int[]{start, (atSpace ? space : i) - start, atSpace ? spaceW : w});
            i = atSpace ? space : i;
            while (i < n && text[i] == ' ') {
               i++; // a wrapped line does not start with spaces
            }
            start = i;
            w = 0;
            space = -1;
         } else {
            if (c == ' ') {
               space = i;
               spaceW = w;
            }
            w += charWidth(c);
            i++;
         }
      }
      if (i > start && (max <= 0 || lines.size() < max)) {
         lines.add(new int[]{start, i - start, w});
      }
      return lines;
   }

   /** Width in dots of the widest line of text. */
   private int textWidth(char[] text) {
      int widest = 0;
      for (int[] line : wrap(text, Integer.MAX_VALUE, 0)) {
         widest = Math.max(widest, line[2]);
      }
      return widest;
   }

   private int charWidth(char c) {
      int w = driver.getCharWidth(c, fontType);
      return w > 0 ? w : CHAR_W;
   }

   private void printTextTask(PrintTask t) {
      Object[] o = (Object[]) t.obj;
      char[][] cols = (char[][]) o[0];
      int[][] pieces = layoutLine(cols, (int[]) o[1]);
      int top = printRect.y;
      int rows = 1; // a line with no text still takes a line
      printRect.right = LINE_WIDTH;
      printRect.font_h = FONT_H;
      for (int[] p : pieces) {
         rows = Math.max(rows, p[0] + 1);
         if (p[3] < 1) {
            continue;
         }
         printRect.y = top + p[0] * FONT_H;
         printRect.bottom = printRect.y + FONT_H;
         currentData = cols[p[1]];
         driver.printString(printRect, p[3], cols[p[1]], p[2], new int[]{p[3]}, new int[1], p[4]);
      }
      printRect.y = top + rows * FONT_H;
      printRect.bottom = printRect.y;
   }

   /** Sends the bitmap as rows of (width + 7) / 8 chars, one byte each, high bit first, 1 = black. */
   private void printBitmapTask(PrintTask t) {
      Bitmap bitmap = (Bitmap) t.obj;
      int w = t.width;
      int h = t.height;
      int rowChars = (w + 7) / 8;
      char[] dots = dotBuffer(rowChars * h);
      int[] row = new int[w];
      for (int y = 0; y < h; y++) {
         bitmap.getPixels(row, 0, w, 0, y, w, 1);
         for (int x = 0; x < w; x++) {
            int p = row[x];
            int luma = ((p >> 16) & 255) * 299 + ((p >> 8) & 255) * 587 + (p & 255) * 114;
            if ((p >>> 24) >= 128 && luma < 128000) {
               dots[y * rowChars + x / 8] |= 0x80 >> (x & 7);
            }
         }
      }
      currentData = dots;
      driver.printBitmap(0, printRect.y, w, h, dots);
      printRect.y += h;
      printRect.bottom = printRect.y;
   }

   /** The zeroed dot buffer of at least size chars, kept in buffers between bitmaps. */
   private char[] dotBuffer(int size) {
      char[][] b = buffers;
      if (b == null) {
         return new char[size];
      }
      if (b[DOTS] == null || b[DOTS].length < size) {
         b[DOTS] = new char[size];
      } else {
         Arrays.fill(b[DOTS], 0, size, (char) 0);
      }
      return b[DOTS];
   }

   private PrintTask feedTask(int lines) {
      PrintTask t = new PrintTask(this);
      t.type = TYPE_FEED;
      t.length = lines;
      return t;
   }
}
