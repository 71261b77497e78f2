/*
 * Plain record for one print item, tied to its printer.
 */
package com.evsavex.gcprinter;

class PrintTask {
   final GCAndroidPrint printer;
   Object obj;
   int type;
   int width;
   int height;
   int status;
   int length;

   PrintTask(GCAndroidPrint printer) {
      this.printer = printer;
   }
}
