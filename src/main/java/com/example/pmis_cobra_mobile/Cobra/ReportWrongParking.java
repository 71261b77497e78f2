/*
 * An Android screen for reporting and clamping a wrongly parked vehicle. The officer types a
 * plate, which fetches matching plates from a server as suggestions. The officer then photographs
 * the vehicle and picks a location, a clamp tool and a reason from spinners. Those spinners are
 * filled from lists stored in session storage. Completing the slide-to-act control checks that
 * every input is present. It then posts a JSON report with the compressed photo as a base64 data
 * URI. An OK reply shows a success dialog and prints a clamp ticket on the built-in printer
 * through GCAndroidPrint. The selection listeners, the camera result and the slider all share
 * state through plain instance fields, which the success dialog clears. The printer is initialised
 * in onCreate and freed in onDestroy.
 */
package com.example.pmis_cobra_mobile.Cobra;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.pmis_cobra_mobile.Common.RequestManager;
import com.example.pmis_cobra_mobile.Common.SessionManager;
import com.example.pmis_cobra_mobile.Helpers.ClampReasonHelper;
import com.example.pmis_cobra_mobile.Helpers.ClampToolsHelper;
import com.example.pmis_cobra_mobile.Helpers.ImageResizer;
import com.example.pmis_cobra_mobile.Helpers.LocationsHelper;
import com.example.pmis_cobra_mobile.R;
import com.evsavex.gcprinter.GCAndroidPrint;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.ncorti.slidetoact.SlideToActView;
import com.tiper.MaterialSpinner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in plain instance fields that several callbacks write and read. The spinner
 * listeners and onActivityResult set them, the slider validates them, reportVehicle and
 * printStartReceipt read them, and the success dialog clears them.
 */
public class ReportWrongParking extends AppCompatActivity {
    MaterialSpinner materialSpinnerWrong, materialSpinnerClampReasons, materialSpinnerToolRC;
    AutoCompleteTextView numberPlateStartSession,autoCompleteTextView, autoCompleteLocationLocations;
    Toolbar toolbars;
    ImageView takePicture, cameraScan;
    View bottomBar;
    LinearLayout cameraScanHolder;
    ProgressDialog pDialog;
    private static final double LIMIT_RANGE = 20.0;
    List<String> VehicleList;
    TextView text_address_vehicle_location_responding, text_address_vehicle_street_responding, clamp_vehicle_plate,
            clamp_vehicle_plate_nav;
    private Boolean showClampLayout = true;
    /**
     * selectedLocation, clampReason and selectedClampTool hold the ids sent to the server. The
     * matching ...String fields hold the display names printed on the ticket. getNumberPlateClean
     * is the sanitised plate, and encodedImageGetter only marks that a photo was taken.
     */
    String numberPlate, selectedLocation, clampReason, encodedImage, selectedLocationString,
            clampReasonString, selectedClampToolString,
            encodedImageGetter, getNumberPlateClean, fullImage, selectedClampTool;
    private FusedLocationProviderClient fusedLocationProviderClient ;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    private Location currentLocation, previousLocation;
    private Location cobraLocation;
    Button reportOkay,failOkay, clampOkay, clampAbortOkay, clampAbortConfirmOkay;
    Uri image_uri;
    KeyListener numberPlateStartSessionKeyListener;
    /**
     * bitmap and scaledBitmap hold the logo used in the ticket header. imageBitmap is the full
     * camera photo, and imageBitmapCompressed is its reduced copy, which is both previewed and
     * uploaded.
     */
    Bitmap bitmap, scaledBitmap, imageBitmap, imageBitmapCompressed;
    Dialog wrongParkingSuccess, wrongParkingFail, clampSuccess, clampAbort,
            clampAbortConfirmation;
    RequestQueue rQueue;
    private JsonObjectRequest jsonObjectRequest;
    SlideToActView slideToReportClamp;
    /**
     * Receives printer status messages. onCreate builds it on the main looper, so handleMessage
     * may touch views and show snackbars directly.
     */
    public class GcMsgHandler extends Handler {

        public GcMsgHandler(Looper looper)
        {
            super(looper);
        }

