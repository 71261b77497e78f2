/*
 * Shows the signed-in cobra's name and assigned locations from the session files, opens reporting,
 * history or logout, and polls the server for a clamp request assigned to this cobra. Polling runs
 * only between onStart and onStop: onStart either jumps to RespondingToClamp when the
 * clampResponse session already reports a response, or starts listenForClampRequest, which reposts
 * itself through handler every delay ms until a request arrives. A found request is written to the
 * clampResponse session before RespondingToClamp opens and this screen finishes.
 */
package com.example.pmis_cobra_mobile.Cobra;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.pmis_cobra_mobile.Common.RequestManager;
import com.example.pmis_cobra_mobile.Common.SessionManager;
import com.example.pmis_cobra_mobile.Helpers.LocationsAdaptor;
import com.example.pmis_cobra_mobile.Helpers.LocationsHelper;
import com.example.pmis_cobra_mobile.R;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cobra's home: assigned locations, the way to report and to history, log out, and the watch
 * for a clamp request assigned to this cobra, which opens RespondingToClamp.
 */
public class CobraHome extends AppCompatActivity {

    /**
     * Bound to the looper of the thread that constructs the activity; it carries the delayed
     * polls.
     */
    Handler handler = new Handler();
    /**
     * The last poll posted to handler, kept so onStop and the next poll can cancel it.
     */
    Runnable runnable;
    int delay = 3000;
    /**
     * True from onStart to onStop; responses that arrive while it is false are dropped and do not
     * repost.
     */
    boolean shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cobra_home);

        SessionManager sessionManager = new SessionManager(this, "userLoginSession");
        HashMap<String, String> userDetails = sessionManager.getUserDetailsFromSession();
        ((TextView) findViewById(R.id.homeFullName)).setText(userDetails.get("fullName"));

        // The location session may hold nothing, so an empty list keeps the adapter non-null.
        ArrayList<LocationsHelper> locations = new SessionManager(this, "userLocationSession").getLocationDetailsFromSession();
        RecyclerView assignedLocationsList = findViewById(R.id.assignedLocationsList);
        assignedLocationsList.setLayoutManager(new LinearLayoutManager(this));
        assignedLocationsList.setAdapter(new LocationsAdaptor(locations != null ? locations : new ArrayList<>()));

        findViewById(R.id.openReport).setOnClickListener(view -> startActivity(new Intent(this, ReportWrongParking.class)));
        findViewById(R.id.openHistory).setOnClickListener(view -> startActivity(new Intent(this, YourHistory.class)));
        findViewById(R.id.logout).setOnClickListener(view -> logout());

        //RespondingToClamp's map needs the location
        Dexter.withContext(this)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                        // Lets the system dialog show instead of a rationale; grant and deny are
                        // not acted on here.
                        token.continuePermissionRequest();
                    }
                })
                .check();
    }

    @Override
    protected void onStart() {
        super.onStart();
        shown = true;
        // A response already in progress skips the poll and reopens its screen.
        if (new SessionManager(this, "clampResponse").clampResponseStatus()) {
            openClampRequest();
        } else {
            listenForClampRequest();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        shown = false;
        // Stops the next poll; a request already sent still answers, but shown is false so it ends
        // there.
        handler.removeCallbacks(runnable);
    }

    //asks for the request assigned to this cobra, again every `delay` ms until one comes
    private void listenForClampRequest() {
        // Drops any poll still waiting, so a call from onStart does not leave a second one queued.
        handler.removeCallbacks(runnable);
        SessionManager sessionManager = new SessionManager(this, "userLoginSession");
        JSONObject cobraDetails = new JSONObject();
        try {
            cobraDetails.put("clamped_by_id", sessionManager.getUserDetailsFromSession().get("id"));
            // The status id is sent as the literal "2" together with the cobra's id from the login
            // session.
            cobraDetails.put("clamp_status_id", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestManager.getInstance(this, response -> {
            if (!shown) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Any other status, an empty list, or a missing field that throws falls through to
                // the delayed repost below, so polling continues.
                if (jsonObject.getString("status").equals("OK")) {
                    JSONArray requests = jsonObject.getJSONObject("details").getJSONArray("clamp_transactions");
                    if (requests.length() > 0) {
                        storeClampRequest(requests.getJSONObject(0));
                        openClampRequest();
                        return;
                    }
                }
            } catch (JSONException | NullPointerException error) {
                error.printStackTrace();
            }
            // Schedules the next poll delay ms, 3000 by default, from now.
            handler.postDelayed(runnable = this::listenForClampRequest, delay);
        }).listenRequest(cobraDetails, "https://api.example/PMIS-API/api/clamping/list_cobras_clamped_vehicles.php");
    }

    private void storeClampRequest(JSONObject request) throws JSONException {
        // Any missing key throws JSONException before the session is written, which the caller
        // catches before polling again.
        JSONObject location = request.getJSONObject("initial_location");
        new SessionManager(this, "clampResponse").createClampResponseLocation(request.getString("live_lat"),
                request.getString("live_lng"), request.getJSONObject("vehicle").getString("vehicle_number"),
                request.getString("transaction_id"), location.getString("location_id"), location.getString("location_name"),
                location.getJSONObject("street").getString("street_name"), request.getJSONObject("clamped_for").getString("item"));
    }

    private void openClampRequest() {
        // finish removes this screen, so back does not return to it and its polling stops with
        // onStop.
        startActivity(new Intent(this, RespondingToClamp.class));
        finish();
    }

    private void logout() {
        // Clears every session file that CobraLogin and this screen write, then returns to login.
        for (String session : new String[]{"userLoginSession", "userLocationSession", "clampTool", "abortReason",
                "clampVehicleReason", "clampResponse"}) {
            new SessionManager(this, session).userLogout();
        }
        startActivity(new Intent(this, CobraLogin.class));
        finish();
    }
}
