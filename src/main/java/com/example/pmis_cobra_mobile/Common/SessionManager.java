/*
 * Persists login details, assigned locations, the current clamp response and three lookup lists
 * (clamp tools, abort reasons, vehicle clamp reasons) in an Android SharedPreferences file picked
 * when the object is built. Each create method stages a boolean flag plus its values through one
 * shared editor and commits at once, and the matching check method reads that flag back with false
 * as the default. List stores keep the raw JSON string they are given and turn it into typed
 * helper lists with Gson only when read. Because an instance is tied to one file name, a read
 * finds data only through an instance opened on the same file the data was written to.
 */
package com.example.pmis_cobra_mobile.Common;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.pmis_cobra_mobile.Helpers.AbortReasonsHelper;
import com.example.pmis_cobra_mobile.Helpers.ClampReasonHelper;
import com.example.pmis_cobra_mobile.Helpers.ClampToolsHelper;
import com.example.pmis_cobra_mobile.Helpers.LocationsHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class SessionManager {

    SharedPreferences.Editor editorClampResponse;
    /**
     * Handle on the preferences file named by the constructor's case_; every getter and check
     * method reads from it.
     */
    SharedPreferences uSerSession;
    /**
     * Single editor created once and reused by every write; each write method commits before
     * returning, so no staged change is left pending after the call.
     */
    SharedPreferences.Editor editor;
    Context context;

    //shared pre file name
    public static final String USER_SESSION = "userLoginSession";
    public static final String USER_LOCATIONS = "userLocationSession";
    public static final String CLAMP_RESPONSE = "clampResponse";
    public static final String CLAMP_TOOL = "clampTool";
    public static final String ABORT_REASON = "abortReason";
    public static final String CLAMP_VEHICLE_REASON = "clampVehicleReason";


    //All login user data
    public static final String KEY_USER_ID = "id";
    public static final String KEY_FULL_NAME = "fullName";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_ROLE = "role";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_PROFILE_PIC = "profilePic";
    public static final String KEY_DEVICE_SERIAL = "deviceSerial";

    private static final String IS_LOGIN = "IsLoggedIn";

    //All user location data
    private static final String IS_LOCATION_SET = "IsLocationSet";
    public static final String KEY_LOCATIONS = "assignedLocations";

    //Clamp response location
    private static final String IS_RESPONSE_SET = "IsResponseSet";
    public static final String KEY_CLAMP_TRAN_ID = "clampTranId";
    public static final String KEY_CLAMP_PLATE_NO = "plateNo";
    public static final String KEY_CLAMPED_FOR = "clampReason";
    public static final String KEY_CLAMP_LOC_ID = "clampLocId";
    public static final String KEY_CLAMP_STR_NAME = "clampStrName";
    public static final String KEY_CLAMP_LOC_NAME = "clampLocName";
    public static final String KEY_CLAMP_LOCATION_LAT = "lat";
    public static final String KEY_CLAMP_LOCATION_LNG = "lng";

    //All user tools data
    private static final String IS_CLAMP_SET = "IsClampToolSet";
    public static final String KEY_CLAMP_TOOLS = "clampTools";

    //All abort reasons
    private static final String IS_ABORT_REASON_SET = "IsAbortReasonSet";
    public static final String KEY_ABORT_REASONS = "abortReasons";

    //All Vehicle clamp reasons
    private static final String IS_CLAMP_REASON_SET = "IsClampReasonSet";
    public static final String KEY_CLAMP_REASONS = "clampReasons";

    /**
     * case_ is the file name, so two instances built with the same name see the same data and
     * instances with different names do not; MODE_PRIVATE keeps the file readable only by this
     * app.
     */
    public SessionManager(Context _context, String case_){
        uSerSession = _context.getSharedPreferences(case_, Context.MODE_PRIVATE);
        editor = uSerSession.edit();

    }

    /**Stroring data in session during login*/
    public void createLoginSession(String fullName, String username, String phone,
                                   String role, String id, String email, String image_, String deviceSerial_){

        // The flag and all values go out in the one commit below, so checkLoginStatus cannot
        // report true while the details are still unsaved.
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_USER_ID, id);
        editor.putString(KEY_FULL_NAME, fullName);
        editor.putString(KEY_USERNAME, username);
        editor.putString(KEY_PHONE, phone);
        editor.putString(KEY_ROLE, role);
        editor.putString(KEY_EMAIL, email);
        editor.putString(KEY_PROFILE_PIC, image_);
        editor.putString(KEY_DEVICE_SERIAL, deviceSerial_);

        // commit writes before returning, unlike apply, so a read straight after login already
        // sees these values.
        editor.commit();

    }

    /**HashMap to store user data any time we want*/
    public HashMap<String, String> getUserDetailsFromSession(){
        // All eight keys are always present in the returned map; a value is null when nothing was
        // stored for it, for example after userLogout, so callers must null-check the values, not
        // the keys.
        HashMap<String, String> userData = new HashMap<>();
        userData.put(KEY_FULL_NAME, uSerSession.getString(KEY_FULL_NAME, null));
        userData.put(KEY_USERNAME, uSerSession.getString(KEY_USERNAME, null));
        userData.put(KEY_USER_ID, uSerSession.getString(KEY_USER_ID, null));
        userData.put(KEY_PHONE, uSerSession.getString(KEY_PHONE, null));
        userData.put(KEY_ROLE, uSerSession.getString(KEY_ROLE, null));
        userData.put(KEY_EMAIL, uSerSession.getString(KEY_EMAIL, null));
        userData.put(KEY_PROFILE_PIC, uSerSession.getString(KEY_PROFILE_PIC, null));
        userData.put(KEY_DEVICE_SERIAL, uSerSession.getString(KEY_DEVICE_SERIAL, null));

        return userData;
    }

    /**Boolean to check if user is logged in*/
    public boolean checkLoginStatus(){
        // A file with no IS_LOGIN entry, such as a fresh install or one emptied by userLogout,
        // yields the default false.
        if(uSerSession.getBoolean(IS_LOGIN, false)){
            return true;
        }else return false;
    }

    /**Here we are removing all the session details*/
    public void userLogout(){
        // clear removes every key in this instance's file, flags included, so every check method
        // on that file returns false afterwards; files opened under other names are untouched.
        editor.clear();
        editor.commit();

    }

    /**Create session for user locations*/
    public void createUserLocation(String locations){
        // The string is stored as given and parsed only in getLocationDetailsFromSession, so it
        // must be a JSON array of objects keyed by LocationsHelper's field names.
        editor.putBoolean(IS_LOCATION_SET, true);
        editor.putString(KEY_LOCATIONS, locations);
        //commit changes
        editor.commit();
    }

    public ArrayList<LocationsHelper> getLocationDetailsFromSession(){
        Gson assignedLoc = new Gson();
        String assignedLocs = uSerSession.getString(KEY_LOCATIONS, null);
        // The anonymous TypeToken subclass keeps the generic type ArrayList<LocationsHelper>,
        // which erasure would drop from a plain class literal, so Gson builds LocationsHelper
        // items rather than generic maps.
        Type type = new TypeToken<ArrayList<LocationsHelper>>(){}.getType();
        // Gson matches JSON keys to field names exactly, e.g.
        // [{"StreetName":"Main","LocationName":"Gate A","LocationId":"3","NumberSlots":"12"}]
        // gives one item; nothing stored gives null, and malformed JSON throws
        // JsonSyntaxException.
        ArrayList<LocationsHelper> assignedLocationToWork = assignedLoc.fromJson(assignedLocs, type);
        return assignedLocationToWork;
    }

    public boolean checkLocationStatus(){
        if(uSerSession.getBoolean(IS_LOCATION_SET, false)){
            return true;
        }else return false;
    }

    /**
     * All eight parameters are Strings, so the compiler cannot catch arguments passed out of
     * order; lat and lng are kept as text, not numbers.
     */
    public void createClampResponseLocation(String lat, String lng, String plateNo, String clampTranId, String clampLocId, String clampLocationName, String clampStreetName, String clampedFor){

        editor.putBoolean(IS_RESPONSE_SET, true);//is clamp response available
        editor.putString(KEY_CLAMP_LOCATION_LAT, lat);//latitude
        editor.putString(KEY_CLAMP_LOCATION_LNG, lng);//longitude
        editor.putString(KEY_CLAMP_PLATE_NO, plateNo);//plate number
        editor.putString(KEY_CLAMP_TRAN_ID, clampTranId);//transaction id
        editor.putString(KEY_CLAMP_LOC_ID, clampLocId);//clamp location id
        editor.putString(KEY_CLAMP_LOC_NAME, clampLocationName);//Clamp location name
        editor.putString(KEY_CLAMP_STR_NAME, clampStreetName);//clamp street name
        editor.putString(KEY_CLAMPED_FOR, clampedFor);//clamp reason

        //commit changes
        editor.commit();
    }

    /**
     * Returns the clamp fields under the same keys used to write them, e.g. "lat" and "lng"; a
     * value is null for anything not stored.
     */
    public HashMap<String, String> getClampLocationFromSession(){
        HashMap<String, String> clampLocationData = new HashMap<>();
        clampLocationData.put(KEY_CLAMP_LOCATION_LAT, uSerSession.getString(KEY_CLAMP_LOCATION_LAT, null));
        clampLocationData.put(KEY_CLAMP_LOCATION_LNG, uSerSession.getString(KEY_CLAMP_LOCATION_LNG, null));
        clampLocationData.put(KEY_CLAMP_PLATE_NO, uSerSession.getString(KEY_CLAMP_PLATE_NO, null));
        clampLocationData.put(KEY_CLAMP_TRAN_ID, uSerSession.getString(KEY_CLAMP_TRAN_ID, null));
        clampLocationData.put(KEY_CLAMP_LOC_ID, uSerSession.getString(KEY_CLAMP_LOC_ID, null));
        clampLocationData.put(KEY_CLAMP_LOC_NAME, uSerSession.getString(KEY_CLAMP_LOC_NAME, null));
        clampLocationData.put(KEY_CLAMP_STR_NAME, uSerSession.getString(KEY_CLAMP_STR_NAME, null));
        clampLocationData.put(KEY_CLAMPED_FOR, uSerSession.getString(KEY_CLAMPED_FOR, null));

        return clampLocationData;
    }

    /**
     * Reads the flag set by createClampResponseLocation; false if no response was saved or the
     * file has been cleared.
     */
    public boolean clampResponseStatus(){
        if(uSerSession.getBoolean(IS_RESPONSE_SET, false)){
            return true;
        }else return false;
    }

    /**
     * Like userLogout, this clears every key in the file, not only the clamp keys, so any login or
     * list data kept in the same file is removed too.
     */
    public void clearClampResponse(){

        //clear editor
        editor.clear();
        //commit changes
        editor.commit();
    }

    /**Crete a session for clamp tools*/
    public void createUserClampTools(String clampTools){

        // The tools JSON is kept unparsed; getClampToolDetailsFromSession expects objects keyed
        // clamp_tool_id and clamp_number.
        editor.putBoolean(IS_CLAMP_SET, true);//are clamp tools available
        editor.putString(KEY_CLAMP_TOOLS, clampTools);//clamp tools
        //commit changes
        editor.commit();
    }

    public ArrayList<ClampToolsHelper> getClampToolDetailsFromSession(){
        Gson assignedClampTools = new Gson();
        String clampTools = uSerSession.getString(KEY_CLAMP_TOOLS, null);
        Type type = new TypeToken<ArrayList<ClampToolsHelper>>(){}.getType();
        // Yields null when no tools were stored, because Gson returns null for a null input
        // string.
        ArrayList<ClampToolsHelper> assignedTools = assignedClampTools.fromJson(clampTools, type);
        return assignedTools;
    }

    public boolean checkClampToolStatus(){
        if(uSerSession.getBoolean(IS_CLAMP_SET, false)){
            return true;
        }else return false;
    }

    //Crete a session for abort reasons
    public void createUserAbortReason(String abortClampReasons){

        // Expects a JSON array of objects with reason_id and reason keys, which
        // getAbortReasonsFromSession maps onto AbortReasonsHelper.
        editor.putBoolean(IS_ABORT_REASON_SET, true);//are abort reasons available
        editor.putString(KEY_ABORT_REASONS, abortClampReasons);//abort reasons
        //commit changes
        editor.commit();
    }

    public ArrayList<AbortReasonsHelper> getAbortReasonsFromSession(){
        Gson assignedAbortReasons = new Gson();
        String assignedReasons = uSerSession.getString(KEY_ABORT_REASONS, null);
        Type type = new TypeToken<ArrayList<AbortReasonsHelper>>(){}.getType();
        // Same Gson path as the other list readers: the TypeToken fixes the element type, and
        // absent data gives null.
        ArrayList<AbortReasonsHelper> clampAbortReasons = assignedAbortReasons.fromJson(assignedReasons, type);
        return clampAbortReasons;
    }

    public boolean checkAbortReasonStatus(){
        if(uSerSession.getBoolean(IS_ABORT_REASON_SET, false)){
            return true;
        }else return false;
    }

    //Crete a session for Clamp reasons
    public void createUserClampReason(String clampReasons){

        // Stored under "clampReasons", a different key from "clampReason" used for the single
        // reason of the current clamp response, so the two never overwrite each other.
        editor.putBoolean(IS_CLAMP_REASON_SET, true);//are clamp reasons available
        editor.putString(KEY_CLAMP_REASONS, clampReasons);//clamp reasons
        //commit changes
        editor.commit();
    }

    public ArrayList<ClampReasonHelper> getClampReasonsFromSession(){
        Gson assignedClampReasons = new Gson();
        String assignedVehicleClampReasons = uSerSession.getString(KEY_CLAMP_REASONS, null);
        Type type = new TypeToken<ArrayList<ClampReasonHelper>>(){}.getType();
        // Items need description_id and description keys to fill ClampReasonHelper.
        ArrayList<ClampReasonHelper> clampVehicleReasons = assignedClampReasons.fromJson(assignedVehicleClampReasons, type);
        return clampVehicleReasons;
    }

    /**
     * Stays false until createUserClampReason has committed to this same file.
     */
    public boolean checkVehicleClamReasonStatus(){
        if(uSerSession.getBoolean(IS_CLAMP_REASON_SET, false)){
            return true;
        }else return false;
    }
}
