/*
 * Fills in the wrong-parking report as a user would, typing a plate, taking a photo and picking
 * from the spinners, then slides to send it. The tests check a saved report, a refused one, the
 * message for each missing field and a denied camera permission. Results are read from the
 * server's records and from the dialogs and snackbars on screen.
 */
package com.example.pmis_cobra_mobile.Cobra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.AutoCompleteTextView;

import com.example.pmis_cobra_mobile.AppTestBase;
import com.example.pmis_cobra_mobile.R;
import com.google.gson.JsonObject;
import com.karumi.dexter.DexterActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Report and clamp a wrongly parked vehicle, with its photo, and print its ticket. */
@RunWith(RobolectricTestRunner.class)
public class ReportWrongParkingTest extends AppTestBase {

    ReportWrongParking report;

    @Before
    public void openReport() {
        // Each test signs in first, so the report screen opens for a signed-in user.
        signIn("jokello", "clamp2026");
        report = Robolectric.buildActivity(ReportWrongParking.class).setup().get();
    }

    /** Types the plate, takes the photo through the camera and picks location, tool (unless -1) and reason. */
    private void fillIn(int tool) {
        AutoCompleteTextView plate = report.findViewById(R.id.numberPlateStartSession);
        plate.setText("UAZ");
        // Suggestions come from the server, so the test waits until the one matching plate is
        // offered and then types the full plate.
        waitFor(() -> plate.getAdapter() != null && plate.getAdapter().getCount() == 1);
        assertEquals("UAZ 987F", plate.getAdapter().getItem(0));
        plate.setText("UAZ 987F");

        report.findViewById(R.id.takePicture).performClick();
        Intent camera = shadowOf(report).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent carries the Uri the photo is to be written to; the test registers an
        // 800 x 600 PNG at that Uri and returns RESULT_OK, as a camera app would.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(report.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(report).receiveResult(camera, Activity.RESULT_OK, null);
        // An 800 x 600 ARGB_8888 bitmap takes 1,920,000 bytes, so staying within 345600 shows that
        // the photo was reduced before use.
        assertTrue(report.imageBitmapCompressed.getByteCount() <= 345600);

        pick(report.findViewById(R.id.materialSpinnerWrong), 0);
        // A tool of -1 skips the tool spinner and leaves that field empty.
        if (tool >= 0) {
            pick(report.findViewById(R.id.materialSpinnerToolRC), tool);
        }
        pick(report.findViewById(R.id.materialSpinnerClampReasons), 1);
    }

    @Test
    public void aReportIsAcceptedWithTheSuccessDialogAndATicket() {
        fillIn(0);
        slide(report.findViewById(R.id.slideToReportClamp));
        // The success dialog is recognised by its OK button, and the ticket is then awaited
        // through the printer's log.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.reportOkay) != null);
        waitForTicket();

        // Record 106 is the one the server created for this report: its status is 3, tool position
        // 0 is stored as tool id 1, and the photo arrives as a base64 PNG data URI.
        JsonObject clamp = server.transaction("106");
        assertEquals("3", clamp.get("status_id").getAsString());
        assertEquals("1", clamp.get("clamp_tool_id").getAsString());
        assertTrue(clamp.get("vehicle_photo").getAsString().startsWith("data:image/PNG;base64,"));

        // OK clears the form: the next report needs its own clamp tool
        ShadowDialog.getLatestDialog().findViewById(R.id.reportOkay).performClick();
        // Once OK has cleared the form, a second report without a tool is stopped before it is
        // sent.
        fillIn(-1);
        slide(report.findViewById(R.id.slideToReportClamp));
        assertEquals("Please select clamp tool", snackbar(report));
    }

    @Test
    public void aRefusedReportShowsTheErrorDialog() {
        // According to the server's data, the tool at position 1 is already on another vehicle, so
        // the error dialog opens and the server's reason appears in a snackbar.
        fillIn(1);
        slide(report.findViewById(R.id.slideToReportClamp));
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.failOkay) != null);
        waitForSnackbar(report, "Clamp tool CL-0102 is already on vehicle UAX 456B");
    }

    @Test
    public void eachMissingFieldGivesItsMessage() {
        // Sliding on an empty form reports the plate first; with a plate typed but the camera
        // cancelled, the missing photo is reported next.
        slide(report.findViewById(R.id.slideToReportClamp));
        assertEquals("Please type/choose number plate ", snackbar(report));
        ((AutoCompleteTextView) report.findViewById(R.id.numberPlateStartSession)).setText("UAZ987F");
        report.findViewById(R.id.takePicture).performClick();
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        slide(report.findViewById(R.id.slideToReportClamp));
        assertEquals("Please take vehicle picture", snackbar(report));
    }

    @Test
    public void theCameraStaysClosedWhenItsPermissionIsDenied() {
        // Camera permission is denied before the screen opens, so opening it starts the permission
        // activity.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ReportWrongParking denied = Robolectric.buildActivity(ReportWrongParking.class).setup().get();
        // The host's permission screen: the cobra allows storage and denies the camera.
        DexterActivity permissionScreen = Robolectric.buildActivity(DexterActivity.class, shadowOf(denied).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(permissionScreen).getLastRequestedPermission();
        // Every requested permission is granted except the camera, answered in the order the
        // request listed them.
        int[] results = new int[asked.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            boolean camera = asked.requestedPermissions[i].equals(Manifest.permission.CAMERA);
            results[i] = camera ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        permissionScreen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        // Idling delivers the permission answer; the queue of started activities is then cleared
        // so the later check sees only what the button click starts.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(denied).clearNextStartedActivities();

        denied.findViewById(R.id.takePicture).performClick();
        // With the camera denied, the click starts no activity.
        assertNull(shadowOf(denied).getNextStartedActivity());
    }
}
