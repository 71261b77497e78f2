/*
 * Runs one clamp job on the map: it shows the target vehicle from the "clampResponse" session,
 * tracks the device's position, and lets the user clamp or abort once in range. onCreate sets up
 * views, the receipt printer and the slide actions. When a network is present, it also loads the
 * map and sends the first status poll. onMapReady then starts location updates, and their callback
 * moves the markers and switches the navigate, responding and abort cards by distance to the clamp
 * point. Clamp and abort slides post JSON through RequestManager, while a Volley request polls the
 * transaction status about every two seconds. Three shared boolean flags keep each outcome dialog
 * from reopening, and the three outcome dialogs each stop location updates, clear the clamp
 * session and return to CobraHome.
 */
package com.example.pmis_cobra_mobile.Cobra;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.pmis_cobra_mobile.Common.ClampListeningManager;
import com.example.pmis_cobra_mobile.Common.RequestManager;
import com.example.pmis_cobra_mobile.Common.SessionManager;
import com.example.pmis_cobra_mobile.Helpers.AbortReasonsHelper;
import com.example.pmis_cobra_mobile.Helpers.ClampToolsHelper;
import com.example.pmis_cobra_mobile.Helpers.LocationsHelper;
import com.example.pmis_cobra_mobile.R;
import com.example.pmis_cobra_mobile.Remote.IGoogleAPI;
import com.example.pmis_cobra_mobile.Remote.RetrofitClient;
import com.evsavex.gcprinter.GCAndroidPrint;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.chip.Chip;
import com.google.android.material.snackbar.Snackbar;
import com.ncorti.slidetoact.SlideToActView;
import com.tiper.MaterialSpinner;

import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import maes.tech.intentanim.CustomIntent;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends FragmentActivity so the SupportMapFragment can be found through
 * getSupportFragmentManager, and implements OnMapReadyCallback so onMapReady receives the map once
 * getMapAsync completes.
 */
public class RespondingToClamp extends FragmentActivity implements OnMapReadyCallback {


    /**
     * Buttons of the three outcome dialogs; each is looked up inside its Dialog only after
     * setContentView, so they stay null until that dialog is first shown.
     */
    Button clampOkay,clampAbortOkay,clampAbortConfirmOkay;
    /**
     * Receipt printer object; GcPRNInit in onCreate must run before any status or print call made
     * on it.
     */
    GCAndroidPrint mGcAndroidPrint = new GCAndroidPrint();
    //key for geofencing
    private final static double LIMIT_RANGE = 20.0; //meters
    /**
     * selectedClampTool must be non-empty before the clamp slide acts, and clampAbortReason before
     * the abort slide acts. clientName, clientPhone, clampFee, outStandingBalance, totalDue and
     * clampReason are filled only from a successful clamp response and are read straight after by
     * printClampReceipt.
     */
    String cobraId,selectedLocation,selectedClampTool,selectedLocationClamp,selectedClampToolClamp,fullName,clampId,clampReason,clampFee,outStandingBalance,totalDue,clientName,clientPhone,clampAbortReason;

    //maps
    private GoogleMap mMap;
    private SupportMapFragment mapFragment;
    TextView clamp_vehicle_plate;
    TextView clamp_vehicle_plate_nav;
    TextView text_address_vehicle_location_responding;
    TextView text_address_vehicle_street_responding;
    SlideToActView slideToClamp, slideToAbortClamp;
    MaterialSpinner materialSpinner, materialSpinnerTool,materialSpinnerAbortReason;
    /**
     * navigateLayout starts as false because it copies balances, so the navigate card stays hidden
     * until pinClampLocation has dropped the clamp pin. showClampLayout is cleared while the abort
     * card is open.
     */
    private Boolean firstTime = true,showClampLayout=true,balances=false,navigateLayout=balances;
    /**
     * The location callback and the chip listeners switch these cards. navigate_layout is used out
     * of range, responding_layout in range, and aborting_layout after the abort chip is tapped.
     */
    CardView responding_layout, navigate_layout,aborting_layout;
    Chip chip_abort_clamp,cancel_abort_clamp;
    //locations
    private LocationRequest locationRequest;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private LocationCallback locationCallback;
    /**
     * cobraLocation holds the fix from the previous callback when markers are drawn, because the
     * callback draws first and stores the new fix afterwards; previousLocation trails it by one
     * more fix.
     */
    private Location previousLocation, cobraLocation, currentLocation;
    /**
     * Scratch Location objects compared with distanceTo for the geofence. myLocation copies the
     * device marker position, and clampLocation is refreshed from the session on every callback.
     */
    Location myLocation = new Location("");
    Location clampLocation = new Location("");
    /**
     * Both markers are created on first use and then only moved, so each exists at most once on
     * the map until mMap.clear().
     */
    private Marker cobraMarker,clampMaker;

    //route polylines
    private PolylineOptions polylineOptions, blackPolylineOptions;
    private Polyline blackPolyline, grayPolyline;
    private List<LatLng> polylineList;
    ImageView getNavigation;

    //Api
    private IGoogleAPI iGoogleAPI;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Stops location updates only when both the client and the callback were built. They stay null
     * if onMapReady returned early for missing permission or the map was never loaded.
     */
    @Override
    protected void onDestroy() {
        if (fusedLocationProviderClient != null && locationCallback != null) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    /**
     * On each start the connectivity check runs again. When it passes, the location, clamp-tool
     * and abort-reason spinners are refilled from their sessions; when it fails, the blocking
     * connection dialog is shown instead.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!isConnected(RespondingToClamp.this)) {
            showConnectionError();
        } else {
            initLocations();
            initClampTools();
            initAbortReasons();
        }
    }

    /**
     * Repeats the onStart work, so in a normal launch the spinner adapters and listeners are built
     * twice; each pass simply replaces the adapter with a fresh one from the session.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isConnected(RespondingToClamp.this)) {
            showConnectionError();
        } else {
            initLocations();
            initClampTools();
            initAbortReasons();
        }
    }

    /**
     * One-shot guards shared by the three server responses. clampSuccessDialog and
     * clampAbortDialog stop their own dialogs from reopening. clampNoLongerAvailable gates the
     * status-poll dialog and is cleared by a clamp or abort success, and the poll dialog also
     * clears clampAbortDialog.
     */
    boolean clampNoLongerAvailable = true,clampSuccessDialog = true,clampAbortDialog = true;
    /**
     * Cancels the pending status poll. onStart and onResume do not call listenToClampStatus, so
     * they do not restart polling themselves.
     */
    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(runnable);
    }

