package com.example.pmis_cobra_mobile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.pmis_cobra_mobile.Cobra.CobraLogin;
import com.ncorti.slidetoact.SlideToActView;
import com.tiper.MaterialSpinner;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.function.BooleanSupplier;
import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import pmisapi.PmisApiServer;

/**
 * Each test gets a fresh PMIS API replacement (stubs/), reached as the app's HTTPS proxy, and
 * drives the app through its own screens.
 */
public abstract class AppTestBase {

    protected PmisApiServer server;

    @Before
    public void startServer() throws IOException, GeneralSecurityException {
        // The host's permission screen: the cobra allows what the app asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = PmisApiServer.start(0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        HttpsURLConnection.setDefaultSSLSocketFactory(PmisApiServer.clientContext().getSocketFactory());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, where Volley delivers answers, until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs in from the launcher and returns the intent it starts next (home). */
    protected static Intent signIn(String username, String password) {
        CobraLogin login = Robolectric.buildActivity(CobraLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.loginUsername)).setText(username);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        waitFor(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    /** The text of the Snackbar shown last, or null. */
    protected static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return lastSnackbarText(activity.getWindow().getDecorView());
    }

    private static String lastSnackbarText(View view) {
        String found = view.getId() == com.google.android.material.R.id.snackbar_text ? ((TextView) view).getText().toString() : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String inChild = lastSnackbarText(((ViewGroup) view).getChildAt(i));
                found = inChild != null ? inChild : found;
            }
        }
        return found;
    }

    protected static void waitForSnackbar(Activity activity, String message) {
        waitFor(() -> message.equals(snackbar(activity)));
    }

    protected static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** Opens the spinner's list and taps the item at position, as the cobra does. */
    protected static void pick(MaterialSpinner spinner, int position) {
        spinner.performClick();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        list.getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The slider's swipe, done. */
    protected static void slide(SlideToActView slider) {
        slider.getOnSlideCompleteListener().onSlideComplete(slider);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A call to the PMIS API from another hand than this app's. */
    protected void postToServer(String route, String json) throws IOException {
        HttpURLConnection call = (HttpURLConnection) new URL("https://api.example/PMIS-API/api/" + route).openConnection();
        call.setDoOutput(true);
        call.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        if (call.getResponseCode() != 200) {
            throw new IOException("HTTP " + call.getResponseCode());
        }
        call.getInputStream().close();
    }

    /** Waits until the printer's worker has printed a ticket and gone idle. */
    protected static void waitForTicket() {
        waitFor(() -> ShadowLog.getLogsForTag("GCAndroidPrint").stream().anyMatch(log -> log.msg.equals("[PRN]done")));
    }
}
