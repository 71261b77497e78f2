/*
 * Walks through the sign-in screen against the local API server. A good sign-in stores the user,
 * the clamp tools and the two reason lists in their sessions and opens home, while a bad password
 * leaves the screen open with the server's message. Home forwards straight to a waiting clamp
 * request, and logging out clears the sessions.
 */
package com.example.pmis_cobra_mobile.Cobra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.pmis_cobra_mobile.AppTestBase;
import com.example.pmis_cobra_mobile.Common.SessionManager;
import com.example.pmis_cobra_mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign in, home, the waiting clamp request, log out. */
@RunWith(RobolectricTestRunner.class)
public class CobraLoginTest extends AppTestBase {

    @Test
    public void signInFillsTheSessionsAndHomeListsTheLocations() {
        Intent home = signIn("jokello", "clamp2026");
        assertEquals(CobraHome.class.getName(), home.getComponent().getClassName());
        android.content.Context context = RuntimeEnvironment.getApplication();
        assertEquals("1", new SessionManager(context, "userLoginSession").getUserDetailsFromSession().get("id"));
        // The server's four clamp tools are kept in the clampTool session.
        assertEquals(4, new SessionManager(context, "clampTool").getClampToolDetailsFromSession().size());
        assertTrue(new SessionManager(context, "abortReason").checkAbortReasonStatus());
        assertTrue(new SessionManager(context, "clampVehicleReason").checkVehicleClamReasonStatus());

        CobraHome cobraHome = Robolectric.buildActivity(CobraHome.class, home).create().get();
        RecyclerView locations = cobraHome.findViewById(R.id.assignedLocationsList);
        assertEquals(3, locations.getAdapter().getItemCount());
        // Robolectric does not lay out views by itself; measuring and laying out the list makes
        // the adapter bind its first row so its text can be read.
        locations.measure(0, 0);
        locations.layout(0, 0, 480, 1600);
        assertEquals("Post Office Parking", ((TextView) locations.getChildAt(0).findViewById(R.id.locationName)).getText().toString());
        // The header shows the full name from the signed-in user's record.
        assertEquals("John Okello", ((TextView) cobraHome.findViewById(R.id.homeFullName)).getText().toString());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        CobraLogin login = Robolectric.buildActivity(CobraLogin.class).setup().get();
        ((TextView) login.findViewById(R.id.loginUsername)).setText("jokello");
        ((TextView) login.findViewById(R.id.loginPassword)).setText("wrong");
        login.findViewById(R.id.loginButton).performClick();
        // The message text comes from the server, so the snackbar appears only after the answer
        // comes back through the main looper, which waitForSnackbar keeps running.
        waitForSnackbar(login, "Wrong username or password");
        // A refused sign-in leaves the screen open and stores no login.
        assertFalse(login.isFinishing());
        assertFalse(new SessionManager(login, "userLoginSession").checkLoginStatus());
    }

    @Test
    public void homePicksUpTheWaitingRequestAndOpensIt() {
        CobraHome cobraHome = Robolectric.buildActivity(CobraHome.class, signIn("jokello", "clamp2026")).setup().get();
        // With a clamp request waiting on the server, home finishes itself and starts the
        // responding screen for that request.
        waitFor(cobraHome::isFinishing);
        Intent next = shadowOf(cobraHome).getNextStartedActivity();
        assertEquals(RespondingToClamp.class.getName(), next.getComponent().getClassName());

        RespondingToClamp responding = Robolectric.buildActivity(RespondingToClamp.class, next).setup().get();
        assertEquals("UBA 123X", ((TextView) responding.findViewById(R.id.clamp_vehicle_plate)).getText().toString());
        // The request's transaction id, 101, is kept in the clampResponse session.
        assertEquals("101", new SessionManager(responding, "clampResponse").getClampLocationFromSession().get("clampTranId"));
    }

    @Test
    public void signedInAlreadyGoesHomeAndLogOutReturnsToSignIn() {
        signIn("jokello", "clamp2026");
        // A stored login makes the launcher go straight to home.
        CobraLogin again = Robolectric.buildActivity(CobraLogin.class).setup().get();
        assertEquals(CobraHome.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        CobraHome cobraHome = Robolectric.buildActivity(CobraHome.class).create().get();
        // Logging out returns to sign-in and empties both the login session and the location
        // session.
        cobraHome.findViewById(R.id.logout).performClick();
        assertEquals(CobraLogin.class.getName(), shadowOf(cobraHome).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new SessionManager(cobraHome, "userLoginSession").checkLoginStatus());
        assertNull(new SessionManager(cobraHome, "userLocationSession").getLocationDetailsFromSession());
    }
}