        /**
         * Plays the device's default notification ringtone as an audible alert. Callers catch any
         * exception, so a playback failure still lets the snackbar appear.
         */
        public void defaultMediaPlayer () throws Exception {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(ReportWrongParking.this, notification);
            r.play();
        }
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 (no paper) and what == 2 (too hot) are handled; every other message
            // code is ignored silently.
            switch (msg.what){
                case 1:
                    try {
                        defaultMediaPlayer();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    Snackbar.make(findViewById(android.R.id.content), "No paper!", Snackbar.LENGTH_LONG).show();
                    break;
                case 2:
                    try {
                        defaultMediaPlayer();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    Snackbar.make(findViewById(android.R.id.content), "Too hot!", Snackbar.LENGTH_LONG).show();
                    break;
            }
        }
    }

    /**
     * The three spinners are refilled on every start rather than once in onCreate, so returning to
     * the screen picks up lists stored in the session meanwhile.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        initLocations();
        initClampReasons();
        initClampTools();
    }

    @Override
    protected void onDestroy() {
        // Releases the printer initialised by GcPRNInit in onCreate, before the activity itself is
        // torn down.
        mGcAndroidPrint.GcPRNFree();
        super.onDestroy();
        // A report still in flight when the activity closes would otherwise leave its progress
        // dialog attached to a destroyed window.
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The printer must be initialised and given its message handler, language and barcode
        // settings before printStartReceipt can print a ticket.
        mGcAndroidPrint.GcPRNInit();
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_normal);
        // The logo is scaled to 300 by 90 pixels without filtering; this bitmap is what
        // GcPrintBitmap prints at the top of each ticket.
        scaledBitmap = Bitmap.createScaledBitmap(bitmap, 300, 90, false);
        GcMsgHandler mGcMsgHandler = new GcMsgHandler(getMainLooper());
        mGcAndroidPrint.GcSetMsgHandler(mGcMsgHandler);
        mGcAndroidPrint.GcSeLanguageType(0, 0);
        mGcAndroidPrint.GcSetBarcodeType(8);
        setContentView(R.layout.activity_report_wrong_parking);
        materialSpinnerWrong = findViewById(R.id.materialSpinnerWrong);
        materialSpinnerClampReasons = findViewById(R.id.materialSpinnerClampReasons);
        numberPlateStartSession = findViewById(R.id.numberPlateStartSession);
        slideToReportClamp = findViewById(R.id.slideToReportClamp);
        toolbars = findViewById(R.id.includeInProfile);
        takePicture= findViewById(R.id.takePicture);
        cameraScan= findViewById(R.id.cameraScan);
        cameraScanHolder = findViewById(R.id.cameraScanHolder);
        bottomBar = findViewById(R.id.bottomBar);
        materialSpinnerToolRC = findViewById(R.id.materialSpinnerToolRC);
        numberPlateStartSessionKeyListener = numberPlateStartSession.getKeyListener();
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_normal);
        scaledBitmap = Bitmap.createScaledBitmap(bitmap, 300, 90, false);
        VehicleList = new ArrayList<>();
        setSupportActionBar(toolbars);
        // setSupportActionBar has just installed the toolbar, so a null action bar here throws at
        // once rather than failing later.
        Objects.requireNonNull(getSupportActionBar()).setTitle("Report and clamp vehicle");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // initCamera wires the photo button only after the permission check passes.
        // autoCompleteVehicle starts plate lookups, and initReportClampSlider wires submission.
        initCamera();
        autoCompleteVehicle();
        initReportClampSlider();
        onBackArrowPressed();
    }

    /**
     * On slide completion the plate is sanitised, then inputs are checked in the order plate,
     * photo, location, tool, reason. Only the first missing one is reported. When all are present
     * the report is sent and the slider is hidden until reportVehicle's callback shows it again,
     * which blocks a second submission while one is pending.
     */
    private void initReportClampSlider() {
        slideToReportClamp.setOnSlideCompleteListener(slideToActView -> {
            cleanPlateNumber(numberPlate);
            // TextUtils.isEmpty treats null as empty. A field never set by its spinner therefore
            // fails the same way as one cleared to "" by the success dialog.
            if (TextUtils.isEmpty(getNumberPlateClean)) {
                Snackbar.make(findViewById(android.R.id.content), "Please type/choose number plate ", Snackbar.LENGTH_LONG).show();
            } else if (TextUtils.isEmpty(encodedImageGetter)) {
                Snackbar.make(findViewById(android.R.id.content), "Please take vehicle picture", Snackbar.LENGTH_LONG).show();
            } else if (TextUtils.isEmpty(selectedLocation)) {
                Snackbar.make(findViewById(android.R.id.content), "Please select clamp location", Snackbar.LENGTH_LONG).show();
            } else if (TextUtils.isEmpty(selectedClampTool)) {
                Snackbar.make(findViewById(android.R.id.content), "Please select clamp tool", Snackbar.LENGTH_LONG).show();
            } else if (TextUtils.isEmpty(clampReason)) {
                Snackbar.make(findViewById(android.R.id.content), "Please select clamp reason", Snackbar.LENGTH_LONG).show();
            } else {
                reportVehicle(selectedLocation, clampReason, getNumberPlateClean, selectedClampTool);
                slideToReportClamp.setVisibility(View.GONE);
            }
            // Reset runs on every path, so after a validation message the officer can slide again
            // straight away.
            slideToReportClamp.resetSlider();
        });
    }

