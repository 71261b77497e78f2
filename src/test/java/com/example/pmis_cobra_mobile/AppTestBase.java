package com.example.pmis_cobra_mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.pmis_cobra_mobile.Cobra.CobraLogin;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import pmisapi.PmisApiServer;

/**
 * Each test gets a fresh PMIS API replacement (stubs/), reached as the app's HTTP proxy, and
 * drives the app through its own screens.
 */
public abstract class AppTestBase {

    protected PmisApiServer server;

    @Before
    public void startServer() throws IOException {
        server = PmisApiServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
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
}
