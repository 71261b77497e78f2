/*
 * Checks the driver class away from the printer hardware: each call returns its fallback value
 * instead of reaching a device, and the print mode value is split into a mode and a speed.
 */
package com.evsavex.drv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Off the printer's device every driver call falls back, and the print mode keeps its nibbles. */
@RunWith(RobolectricTestRunner.class)
public class printTest {

    @Test
    public void offTheDeviceTheDriverFallsBack() {
        print driver = new print();
        // isEvsavexDev is false here, so every call below takes the off-device path.
        assertFalse(print.isEvsavexDev);
        assertEquals(0, driver.open());
        assertEquals(-1, driver.setPower(1));
        assertNull(driver.getDeviceId());
        assertEquals(0, driver.printString(new print.GcRect(), 3, "abc".toCharArray(), 0, new int[]{3}, new int[1], 0));
        assertEquals(0, driver.getMissPaperStatus());
    }

    @Test
    public void thePrintModeKeepsSpeedApartFromMode() {
        print driver = new print();
        // With 0x23, the low nibble 3 comes back as the mode, and the high nibble 2 makes
        // isNormalSpeed false.
        driver.setPrintMode(0x23);
        assertEquals(3, driver.getPrintMode());
        assertFalse(driver.isNormalSpeed());
    }
}