    /**
     * Created during construction on the main thread, so posted runnables and the Snackbars they
     * trigger run on the UI thread.
     */
    Handler handler = new Handler();
    Runnable runnable;
    /**
     * Milliseconds between status polls, used both for the first post in runListTask and for the
     * runnable's self-repost.
     */
    int delay = 2000;
    /**
     * Does not call super, so the back key never leaves this screen; the user must finish through
     * one of the dialogs.
     */
    @Override
    public void onBackPressed() {
        Snackbar.make(findViewById(android.R.id.content),"Back button disabled, use in app navigation", Snackbar.LENGTH_LONG).show();
    }

    /**
     * Printer and view setup always run. The map, session text, navigation button, slide listeners
     * and first status poll are set up only when a network is present.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_responding_to_clamp);

        // The printer is initialised and its message handler, language and barcode settings are
        // applied before any view work, so a print started from a later clamp response finds it
        // ready.
        mGcAndroidPrint.GcPRNInit();
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_normal);
        scaledBitmap = Bitmap.createScaledBitmap(bitmap,300, 90,false);

        // GcMsgHandler is bound to the main looper, so the printer's status messages can show
        // Snackbars and play sounds on the UI thread.
        GcMsgHandler mGcMsgHandler = new GcMsgHandler(getMainLooper());
        mGcAndroidPrint.GcSetMsgHandler(mGcMsgHandler);
        mGcAndroidPrint.GcSeLanguageType(0,0);
        mGcAndroidPrint.GcSetBarcodeType(8);

        chip_abort_clamp = findViewById(R.id.chip_abort_clamp);
        cancel_abort_clamp = findViewById(R.id.cancel_abort_clamp);
        navigate_layout = findViewById(R.id.navigate_layout);
        text_address_vehicle_location_responding = findViewById(R.id.text_address_vehicle_location_responding);
        text_address_vehicle_street_responding = findViewById(R.id.text_address_vehicle_street_responding);
        responding_layout = findViewById(R.id.responding_layout);
        clamp_vehicle_plate = findViewById(R.id.clamp_vehicle_plate);
        clamp_vehicle_plate_nav = findViewById(R.id.clamp_vehicle_plate_nav);
        slideToClamp = findViewById(R.id.slideToClamp);
        slideToAbortClamp= findViewById(R.id.slideToAbortClamp);
        materialSpinner = findViewById(R.id.materialSpinner);
        materialSpinnerTool = findViewById(R.id.materialSpinnerTool);
        materialSpinnerAbortReason = findViewById(R.id.materialSpinnerAbortReason);
        aborting_layout = findViewById(R.id.aborting_layout);
        getNavigation = findViewById(R.id.getNavigation);

        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_normal);
        scaledBitmap = Bitmap.createScaledBitmap(bitmap,300, 90,false);

        // Offline, the map fragment is never loaded, so onMapReady, location tracking and the
        // slide listeners are all skipped. Both buttons of the error dialog finish the activity.
        if (!isConnected(RespondingToClamp.this)) {
            showConnectionError();
        } else {
            mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.mapResponding);
            // Map readiness comes back asynchronously through onMapReady, which is where location
            // tracking actually starts.
            mapFragment.getMapAsync(this);
            getSessionDetails();
            openNavigation();
            slideForClamp();
            slideForClampAbort();
            // Sends the first status request; later polls are chained from its response through
            // runListTask.
            listenToClampStatus();
        }
    }

    /**
     * Reads the clamp session once at setup, so the listener keeps that map. A change to the
     * session after this point does not reach the clamp request.
     */
    private void slideForClamp() {
        SessionManager sessionManagerLocationClamp = new SessionManager(RespondingToClamp.this, "clampResponse");
        HashMap<String, String> clampLocation = sessionManagerLocationClamp.getClampLocationFromSession();

        slideToClamp.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
            @Override
            public void onSlideComplete(@NotNull SlideToActView slideToActView) {
                // A slide with no tool chosen only shows a Snackbar. The tool id comes from the
                // tool spinner listener, which sets selectedClampTool.
                if (!TextUtils.isEmpty(selectedClampTool)) {
                    // The clamping location sent is the session's clampLocId, not the location
                    // spinner's selection; both spinners are then reset for the next attempt.
                    clampVehicle(clampLocation.get("clampLocId"),selectedClampTool);
                    materialSpinner.setSelection(-1);
                    materialSpinnerTool.setSelection(-1);
                } else {
                    Snackbar.make(findViewById(android.R.id.content), "Please select clamp tool", Snackbar.LENGTH_LONG).show();
                }
                // Reset runs in both branches so the slider can be used again whether or not a
                // request was sent.
                slideToClamp.resetSlider();
            }
        });
    }

    /**
     * Same pattern as the clamp slide, but gated on clampAbortReason, which the abort-reason
     * spinner listener sets to the chosen reason id.
     */
    private void slideForClampAbort() {
        slideToAbortClamp.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
            @Override
            public void onSlideComplete(@NotNull SlideToActView slideToActView) {
                if (!TextUtils.isEmpty(clampAbortReason)) {
                    abortVehicleClamp(clampAbortReason);
                    materialSpinnerAbortReason.setSelection(-1);
                } else {
                    Snackbar.make(findViewById(android.R.id.content), "Select reason for aborting clamp", Snackbar.LENGTH_LONG).show();
                }
                slideToAbortClamp.resetSlider();
            }
        });
    }

    /**
     * Fills the plate, street and location labels from the clamp session and caches the signed-in
     * user's name and id from the login session.
     */
    private void getSessionDetails() {
        SessionManager sessionManagerLocationPlate = new SessionManager(RespondingToClamp.this, "clampResponse");
        HashMap<String, String> clampLocationPlate = sessionManagerLocationPlate.getClampLocationFromSession();
        clamp_vehicle_plate_nav.setText(clampLocationPlate.get("plateNo"));
        clamp_vehicle_plate.setText(clampLocationPlate.get("plateNo"));
        text_address_vehicle_street_responding.setText(clampLocationPlate.get("clampStrName"));
        text_address_vehicle_location_responding.setText(clampLocationPlate.get("clampLocName"));
        SessionManager sessionManager = new SessionManager(RespondingToClamp.this, "userLoginSession");
        HashMap<String, String> userDetailsClampedBy = sessionManager.getUserDetailsFromSession();
        fullName = userDetailsClampedBy.get("fullName");
        cobraId = userDetailsClampedBy.get("id");
    }

    //to open map and assist in navigation.
    private void openNavigation() {
        // Each tap re-reads the session, so it always uses the current clamp coordinates. lat and
        // lng must be numeric strings, or Double.parseDouble throws NumberFormatException.
        getNavigation.setOnClickListener(view -> {
            SessionManager sessionManagerLocation = new SessionManager(RespondingToClamp.this, "clampResponse");
            HashMap<String, String> clampLocation = sessionManagerLocation.getClampLocationFromSession();
            Intent navigateIntent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("google.navigation:q= " + Double.parseDouble(clampLocation.get("lat")) +
                            "," + Double.parseDouble(clampLocation.get("lng")) + "&mode=d"));
            navigateIntent.setPackage("com.google.android.apps.maps");
            // The intent is limited to the maps app package; if no activity resolves it, the tap
            // does nothing.
            if (navigateIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(navigateIntent);
            }
        });
    }

    //maps
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Without fine-location permission this returns before building the request and callback,
        // so no markers, card switching or abort chip handling happen.
        mMap = googleMap;

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }

        buildLocationRequest();
        buildLocationCallback();
        updateLocation();

        // Chip listeners are attached only after permission passed, since the abort chip is shown
        // only by the location callback.
        chips();


    }

    /**
     * The session manager is created once here and reused by the listener, which reads
     * clampResponseStatus() each time the chip is tapped.
     */
    private void chips() {
        SessionManager sessionManagerClampTransaction = new SessionManager(RespondingToClamp.this, "clampResponse");
        chip_abort_clamp.setOnClickListener(view -> {
            // Opens the abort card only while the session reports an active clamp response;
            // otherwise the tap is ignored.
            if (sessionManagerClampTransaction.clampResponseStatus())
            {
                // While false, in-range fixes stop setting the responding card visible, so it is
                // not pushed back over the abort card.
                showClampLayout = false;//so as not to show responding layout
                aborting_layout.setVisibility(View.VISIBLE);
                cancel_abort_clamp.setVisibility(View.VISIBLE);
                chip_abort_clamp.setVisibility(View.GONE);
            }
        });

        // Shows the responding card at once even if the device is out of range; the next
        // out-of-range fix hides it again.
        cancel_abort_clamp.setOnClickListener(view -> {
            showClampLayout = true;
            aborting_layout.setVisibility(View.GONE);
            cancel_abort_clamp.setVisibility(View.GONE);
            chip_abort_clamp.setVisibility(View.VISIBLE);
            responding_layout.setVisibility(View.VISIBLE);
        });
    }

    //drop location pin
    private void pinClampLocation() {
        // Called from the location callback on every fix after the first, re-reading the session
        // each time so a changed lat or lng moves the pin.
        SessionManager sessionManagerLocation = new SessionManager(RespondingToClamp.this, "clampResponse");
        HashMap<String, String> clampLocation = sessionManagerLocation.getClampLocationFromSession();
        LatLng clampLatLng = new LatLng(Double.parseDouble(clampLocation.get("lat")),
                Double.parseDouble(clampLocation.get("lng")));

        // The first call adds the draggable pin; later calls only reposition it.
        if (clampMaker == null) {
            MarkerOptions makerOptions = new MarkerOptions();
            makerOptions.position(clampLatLng);
            makerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.cross_shaped_target));
            makerOptions.draggable(true);
            clampMaker = mMap.addMarker(makerOptions);
            // Setting navigateLayout here is what lets the out-of-range branch of the callback
            // show the navigate card.
            navigateLayout = true;
        } else {
            navigateLayout = true;
            clampMaker.setPosition(clampLatLng);
        }
    }

    //location updates
    private void updateLocation() {
        // The fused client is stored in a field because onDestroy and every outcome dialog use it
        // to remove the same callback.
        fusedLocationProviderClient = LocationServices
                .getFusedLocationProviderClient(this);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Updates are delivered on the calling thread's looper; it is called from onMapReady on
        // the main thread, so the callback can touch views directly.
        fusedLocationProviderClient.requestLocationUpdates(locationRequest,
                locationCallback, Looper.myLooper());

    }

    /**
     * Built only once, so a repeated onMapReady reuses the same callback and removeLocationUpdates
     * always removes the right one.
     */
    private void buildLocationCallback() {
        if (locationCallback == null) {
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(@NonNull LocationResult locationResult) {
                    super.onLocationResult(locationResult);

                    // The clamp point is re-read from the session on every fix, so lat and lng
                    // must stay parseable for the whole job.
                    SessionManager sessionManagerLocationClampLocation = new SessionManager(RespondingToClamp.this, "clampResponse");
                    HashMap<String, String> userClampTransaction = sessionManagerLocationClampLocation.getClampLocationFromSession();
                    double vehicleLocLat = Double.parseDouble(userClampTransaction.get("lat"));
                    double vehicleLocLng = Double.parseDouble(userClampTransaction.get("lng"));
                    LatLng endPosition = new LatLng(vehicleLocLat, vehicleLocLng);

                    clampLocation.setLatitude(endPosition.latitude);
                    clampLocation.setLongitude(endPosition.longitude);

                    //Add Cobra marker
                    if (cobraLocation != null) {
                        final double latitude = cobraLocation.getLatitude();
                        final double longitude = cobraLocation.getLongitude();
                        LatLng userLatLng = new LatLng(latitude, longitude);

                        // myLocation gets the same position as the device marker, so the geofence
                        // check below measures from the marker's position.
                        myLocation.setLatitude(userLatLng.latitude);
                        myLocation.setLongitude(userLatLng.longitude);

                        // The arrow icon uses the fix's bearing and a centre anchor (0.5, 0.5), so
                        // it turns around its middle; later fixes move and rotate the existing
                        // marker.
                        if (cobraMarker == null) {
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(userLatLng);
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.navigation_arrow));
                            markerOptions.rotation(cobraLocation.getBearing());
                            markerOptions.anchor(0.5f, 0.5f);
                            cobraMarker = mMap.addMarker(markerOptions);

                        } else {
                            cobraMarker.setPosition(userLatLng);
                            cobraMarker.setRotation(cobraLocation.getBearing());
                        }
                        // Bounds built from just the two points: the device and the clamp
                        // location.
                        LatLngBounds latLngBounds = new LatLngBounds.Builder()
                                .include(userLatLng)
                                .include(endPosition)
                                .build();

                        // The zoomed animation toward the device is followed at once by a move
                        // that frames both points with 160 pixels of padding.
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(userLatLng, 12.0f));
                        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 160));

                        // The pin is dropped only on the marker branch, so it first appears on the
                        // second fix, once cobraLocation is set.
                        pinClampLocation();
                    }
                    // The first fix only seeds cobraLocation, because the marker block above
                    // skipped it while cobraLocation was null. myLocation keeps its starting
                    // coordinates until the next fix, so the first geofence check does not use the
                    // real device position.
                    if (firstTime) {
                        previousLocation = cobraLocation = locationResult.getLastLocation();
                        firstTime = false;
                    } else {
                        previousLocation = cobraLocation;
                        cobraLocation = locationResult.getLastLocation();

                    }

                    // distanceTo gives metres, compared against LIMIT_RANGE of 20. For example, at
                    // 15 m the navigate card hides and the responding card and abort chip show; at
                    // 35 m the responding card and chip hide, and the navigate card shows if the
                    // pin exists.
                    if (myLocation.distanceTo(clampLocation) <= LIMIT_RANGE) {
                        navigate_layout.setVisibility(View.GONE);
                        // The abort chip is made visible on every in-range fix, including while
                        // the abort card is open, where the chip listener had hidden it.
                        if (showClampLayout)
                        {
                            responding_layout.setVisibility(View.VISIBLE);
                        }
                        chip_abort_clamp.setVisibility(View.VISIBLE);
                    }
                    else {
                        // Before the pin exists, navigateLayout is false, so out of range nothing
                        // shows except the map.
                        if (navigateLayout)
                        {
                            navigate_layout.setVisibility(View.VISIBLE);
                        }
                        responding_layout.setVisibility(View.GONE);
                        chip_abort_clamp.setVisibility(View.GONE);
                    }
                }
            };
        }
    }

    /**
     * Created once. It asks for a fix about every 3000 ms, accepts them as often as every 1000 ms,
     * and uses balanced power accuracy.
     */
    private void buildLocationRequest() {
        if (locationRequest == null) {
            locationRequest = LocationRequest.create();
            locationRequest.setInterval(3000);
            locationRequest.setFastestInterval(1000);
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        }
    }

    private void init() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        iGoogleAPI = RetrofitClient.getInstance().create(IGoogleAPI.class);
        buildLocationRequest();
        buildLocationCallback();
        updateLocation();
    }

    /**
     * Takes its body values from two session maps plus the ids passed in. clampLocation and
     * clampLocationClamp come from identical session reads; the second one only supplies the clamp
     * reason for the receipt.
     */
    private void clampVehicle(String clampLocationId, String clampToolId) {
        SessionManager sessionManager = new SessionManager(RespondingToClamp.this, "userLoginSession");
        HashMap<String, String> userDetailsClampedBy = sessionManager.getUserDetailsFromSession();

        SessionManager sessionManagerLocationClamp = new SessionManager(RespondingToClamp.this, "clampResponse");
        HashMap<String, String> clampLocation = sessionManagerLocationClamp.getClampLocationFromSession();

        SessionManager sessionManagerLocationClampFor = new SessionManager(RespondingToClamp.this, "clampResponse");
        HashMap<String, String> clampLocationClamp = sessionManagerLocationClampFor.getClampLocationFromSession();

        //send details to clamp vehicle
        JSONObject jsonBodyClamp = new JSONObject();
        try {
            // A JSONException here is only printed, so the request is still sent with whatever
            // fields were added before it.
            jsonBodyClamp.put("clamped_by_id", userDetailsClampedBy.get("id"));
            jsonBodyClamp.put("clamp_transaction_id", clampLocation.get("clampTranId"));
            jsonBodyClamp.put("clamp_tool_id", clampToolId);
            jsonBodyClamp.put("clamping_location_id", clampLocationId);  //vehicle clamp location
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The callback receives the raw response string and parses it as JSON. A missing status or
        // details key throws JSONException, which goes to the catch below.
        RequestManager requestManagerClamp = RequestManager.getInstance(RespondingToClamp.this, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String states = jsonObject.getString("status");
                // Three outcomes: "OK" records the clamp, while "OTHER" and any other status only
                // reset both spinners and show the server's details.message.
                if (states.equals("OK")) {
                    Log.d("testing", String.valueOf(jsonObject));
                    // On the first OK, the amounts, phone and client name are read from
                    // details.content, the confirmation dialog opens and the receipt prints. A
                    // repeated OK after that only shows the Snackbar.
                    if (clampSuccessDialog)
                    {
                        //set clamp details for printing
                        outStandingBalance = jsonObject.getJSONObject("details").getJSONObject("content").getJSONObject("outstanding_balance").getString("amount_c");
                        clampFee = jsonObject.getJSONObject("details").getJSONObject("content").getJSONObject("clamp_fee").getString("amount_c");
                        clampReason = clampLocationClamp.get("clampReason");
                        totalDue = jsonObject.getJSONObject("details").getJSONObject("content").getJSONObject("amount_to_be_paid").getString("amount_c");
                        clientPhone = jsonObject.getJSONObject("details").getJSONObject("content").getString("phone_number");
                        clientName = jsonObject.getJSONObject("details").getJSONObject("content").getString("client_name");

                        // The dialog is shown before printing. Its button leaves the screen, but
                        // the print call below runs right away in this same callback.
                        showClampConfirmation();
                        printClampReceipt();
                        // Clearing clampNoLongerAvailable keeps a later status poll from opening
                        // the abort dialog over the clamp confirmation.
                        clampSuccessDialog = false;
                        clampNoLongerAvailable = false;
                    }
                    Snackbar.make(findViewById(android.R.id.content),  jsonObject.getJSONObject("details").getString("message"), Snackbar.LENGTH_LONG).show();
                } else if (states.equals("OTHER")) {
                    materialSpinner.setSelection(-1);
                    materialSpinnerTool.setSelection(-1);
                    Snackbar.make(findViewById(android.R.id.content), jsonObject.getJSONObject("details").getString("message") , Snackbar.LENGTH_LONG).show();
                } else {
                    materialSpinner.setSelection(-1);
                    materialSpinnerTool.setSelection(-1);
                    Snackbar.make(findViewById(android.R.id.content), jsonObject.getJSONObject("details").getString("message"), Snackbar.LENGTH_LONG).show();
                }
            } catch (JSONException error) {
                materialSpinner.setSelection(-1);
                materialSpinnerTool.setSelection(-1);
                error.printStackTrace();
                Snackbar.make(findViewById(android.R.id.content), error + " Something went wrong", Snackbar.LENGTH_LONG).show();
            }
        });
        // The response listener is given to RequestManager.getInstance before postRequest sends
        // the body to the clamp endpoint.
        requestManagerClamp.postRequest(jsonBodyClamp, "https://api.example/PMIS-API/api/clamping/clamp_vehicle.php");
    }

    /**
     * The reason id comes from the slide (clampAbortReason). The transaction and location ids come
     * from the clamp session, so that session must still hold clampTranId and clampLocId.
     */
    private void abortVehicleClamp(String clampReason) {
        SessionManager sessionManager = new SessionManager(RespondingToClamp.this, "userLoginSession");
        HashMap<String, String> clampedBy = sessionManager.getUserDetailsFromSession();

        SessionManager sessionManagerLocationClampTran = new SessionManager(RespondingToClamp.this, "clampResponse");
        HashMap<String, String> clampTransId = sessionManagerLocationClampTran.getClampLocationFromSession();

        //send details to abort the clamp
        JSONObject jsonBodyClampAbortOng = new JSONObject();
        try {
            jsonBodyClampAbortOng.put("clamped_by_id", clampedBy.get("id"));
            jsonBodyClampAbortOng.put("clamp_transaction_id", clampTransId.get("clampTranId"));
            jsonBodyClampAbortOng.put("reason_id", clampReason);
            jsonBodyClampAbortOng.put("location_id", clampTransId.get("clampLocId"));  //vehicle clamp location
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestManager requestManagerClampAbortOng = RequestManager.getInstance(RespondingToClamp.this, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String states = jsonObject.getString("status");
                Log.d("testing2", String.valueOf(clampTransId.get("clampTranId")));
                if (states.equals("OK")) {
                    // An OK status with details.content false shows nothing at all; only content
                    // true opens the dialog and shows the message.
                    boolean clampResult = jsonObject.getJSONObject("details").getBoolean("content");
                    if (clampResult) {
                        // Clearing clampNoLongerAvailable stops the status poll from opening its
                        // own abort dialog on top of this one.
                        if (clampAbortDialog)
                        {
                            showCobraClampAbortConfirmation();
                            clampAbortDialog = false;
                            clampNoLongerAvailable = false;
                        }
                        Snackbar.make(findViewById(android.R.id.content),  jsonObject.getJSONObject("details").getString("message"), Snackbar.LENGTH_LONG).show();
                    }
                } else if (states.equals("OTHER")) {
                    Snackbar.make(findViewById(android.R.id.content), jsonObject.getJSONObject("details").getString("message") , Snackbar.LENGTH_LONG).show();
                } else {
                    // For statuses other than OK or OTHER, the raw status string itself is shown.
                    Snackbar.make(findViewById(android.R.id.content), states, Snackbar.LENGTH_LONG).show();
                }
            } catch (JSONException error) {
                error.printStackTrace();
                Snackbar.make(findViewById(android.R.id.content), error + " Something went wrong", Snackbar.LENGTH_LONG).show();
            }
        });
        requestManagerClampAbortOng.postRequest(jsonBodyClampAbortOng, "https://api.example/PMIS-API/api/clamping/abort_clamp_process_by_cobra.php");
    }

    //Check clamp status; polling repeats every `delay` ms via runListTask
    private void listenToClampStatus() {
        // Uses the application context for the shared request-queue manager, which is reached
        // again below to enqueue the request.
        ClampListeningManager.getInstance(getApplicationContext()).
                getRequestQueue();
        SessionManager sessionManagerClampTransaction = new SessionManager(RespondingToClamp.this, "clampResponse");
        HashMap<String, String> clampTransId = sessionManagerClampTransaction.getClampLocationFromSession();

        final String clampA = clampTransId.get("clampTranId");

        JSONObject jsonBodyListen = new JSONObject();
        try {
            jsonBodyListen.put("transaction_id", clampTransId.get("clampTranId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each poll builds a new Volley request, posting transaction_id with the session's
        // clampTranId to the transaction-info endpoint.
        final JsonObjectRequest clampStatusRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.example/PMIS-API/api/clamping/get_clamp_transaction_info.php", jsonBodyListen, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String states = response.getString("status");
                    if (states.equals("OK")) {
                        JSONObject msg = response.getJSONObject("details").getJSONObject("content");
                        JSONObject msg2 = msg.getJSONObject("status");
                        String txId = msg2.getString("status_id");
                        // details.content.status.status_id is compared as a string. "2" only leads
                        // to the reschedule below. Any other value, such as "3", opens the abort
                        // dialog once while clampNoLongerAvailable is still true, and then still
                        // reschedules.
                        if (!txId.equals("2")) {
                            handler.removeCallbacks(runnable);
                                if (clampNoLongerAvailable)
                                {
                                    showClampAbortConfirmation();
                                    clampNoLongerAvailable = false;
                                    clampAbortDialog = false;
                                }
                        }
                        // Every OK reply drops any pending runnable and schedules exactly one new
                        // poll, so replies never stack up parallel schedules.
                        handler.removeCallbacks(runnable);
                        runListTask();
                        Log.d("trying", "one");
                    } else if (states.equals("OTHER")) {
                        // OTHER or unknown statuses cancel the pending poll and schedule none, so
                        // polling stops.
                        handler.removeCallbacks(runnable);
                        Snackbar.make(findViewById(android.R.id.content), response.getJSONObject("details").getString("message") , Snackbar.LENGTH_LONG).show();
                    } else {
                        handler.removeCallbacks(runnable);
                        Snackbar.make(findViewById(android.R.id.content), states, Snackbar.LENGTH_LONG).show();
                    }
                } catch (JSONException error) {
                    // A parse failure leaves any pending runnable in place, so polling goes on
                    // through its self-repost. If getMessage() returned null, requireNonNull would
                    // throw here.
                    Log.d("CATCH EXCEPTION", Objects.requireNonNull(error.getMessage()));
                    error.printStackTrace();
                    Snackbar.make(findViewById(android.R.id.content), error + " Something went wrong", Snackbar.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley failures are only reported and do not touch the handler, so a runnable
                // already scheduled keeps polling.
                if (error instanceof NoConnectionError) {
                    Snackbar.make(findViewById(android.R.id.content), " No internet connection", Snackbar.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Snackbar.make(findViewById(android.R.id.content), " Connection timeout", Snackbar.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Snackbar.make(findViewById(android.R.id.content), " Authentication failure", Snackbar.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Snackbar.make(findViewById(android.R.id.content), " Server error", Snackbar.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Snackbar.make(findViewById(android.R.id.content), " Network error", Snackbar.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Snackbar.make(findViewById(android.R.id.content), " Wrong api or resource call / response", Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(findViewById(android.R.id.content), error.getMessage(), Snackbar.LENGTH_LONG).show();
                }
            }
        });
        // The request is sent only once it is in the queue; its listeners above then drive the
        // next poll.
        ClampListeningManager.getInstance(RespondingToClamp.this).addToRequestQueue(clampStatusRequest);
   }

    Dialog clampAbort;
    /**
     * Shown when the status poll reports a status other than "2". The session manager created here
     * is reused by the button to clear the clamp response.
     */
    private void showClampAbortConfirmation() {
        SessionManager sessionManagerClampTransaction = new SessionManager(RespondingToClamp.this, "clampResponse");
        HashMap<String, String> clampTransId = sessionManagerClampTransaction.getClampLocationFromSession();

        clampAbort = new Dialog(this);
        clampAbort.requestWindowFeature(Window.FEATURE_NO_TITLE);
        clampAbort.setContentView(R.layout.clamp_abort);
        Objects.requireNonNull(clampAbort.getWindow()).setBackgroundDrawable(getDrawable(R.drawable.card_other_shape));
        // Not cancelable, so the only way out is the button, which leaves the screen.
        clampAbort.setCancelable(false);
        clampAbortOkay = clampAbort.findViewById(R.id.clampAbortOkay);
        clampAbort.show();

        clampAbortOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other two outcome dialogs, this button also cancels the pending
                // status poll before stopping location updates and clearing the session.
                handler.removeCallbacks(runnable);
                fusedLocationProviderClient.removeLocationUpdates(locationCallback);
                sessionManagerClampTransaction.clearClampResponse();
                responding_layout.setVisibility(View.GONE);
                mMap.clear();
                Intent intent = new Intent(RespondingToClamp.this, CobraHome.class);
                startActivity(intent);
                CustomIntent.customType(RespondingToClamp.this, "right-to-left");
                // finish() is called before dismiss(); the dialog is still dismissed in the same
                // click.
                finish();
                clampAbort.dismiss();
            }
        });
    }

    Dialog clampAbortConfirmation;
    /**
     * Shown after the server confirms an abort started from the abort slide. Its button does the
     * same teardown as the status-poll dialog, without touching the handler.
     */
    private void showCobraClampAbortConfirmation() {
        SessionManager sessionManagerClampTransaction = new SessionManager(RespondingToClamp.this, "clampResponse");
        HashMap<String, String> clampTransId = sessionManagerClampTransaction.getClampLocationFromSession();

        clampAbortConfirmation = new Dialog(this);
        clampAbortConfirmation.requestWindowFeature(Window.FEATURE_NO_TITLE);
        clampAbortConfirmation.setContentView(R.layout.clamp_abort_confirmation);
        Objects.requireNonNull(clampAbortConfirmation.getWindow()).setBackgroundDrawable(getDrawable(R.drawable.card_other_shape));
        clampAbortConfirmation.setCancelable(false);
        clampAbortConfirmOkay = clampAbortConfirmation.findViewById(R.id.clampAbortConfirmOkay);
        clampAbortConfirmation.show();

        // Location updates stop before the session is cleared, so no further callback re-reads a
        // cleared clamp session.
        clampAbortConfirmOkay.setOnClickListener(view -> {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
            sessionManagerClampTransaction.clearClampResponse();
            responding_layout.setVisibility(View.GONE);
            mMap.clear();
            Intent intent = new Intent(RespondingToClamp.this, CobraHome.class);
            startActivity(intent);
            CustomIntent.customType(RespondingToClamp.this, "right-to-left");
            finish();
            clampAbortConfirmation.dismiss();
        });
    }

    Dialog clampSuccess;
    /**
     * Opened from the clamp response while the receipt is being printed. The button clears the
     * clamp session and all receipt fields before returning home.
     */
    private void showClampConfirmation() {
        SessionManager sessionManagerClampTransaction = new SessionManager(RespondingToClamp.this, "clampResponse");
        HashMap<String, String> clampTransId = sessionManagerClampTransaction.getClampLocationFromSession();

        clampSuccess = new Dialog(this);
        clampSuccess.requestWindowFeature(Window.FEATURE_NO_TITLE);
        clampSuccess.setContentView(R.layout.clamp_success);
        Objects.requireNonNull(clampSuccess.getWindow()).setBackgroundDrawable(getDrawable(R.drawable.card_other_shape));
        clampSuccess.setCancelable(false);
        clampOkay = clampSuccess.findViewById(R.id.clampOkay);
        clampSuccess.show();

        // Assumes fusedLocationProviderClient and mMap were set by onMapReady, as they are once
        // location tracking has started.
        clampOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fusedLocationProviderClient.removeLocationUpdates(locationCallback);
                sessionManagerClampTransaction.clearClampResponse();
                responding_layout.setVisibility(View.GONE);
                mMap.clear();
                // Resets the selection and receipt fields to empty strings just before the
                // activity finishes.
                selectedLocationClamp = "";
                selectedClampToolClamp="";
                selectedLocation = "";
                selectedClampTool="";
                outStandingBalance="";
                clampFee="";
                clampReason="";
                totalDue="";
                clientPhone="";
                clientName="";
                Intent intent = new Intent(RespondingToClamp.this, CobraHome.class);
                startActivity(intent);
                CustomIntent.customType(RespondingToClamp.this, "right-to-left");
                finish();
                clampSuccess.dismiss();
            }
        });
    }

    /**
     * The logo is decoded and scaled to 300 x 90 in onCreate and printed at the top of each
     * receipt.
     */
    Bitmap bitmap;
    Bitmap scaledBitmap;
    /**
     * Receipt fields come from the clamp response fields, the clamp session (plate, location
     * name), the tool spinner's clamp number and the login session (full name, device serial).
     */
    private void printClampReceipt () {
        SessionManager sessionManager = new SessionManager(RespondingToClamp.this, "userLoginSession");
        HashMap<String, String> userData = sessionManager.getUserDetailsFromSession();

        SessionManager sessionManagerLocationPlate = new SessionManager(RespondingToClamp.this, "clampResponse");
        HashMap<String, String> vehPlate = sessionManagerLocationPlate.getClampLocationFromSession();

        // Prints only when GcGetPrnStatus returns 0; otherwise it shows a busy message, and
        // nothing here retries the print.
        if (mGcAndroidPrint.GcGetPrnStatus() != 0) {
            Snackbar.make(findViewById(android.R.id.content), "Busy ,please wait.", Snackbar.LENGTH_LONG).show();
        } else {

            char[] strDrawTextFont = "\r".toCharArray();
            char[] strDrawTextContent = "P. O Box 0000 Sample City".toCharArray();
            char[] strDrawTextContent2 = "TIN: 0000000000".toCharArray();
            char[] strDrawTextContent3 = "Tel No: 0300000000".toCharArray();
            char[] strDrawTextContent7 = "".toCharArray();

            char[] strDrawTextContent4 = "-------------------------------".toCharArray();
            char[] strDrawTextContent5 = "CLAMP TICKET".toCharArray();

            char[] strDrawTextContent6 = "-------------------------------".toCharArray();

            char[] strDrawPrintTextContent = "Client Name. :".toCharArray();
            char[] strDrawPrintTextFont = null;
            int nPrintTextSize = 0;

            char[] strDrawPrintTextContent2 = "Client Phone. :".toCharArray();
            char[] strDrawPrintTextContent3 = "Vehicle No. :".toCharArray();

            char[] strDrawPrintTextContent4 = "Clamp Location :".toCharArray();

            char[] strDrawPrintTextContent5 = "Clamp Tool :".toCharArray();

            char[] strDrawPrintTextContent6 = "Clamp Reason :".toCharArray();

            char[] strDrawPrintTextContent7 = "Outstanding Balance :".toCharArray();
            char[] strDrawPrintTextContent8 = "Clamp Fee :".toCharArray();
            char[] strDrawPrintTextContent9 = "Amount to be paid :".toCharArray();

            char[] strDrawPrintTextContent10 = "Clamped By :".toCharArray();
            char[] strDrawPrintTextContent11 = "Device no :".toCharArray();
            char[] strDrawPrintTextContent12 = "-------------------------------".toCharArray();

            char[] strDrawPrintTextContent13 = "Please use our available platforms to clear your balances.".toCharArray();
            char[] strDrawPrintTextContent14 = "Thank you !".toCharArray();
            char[] strDrawPrintTextContent15 = "support@mail.example".toCharArray();
            char[] strDrawPrintTextContent16 = "Customer Care: 0300000000".toCharArray();

            // Order of calls is the ticket layout: logo, fixed header lines, separator, title,
            // separator, labelled values, footer. GcPrintText runs last, after every line has been
            // drawn.
            mGcAndroidPrint.GcPrintBitmap(scaledBitmap,2,false);
            mGcAndroidPrint.GcDrawFormatText(strDrawTextFont,null);
            mGcAndroidPrint.GcDrawText(null,0,strDrawTextContent,1,null,0);
            mGcAndroidPrint.GcDrawText(null,0,strDrawTextContent2,1,null,0);
            mGcAndroidPrint.GcDrawText(null,0,strDrawTextContent3,1,null,0);
            mGcAndroidPrint.GcDrawText(null,0,strDrawTextContent7,1,null,0);
            mGcAndroidPrint.GcDrawText(strDrawTextContent4,0,null,0,null,0);
            mGcAndroidPrint.GcDrawText(null,0,strDrawTextContent5,1,null,0);
            mGcAndroidPrint.GcDrawText(strDrawTextContent6,0,null,0,null,0);
            //dynamic data.
            mGcAndroidPrint.GcDrawText(strDrawPrintTextContent,0,strDrawPrintTextFont,nPrintTextSize,clientName.toCharArray(),1);
            mGcAndroidPrint.GcDrawText(strDrawPrintTextContent2,0,strDrawPrintTextFont,nPrintTextSize,clientPhone.toCharArray(),1);
            mGcAndroidPrint.GcDrawText(strDrawPrintTextContent3,0,strDrawPrintTextFont,nPrintTextSize,vehPlate.get("plateNo").toCharArray(),1);
            mGcAndroidPrint.GcDrawText(strDrawPrintTextContent4,0,strDrawPrintTextFont,nPrintTextSize,vehPlate.get("clampLocName").toCharArray(),6);
            mGcAndroidPrint.GcDrawText(strDrawPrintTextContent5,0,strDrawPrintTextFont,nPrintTextSize,selectedClampToolClamp.toCharArray(),1);
            mGcAndroidPrint.GcDrawText(strDrawPrintTextContent6,0,strDrawPrintTextFont,nPrintTextSize,clampReason.toCharArray(),1);
            mGcAndroidPrint.GcDrawText(strDrawPrintTextContent7,0,strDrawPrintTextFont,nPrintTextSize,outStandingBalance.toCharArray(),1);
            mGcAndroidPrint.GcDrawText(strDrawPrintTextContent8,0,strDrawPrintTextFont,nPrintTextSize,clampFee.toCharArray(),1);
            mGcAndroidPrint.GcDrawText(strDrawPrintTextContent9,0,strDrawPrintTextFont,nPrintTextSize,totalDue.toCharArray(),1);
            mGcAndroidPrint.GcDrawText(strDrawPrintTextContent10,0,strDrawPrintTextFont,nPrintTextSize,userData.get("fullName").toCharArray(),1);
            // The device serial is upper-cased before printing, so the login session must hold a
            // deviceSerial value.
            mGcAndroidPrint.GcDrawText(strDrawPrintTextContent11,0,strDrawPrintTextFont,nPrintTextSize,userData.get("deviceSerial").toUpperCase().toCharArray(),1);
            mGcAndroidPrint.GcDrawText(strDrawPrintTextContent12,0,strDrawPrintTextFont,nPrintTextSize,null,0);
            mGcAndroidPrint.GcDrawText(strDrawPrintTextContent13,0,strDrawPrintTextFont,nPrintTextSize,null,1);
            mGcAndroidPrint.GcDrawText(strDrawPrintTextContent14,0,strDrawPrintTextFont,nPrintTextSize,null,1);
            mGcAndroidPrint.GcDrawText(strDrawPrintTextContent15,0,strDrawPrintTextFont,nPrintTextSize,null,1);
            mGcAndroidPrint.GcDrawText(strDrawPrintTextContent16,0,strDrawPrintTextFont,nPrintTextSize,null,3);
            // Issued once after all lines are drawn; printer faults reported later reach
            // GcMsgHandler.
            mGcAndroidPrint.GcPrintText(true);
        }
    }



    /**
     * The runnable reposts itself before sending a poll, so polling continues even if a reply
     * never arrives. Example: posted at t, it fires at t+2000, queues itself for t+4000 and sends
     * a request; a reply at t+2300 removes the t+4000 copy and schedules t+4300.
     */
    private void runListTask() {
        handler.postDelayed(runnable = () -> {
            // The field runnable is assigned before postDelayed runs, so this self-repost refers
            // to this same lambda.
            handler.postDelayed(runnable, delay);
            // the callback functional piece is complete. Send to new request
            listenToClampStatus();
        }, delay);
    }

    /**
     * Fills the location spinner from the location list stored in the location session and
     * attaches its selection listener.
     */
    private void selectParkingLocation() {
        SessionManager sessionManagerLocations = new SessionManager(this, "userLocationSession");
        ArrayAdapter<LocationsHelper> vehicleResultsOfSearch = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, sessionManagerLocations.getLocationDetailsFromSession());
        materialSpinner.setAdapter(vehicleResultsOfSearch);
        vehicleResultsOfSearch.notifyDataSetChanged();
        initSelection();
    }

    /**
     * Stores the chosen location's id and name.
     */
    private void initSelection() {
        materialSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(@NotNull MaterialSpinner parent, @NotNull View view, int position, long id) {
                LocationsHelper assignedSessionLoc = (LocationsHelper) parent.getSelectedItem();
                if (assignedSessionLoc == null) {
                    // A selection event with no selected item is treated as impossible and throws
                    // AssertionError.
                    throw new AssertionError();
                }
                selectedLocation = assignedSessionLoc.getLocationId();
                selectedLocationClamp = assignedSessionLoc.getLocationName();
            }

            @Override
            public void onNothingSelected(@NotNull MaterialSpinner spinner) {
            }
        });
    }

    /**
     * The spinner is filled only when the location session reports stored locations; otherwise it
     * keeps whatever adapter it had.
     */
    private void initLocations() {
        SessionManager sessionManagerRequest = new SessionManager(this, "userLocationSession");
        if (sessionManagerRequest.checkLocationStatus()) {
            selectParkingLocation();
        }
    }

    /**
     * Tools come from the clampTool session. The same refill runs from onStart and onResume.
     */
    private void selectClampTool() {
        SessionManager sessionManagerTools = new SessionManager(RespondingToClamp.this, "clampTool");
        ArrayAdapter<ClampToolsHelper> clampToolSessionResults = new ArrayAdapter<>(RespondingToClamp.this, android.R.layout.simple_list_item_1, sessionManagerTools.getClampToolDetailsFromSession());
        materialSpinnerTool.setAdapter(clampToolSessionResults);
        clampToolSessionResults.notifyDataSetChanged();
        initClampSelection();
    }

    /**
     * Both values come from the same selected item: the id is sent in the clamp request and the
     * number is printed on the receipt.
     */
    private void initClampSelection() {
        materialSpinnerTool.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(@NotNull MaterialSpinner parent, @NotNull View view, int position, long id) {
                ClampToolsHelper assignedToolLoc = (ClampToolsHelper) parent.getSelectedItem();
                if (assignedToolLoc == null) {
                    throw new AssertionError();
                }
                // Setting selectedClampTool is what allows the clamp slide to send its request.
                selectedClampTool = assignedToolLoc.getClamp_tool_id();
                selectedClampToolClamp = assignedToolLoc.getClamp_number();
            }

            @Override
            public void onNothingSelected(@NotNull MaterialSpinner spinner) {
            }
        });
    }

    /**
     * Checks the clampTool session before filling, so the tool spinner stays as it was when the
     * session has no tools.
     */
    private void initClampTools() {
        SessionManager sessionManagerRequest = new SessionManager(RespondingToClamp.this, "clampTool");
        if (sessionManagerRequest.checkClampToolStatus()) {
            selectClampTool();
        }
    }

    /**
     * Abort reasons come from the abortReason session and use the same adapter pattern as the
     * tools.
     */
    private void selectAbortReason() {
        SessionManager sessionManagerReasons = new SessionManager(RespondingToClamp.this, "abortReason");
        ArrayAdapter<AbortReasonsHelper> AbortReasonSessionResults = new ArrayAdapter<>(RespondingToClamp.this, android.R.layout.simple_list_item_1, sessionManagerReasons.getAbortReasonsFromSession());
        materialSpinnerAbortReason.setAdapter(AbortReasonSessionResults);
        AbortReasonSessionResults.notifyDataSetChanged();
        initAbortSelection();
    }

    /**
     * Only the reason id is kept; the abort slide sends it as reason_id.
     */
    private void initAbortSelection() {
        materialSpinnerAbortReason.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(@NotNull MaterialSpinner parent, @NotNull View view, int position, long id) {
                AbortReasonsHelper assignedAbortReason = (AbortReasonsHelper) parent.getSelectedItem();
                if (assignedAbortReason == null) {
                    throw new AssertionError();
                }
                clampAbortReason = assignedAbortReason.getReason_id();
            }

            @Override
            public void onNothingSelected(@NotNull MaterialSpinner spinner) {
            }
        });
    }

    /**
     * Fills the abort-reason spinner only when the session's checkAbortReasonStatus() passes.
     */
    private void initAbortReasons() {
        SessionManager sessionManagerRequest = new SessionManager(this, "abortReason");
        if (sessionManagerRequest.checkAbortReasonStatus()) {
            selectAbortReason();

        }

    }

    /**
     * Receives the printer's status messages on the main looper. Message 1 shows "No paper!" and
     * message 2 shows "Too hot!", each with the default notification sound; other codes are
     * ignored.
     */
    public class GcMsgHandler extends Handler {
        public GcMsgHandler (Looper L) {
            super(L);
        }
        /**
         * Looks up the default notification sound. If getRingtone returns null or playback fails,
         * the exception reaches the caller's catch.
         */
        public void defaultMediaPlayer() throws Exception {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(RespondingToClamp.this, notification);
            r.play();
        }

        @Override
        public void handleMessage(@NonNull Message MsHnd){
            // The Snackbar is shown after the catch, so the text alert appears even when the sound
            // fails.
            switch (MsHnd.what){
                case 1:
                    try {
                        defaultMediaPlayer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Snackbar.make(findViewById(android.R.id.content), "No paper!", Snackbar.LENGTH_LONG).show();
                    break;
                case 2:
                    try {
                        defaultMediaPlayer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Snackbar.make(findViewById(android.R.id.content), "Too hot!", Snackbar.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only Wi-Fi and mobile networks count, checked with the deprecated per-type getNetworkInfo.
     * Connected on either one gives true; any other transport gives false.
     */
    private boolean isConnected(RespondingToClamp respondingToClamp) {
        ConnectivityManager connectivityManager = (ConnectivityManager) respondingToClamp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        return (wifiInfo != null && wifiInfo.isConnected()) || (mobInfo != null && mobInfo.isConnected());
    }

    /**
     * The dialog cannot be cancelled. Both buttons leave this screen: Connect opens Wi-Fi
     * settings, and Cancel returns to CobraHome.
     */
    @SuppressWarnings("deprecation")
    private void showConnectionError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(RespondingToClamp.this);
        builder.setMessage("No internet connection")
                .setCancelable(false)
                .setPositiveButton("Connect", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                        finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(getApplicationContext(), CobraHome.class));
                        finish();
                    }
                });

        final AlertDialog alertDialog = builder.create();
        // The dialog buttons exist only after it is shown, so their text colours are set in the
        // show listener rather than on the builder.
        alertDialog.setOnShowListener(dialogInterface -> {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorDanger));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorStartBtn));
        });

        alertDialog.show();
    }
}
