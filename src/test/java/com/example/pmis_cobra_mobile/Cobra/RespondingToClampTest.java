/*
 * Tests the responding screen that home opens for the waiting clamp request. The cases cover
 * clamping with a tool, aborting with a reason, the message each slider shows when a choice is
 * missing, a request changed on the server by another caller, the navigate button and the
 * no-connection dialog. Results are read from the server's transaction 101, from fields the screen
 * fills and from the activity it starts next. Each test builds the screen fresh from the intent
 * home started, and most hand it a map through open.
 */
package com.example.pmis_cobra_mobile.Cobra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.example.pmis_cobra_mobile.AppTestBase;
import com.example.pmis_cobra_mobile.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;

import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Respond to the clamp request that home opens, abort it, watch it, no connection. */
@RunWith(RobolectricTestRunner.class)
public class RespondingToClampTest extends AppTestBase {

    Intent fromHome;
    RespondingToClamp responding;

    @Before
    public void openTheRequestFromHome() {
        CobraHome home = Robolectric.buildActivity(CobraHome.class, signIn("jokello", "clamp2026")).setup().get();
        waitFor(home::isFinishing);
        // The intent home started for the waiting request is kept so each test can open the screen
        // fresh from it.
        fromHome = shadowOf(home).getNextStartedActivity();
    }

    /** Opens the screen and hands it a map, as Play services would. */
    private void open() {
        responding = Robolectric.buildActivity(RespondingToClamp.class, fromHome).setup().get();
        // The map is backed by a proxy whose every method returns null, so onMapReady receives a
        // map without Play services.
        responding.onMapReady(new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IGoogleMapDelegate.class}, (proxy, method, args) -> null)));
    }

    private Dialog waitForDialog(int button) {
        // Polls until the newest dialog holds the given button, since the button is what tells one
        // dialog from another.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(button) != null);
        return ShadowDialog.getLatestDialog();
    }

    private void assertGoesHome(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        // Pressing the button must start home and finish this screen.
        assertEquals(CobraHome.class.getName(), shadowOf(responding).getNextStartedActivity().getComponent().getClassName());
        assertTrue(responding.isFinishing());
    }

    @Test
    public void withAToolTheSliderClampsPrintsTheFeesAndGoesHome() {
        open();
        pick(responding.findViewById(R.id.materialSpinner), 0);
        pick(responding.findViewById(R.id.materialSpinnerTool), 3);
        slide(responding.findViewById(R.id.slideToClamp));
        Dialog success = waitForDialog(R.id.clampOkay);

        // Tool position 3 is stored as clamp_tool_id 4, and the transaction moves to status 3.
        assertEquals("3", server.transaction("101").get("status_id").getAsString());
        assertEquals("4", server.transaction("101").get("clamp_tool_id").getAsString());
        // The balances come back from the server and are kept as formatted strings.
        assertEquals("15,000 shs", responding.outStandingBalance);
        assertEquals("55,000 shs", responding.totalDue);
        // The ticket is printed before OK is pressed.
        waitForTicket();
        assertGoesHome(success, R.id.clampOkay);
    }

    @Test
    public void withoutAToolTheSliderAsksForOne() {
        open();
        slide(responding.findViewById(R.id.slideToClamp));
        assertEquals("Please select clamp tool", snackbar(responding));
        // Without a tool nothing is sent, and the transaction keeps status 2.
        assertEquals("2", server.transaction("101").get("status_id").getAsString());
    }

    @Test
    public void withAReasonTheSliderAbortsAndGoesHome() {
        open();
        responding.findViewById(R.id.chip_abort_clamp).performClick();
        // The abort chip reveals the abort controls.
        assertTrue(shown(responding.findViewById(R.id.aborting_layout)));
        pick(responding.findViewById(R.id.materialSpinnerAbortReason), 2);
        slide(responding.findViewById(R.id.slideToAbortClamp));
        Dialog aborted = waitForDialog(R.id.clampAbortConfirmOkay);

        // Reason position 2 is stored as reason_id 3, and the transaction moves to status 4.
        assertEquals("4", server.transaction("101").get("status_id").getAsString());
        assertEquals("3", server.transaction("101").get("abort_reason_id").getAsString());
        assertGoesHome(aborted, R.id.clampAbortConfirmOkay);
    }

    @Test
    public void withoutAReasonTheSliderOnlyAsksForOne() {
        open();
        slide(responding.findViewById(R.id.slideToAbortClamp));
        assertEquals("Select reason for aborting clamp", snackbar(responding));
        assertEquals("2", server.transaction("101").get("status_id").getAsString());
        // No abort confirmation dialog was ever shown.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog.findViewById(R.id.clampAbortConfirmOkay) != null));
    }

    @Test
    public void aRequestChangedByAnotherHandIsNoLongerAvailable() throws Exception {
        open();
        // Aborts transaction 101 through the API directly, outside the screen.
        postToServer("clamping/abort_clamp_process_by_cobra.php",
                "{\"clamped_by_id\":\"1\",\"clamp_transaction_id\":\"101\",\"reason_id\":\"1\",\"location_id\":\"1\"}");
        // Moves the main looper's clock ahead by two seconds, which runs any work posted with a
        // delay up to then, before the test waits for the aborted dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertGoesHome(waitForDialog(R.id.clampAbortOkay), R.id.clampAbortOkay);
    }

    @Test
    public void theNavigateButtonAsksForNavigationToTheStoredPoint() {
        // The expected URI, including its space after q=, has to match the started intent's data
        // exactly.
        Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q= 0.31365,32.58118&mode=d"))
                .setPackage("com.google.android.apps.maps");
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new android.content.pm.ActivityInfo();
        maps.activityInfo.packageName = "com.google.android.apps.maps";
        maps.activityInfo.name = "Navigation";
        // Registering an activity for this intent makes the package manager resolve it, so a query
        // for it finds an app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(navigation, maps);
        open();
        responding.findViewById(R.id.getNavigation).performClick();
        Intent started = shadowOf(responding).getNextStartedActivity();
        assertEquals(navigation.getData(), started.getData());
    }

    @Test
    public void noConnectionShowsTheDialogWhoseCancelGoesHome() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication()
                .getSystemService(ConnectivityManager.class);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Both Wi-Fi and mobile are marked disconnected, so the screen opens with its
            // no-connection dialog.
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        responding = Robolectric.buildActivity(RespondingToClamp.class, fromHome).setup().get();
        AlertDialog noConnection = (AlertDialog) ShadowDialog.getLatestDialog();
        noConnection.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click's work: the positive button opens Wi-Fi settings and the negative
        // one starts home.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(responding).getNextStartedActivity().getAction());
        noConnection.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CobraHome.class.getName(), shadowOf(responding).getNextStartedActivity().getComponent().getClassName());
    }
}