    /**
     * Dexter asks for storage and camera permissions together. The photo button is wired only if
     * the check below passes; otherwise tapping it does nothing until the activity is recreated.
     */
    private void initCamera() {
        Dexter.withContext(this)
                .withPermissions(Arrays.asList(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA))
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                        // Before Android 10 the photo's media entry needs the storage grants too
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? multiplePermissionsReport.areAllPermissionsGranted()
                                : ContextCompat.checkSelfPermission(ReportWrongParking.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            takePicture();
                        }
                    }
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                        // Continuing the request lets the system permission prompt appear again
                        // instead of stopping at the rationale.
                        permissionToken.continuePermissionRequest();
                    }
                })
                .check();
    }

    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Matches the camera intent's result in onActivityResult; other request codes are ignored
     * there.
     */
    int REQUEST_CODE = 100;
    private void takePicture() {
        // Each tap inserts a fresh, empty MediaStore image entry and passes its uri as
        // EXTRA_OUTPUT, so the camera app writes the full-size photo there. The uri is kept in
        // image_uri so onActivityResult can read that photo back.
        takePicture.setOnClickListener(view -> {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "wrong parking");
            image_uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri);
            startActivityForResult(cameraIntent, REQUEST_CODE);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture (any result other than RESULT_OK) leaves the previous photo, preview
        // and marker untouched.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            try {
                // The full photo is read from image_uri and reduced by ImageResizer towards a
                // 345600-byte target. Only the reduced bitmap is kept for preview and upload.
                imageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), image_uri);
                int targetSizeBytes = 345600;
                imageBitmapCompressed = ImageResizer.reduceBitmapSize(imageBitmap, targetSizeBytes);

                RequestOptions requestOptions = new RequestOptions()
                        .error(R.drawable.image) // Placeholder image to show in case of error
                        .placeholder(R.drawable.image) // Placeholder image to show while loading
                        .fitCenter(); // Fit the image inside the view

                // Glide fits the reduced bitmap into the cameraScan preview and falls back to the
                // placeholder drawable on error.
                Glide.with(this)
                        .load(imageBitmapCompressed)
                        .apply(requestOptions)
                        .into(cameraScan);

                // Marker checked by the slider that a photo has been taken
                encodedImageGetter = "i have a picture";
            } catch (IOException e) {
                // If reading the photo fails, the marker keeps its previous value, so a first
                // failed capture still leaves the slider refusing to submit.
                e.printStackTrace();
            }
        }
    }

    /**
     * Compresses to PNG, which is lossless and therefore ignores the quality value of 100. Base64
     * NO_WRAP keeps the text free of line breaks inside the JSON string. The result has no prefix;
     * reportVehicle adds the data URI header.
     */
    private String encodeImage(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] imageByte = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(imageByte, Base64.NO_WRAP);
    }

    private void selectWrongParkingLocation() {
        SessionManager sessionManagerLocations = new SessionManager(this,"userLocationSession");
        // Each stored location is shown by its toString through a plain ArrayAdapter; the
        // selection listener below then maps a pick back to its id and name.
        ArrayAdapter<LocationsHelper> vehicleResultsOfSearch = new ArrayAdapter<LocationsHelper>(
                this, android.R.layout.simple_list_item_1,
                sessionManagerLocations.getLocationDetailsFromSession());
        materialSpinnerWrong.setAdapter(vehicleResultsOfSearch);
        vehicleResultsOfSearch.notifyDataSetChanged();
        initSelection();
    }

    private void initSelection() {
        materialSpinnerWrong.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner materialSpinner, View view, int position, long id) {
                LocationsHelper selectedLocationS = (LocationsHelper)materialSpinner.getSelectedItem();
                // A selection event without an item throws, so the location id and name are only
                // ever copied from a real LocationsHelper.
                if (selectedLocationS == null) throw new AssertionError();
                selectedLocation = selectedLocationS.getLocationId();
                selectedLocationString = selectedLocationS.getLocationName();
            }

            @Override
            public void onNothingSelected(MaterialSpinner materialSpinner) {

            }
        });
    }

    /**
     * Fills the spinner only when the session reports stored locations. Otherwise the spinner
     * stays empty and the slider stops at "Please select clamp location".
     */
    private void initLocations() {
        SessionManager sessionManager = new SessionManager(this,"userLocationSession");
        if (sessionManager.checkLocationStatus()){
            selectWrongParkingLocation();
        }
    }

    /**
     * Same pattern as the location spinner, using the list stored under "clampVehicleReason".
     */
    private void selectClampReason() {
        SessionManager sessionManagerReasons = new SessionManager(this,"clampVehicleReason");
        ArrayAdapter<ClampReasonHelper> clampReasonSessionResults = new ArrayAdapter<ClampReasonHelper>(
                this, android.R.layout.simple_list_item_1,
                sessionManagerReasons.getClampReasonsFromSession());
        materialSpinnerClampReasons.setAdapter(clampReasonSessionResults);
        clampReasonSessionResults.notifyDataSetChanged();
        initClampSelection();
    }

    private void initClampSelection() {
        materialSpinnerClampReasons.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener(){
            @Override
            public void onItemSelected(MaterialSpinner materialSpinner, View view, int position, long id) {
                ClampReasonHelper getClampVehReasons = (ClampReasonHelper)materialSpinner.getSelectedItem();
                if (getClampVehReasons == null) throw new AssertionError();
                // The description id goes to the server as description_id, and the description
                // text is printed on the ticket.
                clampReason = getClampVehReasons.getDescription_id();
                clampReasonString = getClampVehReasons.getDescription();
            }

            @Override
            public void onNothingSelected(MaterialSpinner materialSpinner) {

            }
        });
    }

    /**
     * With no stored reasons the spinner stays empty and the slider always stops at the reason
     * check.
     */
    private void initClampReasons() {
        SessionManager sessionManager = new SessionManager(this,"clampVehicleReason");
        if (sessionManager.checkVehicleClamReasonStatus()) {
            selectClampReason();
        }
    }

    /**
     * Same pattern again for clamp tools, from the "clampTool" session list.
     */
    private void selectClampTool() {
        SessionManager sessionManagerTools = new SessionManager(this, "clampTool");
        ArrayAdapter<ClampToolsHelper> clampToolSessionResults = new ArrayAdapter<ClampToolsHelper>(
                this, android.R.layout.simple_list_item_1,
                sessionManagerTools.getClampToolDetailsFromSession());
        materialSpinnerToolRC.setAdapter(clampToolSessionResults);
        clampToolSessionResults.notifyDataSetChanged();
        initClampToolSelection();
    }

    private void initClampToolSelection() {
        materialSpinnerToolRC.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener(){
            @Override
            public void onItemSelected(MaterialSpinner materialSpinner, View view, int position, long id) {
                ClampToolsHelper selectedToolLoc = (ClampToolsHelper)materialSpinner.getSelectedItem();
                if (selectedToolLoc == null) throw new AssertionError();
                // The tool id is sent as clamp_tool_id, and the clamp number is what the ticket
                // prints as "Clamp Tool".
                selectedClampTool = selectedToolLoc.getClamp_tool_id();
                selectedClampToolString = selectedToolLoc.getClamp_number();
            }
            @Override
            public void onNothingSelected(MaterialSpinner materialSpinner) {

            }
        });
    }

    /**
     * Without stored tools the spinner stays empty and submission stops at "Please select clamp
     * tool".
     */
    private void initClampTools() {
        SessionManager sessionManager = new SessionManager(this,"clampTool");
        if (sessionManager.checkClampToolStatus()){
            selectClampTool();
        }
    }

    private void reportVehicle(String selectedLocation, String clampReason, String getNumberPlateClean, String selectedClampTool) {
        // A non-cancellable progress dialog blocks the screen until the server callback dismisses
        // it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Reporting...");
        pDialog.setCancelable(false);
        pDialog.show();
        SessionManager sessionManager = new SessionManager(this, "userLoginSession");
        // The logged-in user's id from "userLoginSession" is sent as clamped_by_id.
        HashMap<String, String> userDetails = sessionManager.getUserDetailsFromSession();
        // Depends on imageBitmapCompressed set by onActivityResult. The slider's photo check is
        // what ensures a photo was taken before this runs.
        String images = encodeImage(imageBitmapCompressed);
        // Adds the data URI header to the base64 text, giving "data:image/PNG;base64," followed by
        // the encoded bytes.
        fullImage = "data:image/PNG;base64," + images;
        Log.d("imaged", fullImage);
        JSONObject startDetails = new JSONObject();
        try {
            startDetails.put("plate_number", getNumberPlateClean);
            startDetails.put("clamped_by_id", userDetails.get("id"));
            startDetails.put("clamp_tool_id", selectedClampTool);
            startDetails.put("clamping_location_id", selectedLocation);
            // clamped_for is always the fixed string "2" for reports made from this screen.
            startDetails.put("clamped_for", "2");
            startDetails.put("description_id", clampReason);
            startDetails.put("vehicle_photo", fullImage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every reply first dismisses the dialog and shows the slider again. Status "OK" opens the
        // success dialog, prints the ticket and shows the server message. "OTHER" only shows the
        // message and keeps the form for correction. Any other status opens the error dialog. A
        // reply without "status" or "details.message" lands in the JSONException handler.
        RequestManager.getInstance(this, response -> {
            Log.d("startDetails", response.toString());
            pDialog.dismiss();
            slideToReportClamp.setVisibility(View.VISIBLE);
            try {
                JSONObject jsonObject = new JSONObject(response);
                String states = jsonObject.getString("status");
                if (states.equals("OK")){
                    showReportConfirmation();
                    // Printing works here because the form fields are cleared only when the
                    // officer taps okay in the success dialog, which cannot happen before this
                    // line runs.
                    printStartReceipt();
                    Snackbar.make(findViewById(android.R.id.content), jsonObject.getJSONObject("details").getString("message"), Snackbar.LENGTH_LONG).show();
                } else if (states.equals("OTHER")){
                    Snackbar.make(findViewById(android.R.id.content), jsonObject.getJSONObject("details").getString("message"), Snackbar.LENGTH_LONG).show();
                } else {
                    showReportErrorConfirmation();
                    Log.d("reportError", jsonObject.getJSONObject("details").getString("message"));
                    Snackbar.make(findViewById(android.R.id.content), jsonObject.getJSONObject("details").getString("message"), Snackbar.LENGTH_LONG).show();
                }

            } catch (JSONException error) {
                error.printStackTrace();
                Log.d("upload", error.getMessage() );
                // The snackbar shows the exception's own text followed by a generic notice.
                Snackbar.make(findViewById(android.R.id.content), error +" Something went wrong", Snackbar.LENGTH_LONG).show();
            }
        }).postRequestReport(startDetails, "https://cobra-server.example/PMIS-API/api/clamping/clamp_vehicle_by_cobra.php");
    }

    /**
     * Created when the activity is constructed, so onCreate can initialise it before anything else
     * uses it.
     */
    GCAndroidPrint mGcAndroidPrint = new GCAndroidPrint();

    private void printStartReceipt() {
        SessionManager sessionManager = new SessionManager(this, "userLoginSession");
        HashMap<String, String> userDetails = sessionManager.getUserDetailsFromSession();
        // Any non-zero printer status shows "Busy" and prints nothing. There is no retry, so the
        // ticket for that report is skipped.
        int status = mGcAndroidPrint.GcGetPrnStatus();
        if (status != 0){
            Snackbar.make(findViewById(android.R.id.content), "Busy ,please wait.", Snackbar.LENGTH_LONG).show();
        } else {
            // The ticket is composed top to bottom: the scaled logo, header lines, a title between
            // separators, label/value rows, then footer lines. GcPrintText(true) is issued only
            // after every line has been drawn.
            mGcAndroidPrint.GcPrintBitmap(scaledBitmap, 2, false);
            mGcAndroidPrint.GcDrawFormatText("\r".toCharArray(), null);
            mGcAndroidPrint.GcDrawText(null, 0, "P. O Box 0000 Sample City".toCharArray(), 1, null, 0);
            mGcAndroidPrint.GcDrawText(null, 0, "TIN: 0000000000".toCharArray(), 1, null, 0);
            mGcAndroidPrint.GcDrawText(null, 0, "Tel No: 0000000000".toCharArray(), 1, null, 0);
            mGcAndroidPrint.GcDrawText(null, 0, "".toCharArray(), 1, null, 0);
            mGcAndroidPrint.GcDrawText("-------------------------------".toCharArray(), 0, null, 0, null, 0);
            mGcAndroidPrint.GcDrawText(null, 0, "CLAMP TICKET".toCharArray(), 1, null, 0);
            mGcAndroidPrint.GcDrawText("-------------------------------".toCharArray(), 0, null, 0, null, 0);
            // Row values come from the session user (full name, device serial in upper case) and
            // from the display names set by the spinner listeners.
            mGcAndroidPrint.GcDrawText("Client Name. :".toCharArray(), 0, null, 0, userDetails.get("fullName").toCharArray(),1);
            mGcAndroidPrint.GcDrawText("Client Phone. :".toCharArray(), 0, null, 0, "000000000000".toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Vehicle No. :".toCharArray(), 0, null, 0, getNumberPlateClean.toCharArray(),1);
            mGcAndroidPrint.GcDrawText("Clamp Location :".toCharArray(), 0, null, 0, selectedLocationString.toCharArray(),6);
            mGcAndroidPrint.GcDrawText("Clamp Tool :".toCharArray(), 0, null, 0, selectedClampToolString.toCharArray(),1);
            mGcAndroidPrint.GcDrawText("Clamp Reason :".toCharArray(), 0, null, 0, clampReasonString.toCharArray(), 1);
            // The amounts are fixed text, not computed. The total row reads 80,000, the sum of the
            // two 40,000 rows as written.
            mGcAndroidPrint.GcDrawText("Outstanding Balance :".toCharArray(), 0, null, 0, "40,000 shs".toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Clamp Fee :".toCharArray(), 0, null, 0, "40,000 shs".toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Total  Due :".toCharArray(), 0, null, 0, "80,000 shs".toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Clamped By :".toCharArray(), 0, null, 0, userDetails.get("fullName").toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("Device no :".toCharArray(), 0, null, 0, userDetails.get("deviceSerial").toUpperCase().toCharArray(), 1);
            mGcAndroidPrint.GcDrawText("-------------------------------".toCharArray(), 0, null, 0, null, 0);
            mGcAndroidPrint.GcDrawText("Please clear all your balances to be unclamped.".toCharArray(), 0, null, 0, null, 1);
            mGcAndroidPrint.GcDrawText("Thank you !".toCharArray(), 0, null, 0, null, 1);
            mGcAndroidPrint.GcDrawText("support@operator.example".toCharArray(), 0, null, 0, null, 1);
            mGcAndroidPrint.GcDrawText("Customer Care: 0000000000".toCharArray(), 0, null, 0, null, 1);
            mGcAndroidPrint.GcPrintText(true);
        }
    }

    private void autoCompleteVehicle() {
        // Each text change, including one made by code, triggers its own server search with the
        // whole current text. For example, typing "UB" sends "U" and then "UB".
        numberPlateStartSession.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                populateVehiclePlate(charSequence);
            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Posts {"hint": text}. On status OK it clears VehicleList and refills it with each
     * details.content entry's plate_number. The adapter built on VehicleList then drives the
     * suggestion drop-down. Other statuses leave the earlier suggestions in place.
     */
    private void populateVehiclePlate(CharSequence charSequence) {
        JSONObject startDetails = new JSONObject();
        try {
            startDetails.put("hint", charSequence);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestManager.getInstance(this, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String states = jsonObject.getString("status");
                if (states.equals("OK")){
                    JSONArray vehicleArray = jsonObject.getJSONObject("details").getJSONArray("content");
                    VehicleList.clear();
                    for (int i = 0; i < vehicleArray.length();i++){
                        String plateNumberFound = vehicleArray.getJSONObject(i).getString("plate_number");
                        VehicleList.add(plateNumberFound);
                        // The adapter is rebuilt on each pass over the same list, so the last one
                        // set holds every plate. An empty content array clears the list but sets
                        // no new adapter.
                        ArrayAdapter<String> vehicleResultsOfSearch = new ArrayAdapter<String>(
                                this, android.R.layout.simple_list_item_1, VehicleList);
                        numberPlateStartSession.setAdapter(vehicleResultsOfSearch);
                        vehicleResultsOfSearch.notifyDataSetChanged();
                    }
                }
            } catch (JSONException error){
                Log.d("CATCH EXCEPTION", Objects.requireNonNull(error.getMessage()));
                error.printStackTrace();
                Snackbar.make(findViewById(android.R.id.content), error +" Something went wrong", Snackbar.LENGTH_LONG).show();
            }
            // The 10-pixel drop-down offset is applied after every reply, including failed ones.
            numberPlateStartSession.setDropDownVerticalOffset(10);
        }).postRequest(startDetails, "https://cobra-server.example/PMIS-API/api/vehicles/search_vehicle.php");
    }

    private void onBackArrowPressed(){
        // The toolbar's up arrow acts exactly like the system back button.
        toolbars.setNavigationOnClickListener(v -> onBackPressed());
    }

    // Reads the plate from the input field and keeps only letters and digits
    private void cleanPlateNumber(String numberPlate){
        // Trims, then removes every character that is not an ASCII letter or digit, keeping case.
        // For example, " UBA 12#3 " becomes "UBA123", and "--" becomes "", which the slider
        // rejects.
        getNumberPlateClean  = numberPlateStartSession.getText().toString().trim()
                .replaceAll("[^a-zA-Z0-9]", "");
    }

    /**
     * Opens a non-cancellable success dialog whose only exit is its okay button. Pressing okay
     * resets the form for the next vehicle.
     */
    private void showReportConfirmation() {
        wrongParkingSuccess = new Dialog(this);
        wrongParkingSuccess.requestWindowFeature(Window.FEATURE_NO_TITLE);
        wrongParkingSuccess.setContentView(R.layout.wrong_parking_and_clamp_success);
        Objects.requireNonNull(wrongParkingSuccess.getWindow()).
                setBackgroundDrawable(getDrawable(R.drawable.card_other_shape));
        wrongParkingSuccess.setCancelable(false);
        reportOkay = wrongParkingSuccess.findViewById(R.id.reportOkay);
        wrongParkingSuccess.show();
        reportOkay.setOnClickListener(view -> {
            wrongParkingSuccess.dismiss();
            // Selection -1 leaves each spinner with nothing chosen, matching the ids cleared
            // below.
            materialSpinnerClampReasons.setSelection(-1);
            materialSpinnerWrong.setSelection(-1);
            materialSpinnerToolRC.setSelection(-1);
            cameraScan.setImageResource(R.drawable.image);
            // Clearing the text fires the TextWatcher, so one more search is sent with an empty
            // hint.
            numberPlateStartSession.setText("");
            clampReason = "";
            selectedLocation = "";
            selectedClampTool = "";
            fullImage = "";
            // Clearing the marker makes the slider demand a new photo, even though the previous
            // reduced bitmap is still held.
            encodedImageGetter = "";
            selectedLocationString = "";
            selectedClampToolString = "";
            clampReasonString = "";
        });
    }

    /**
     * Opens a non-cancellable error dialog that only dismisses itself. The form keeps its values,
     * so the officer can slide again to resubmit.
     */
    private void showReportErrorConfirmation() {
        wrongParkingFail = new Dialog(this);
        wrongParkingFail.requestWindowFeature(Window.FEATURE_NO_TITLE);
        wrongParkingFail.setContentView(R.layout.wrong_parking_error);
        Objects.requireNonNull(wrongParkingFail.getWindow()).
                setBackgroundDrawable(getDrawable(R.drawable.card_other_shape));
        wrongParkingFail.setCancelable(false);
        failOkay = wrongParkingFail.findViewById(R.id.failOkay);
        wrongParkingFail.show();
        failOkay.setOnClickListener(view -> wrongParkingFail.dismiss());
    }
}
