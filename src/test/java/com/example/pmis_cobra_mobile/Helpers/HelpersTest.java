/*
 * Checks three helpers that the app relies on. ImageResizer shrinks a bitmap to a byte budget,
 * DecodeJWT reads the user id out of a token, and SelectedClampEvent writes two LatLng points as
 * text.
 */
package com.example.pmis_cobra_mobile.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.example.pmis_cobra_mobile.EventBus.SelectedClampEvent;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the photo, the sign-in token and the map points rest on. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void aPhotoIsReducedToTheTargetKeepingItsShapeAndASmallOneIsKept() {
        Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        // At 4 bytes per pixel the photo takes 1600*1200*4 = 7,680,000 bytes. The budget of
        // 345,600 bytes is 86,400 pixels, about 339 by 254 at 4:3. The result may fall at most 5%
        // short of the budget.
        Bitmap reduced = ImageResizer.reduceBitmapSize(photo, 345600);
        assertTrue(reduced.getByteCount() <= 345600);
        assertTrue(reduced.getByteCount() > 345600 * 0.95);
        assertEquals(4.0 / 3, (double) reduced.getWidth() / reduced.getHeight(), 0.01);

        Bitmap small = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // At 200*100*4 = 80,000 bytes this bitmap is already under the budget, so the same object
        // must come back.
        assertSame(small, ImageResizer.reduceBitmapSize(small, 345600));
    }

    @Test
    public void theUserIdComesFromTheTokensPayloadInBase64url() throws Exception {
        // The payload {"data":{"user_id":"7"},"n":">>>"} holds a '-' that plain base64 can't read.
        String payload = "eyJkYXRhIjp7InVzZXJfaWQiOiI3In0sIm4iOiI-Pj4ifQ";
        // The header and the signature part are arbitrary here. The test asserts only the user id
        // taken from the middle part.
        assertEquals("7", DecodeJWT.decoded("eyJhbGciOiJIUzI1NiJ9." + payload + ".c2ln"));
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void aTokenWithoutPayloadIsRefused() throws Exception {
        // A string with no dot has no second part, so reading the payload must end in this
        // exception.
        DecodeJWT.decoded("header-only");
    }

    @Test
    public void mapPointsAreWrittenAsLatCommaLng() {
        SelectedClampEvent event = new SelectedClampEvent(new LatLng(-1.28, 36.82), new LatLng(0.3, 32.5));
        // The sign and the digits are kept exactly as given, with no rounding or padding.
        assertEquals("-1.28,36.82", event.getCobraLocString());
        assertEquals("0.3,32.5", event.getClampLocString());
    }
}
