/*
 * Runs the printer's processing loop: it clears the print rectangle, marks the printer running,
 * then handles job or pending counts, waits when both are idle, and runs a job or pending work
 * until stopped. On exit it drops the current job and data, releases resources and clears every
 * buffer.
 */
package com.evsavex.gcprinter;

class PrintThread extends Thread {
   final GCAndroidPrint printer;

   PrintThread(GCAndroidPrint printer) {
      this.printer = printer;
   }

   @Override
   public void run() {
      GCAndroidPrint.log("[PRN]start");
      this.printer.printRect.bottom = 0;
      this.printer.printRect.y = 0;
      this.printer.printRect.right = 0;
      this.printer.printRect.font_h = 0;
      this.printer.running = true;

      while(this.printer.running && !this.printer.stopRequested) {
         if (this.printer.jobCount > 0) {
            this.printer.processCount(this.printer.jobCount);
         } else if (this.printer.pendingCount <= 0) {
            this.printer.GcPrintWait();
            // If work arrived during the wait, the loop starts over; otherwise it falls through,
            // finds nothing to run and loops again.
            if (this.printer.jobCount > 0 || this.printer.pendingCount > 0) {
               continue;
            }
         } else if (this.printer.pendingCount > 1) {
            this.printer.processCount(this.printer.pendingCount);
         }

         if (this.printer.stopRequested) {
            break;
         }

         if (this.printer.jobCount > 0) {
            if (this.printer.pendingCount > 0) {
               // The pending count drops by the job count but never below 1, e.g. 5 pending and 2
               // jobs leave 3, while 2 pending and 3 jobs leave 1.
               if (this.printer.pendingCount > this.printer.jobCount) {
                  this.printer.pendingCount -= this.printer.jobCount;
               } else {
                  this.printer.pendingCount = 1;
               }
            }

            this.printer.jobCount = 0;
            this.printer.runJob();
         } else if (this.printer.pendingCount > 0) {
            this.printer.pendingCount = 0;
            this.printer.runPending();
         }
      }

      GCAndroidPrint.log("[PRN]end");
      this.printer.currentJob = null;
      this.printer.currentData = null;
      this.printer.releaseResources();
      // Each slot is cleared before the array itself is dropped.
      if (this.printer.buffers != null) {
         int count = this.printer.buffers.length;

         for(int i = 0; i < count; ++i) {
            this.printer.buffers[i] = null;
         }

         this.printer.buffers = null;
      }

   }
}
