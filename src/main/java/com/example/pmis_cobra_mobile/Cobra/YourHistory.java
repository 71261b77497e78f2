/*
 * Shows the session user's clamp transactions in a searchable list. Each time the screen starts,
 * it reads the user id from the login session and posts it with a fixed status filter through
 * RequestManager. Each returned transaction becomes a ListClampHistoryHelper in a list that is
 * handed to a new adapter. A shimmer placeholder runs while the request is pending and is hidden
 * on every reply path. The toolbar's search box filters through the adapter, which exists only
 * after a reply with status OK.
 */
package com.example.pmis_cobra_mobile.Cobra;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.pmis_cobra_mobile.Common.RequestManager;
import com.example.pmis_cobra_mobile.Common.SessionManager;
import com.example.pmis_cobra_mobile.Helpers.ListClampHistoryHelper;
import com.example.pmis_cobra_mobile.Modal.ListClampHistoryAdaptor;
import com.example.pmis_cobra_mobile.R;
import com.google.android.material.snackbar.Snackbar;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YourHistory extends AppCompatActivity {

    /**
     * Refilled by each reply with status OK and passed to the adapter; it is cleared first, so a
     * refetch replaces the rows instead of appending to them.
     */
    List<ListClampHistoryHelper> listOfClampedVehicles;
    /**
     * Null until the first reply with status OK, and replaced by a new instance on each later one,
     * so the search listener must check for null.
     */
    ListClampHistoryAdaptor adapter;
    RecyclerView recyclerViewClampedList;
    Toolbar toolbars;
    ShimmerLayout placeholder;

    String streetList_, LocationList_, slotsList_,  sessionIdList_, startTimeList_, endTimeList_, startDeviceList_, endDeviceList_, plateNumberList_, sessionCheck_;


    /**
     * Runs after onCreate and again every time the screen becomes visible, so the history is
     * fetched on each return, not only on first launch.
     */
    @Override
    protected void onStart() {
        super.onStart();
        listMyTodayClampHistory();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the shimmer that the fetch started so it does not keep animating while the screen
        // is hidden.
        placeholder.stopShimmerAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_your_history);

        /*----Full Screen Activity----*/
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);

        toolbars = findViewById(R.id.includeInProfile);
        placeholder = findViewById(R.id.placeholderHistory);

        listOfClampedVehicles = new ArrayList<>();
        recyclerViewClampedList = findViewById(R.id.recyclerViewClampedList);
        // Declares that the RecyclerView's own size does not depend on its items, so item changes
        // need not remeasure it.
        recyclerViewClampedList.setHasFixedSize(true);
        recyclerViewClampedList.setLayoutManager(new LinearLayoutManager(this));

        setSupportActionBar(toolbars);
        // requireNonNull fails at once if setSupportActionBar did not install an action bar from
        // the toolbar.
        Objects.requireNonNull(getSupportActionBar()).setTitle("Your clamp history");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // Makes the up arrow enabled above behave like the system back button.
        onBackArrowPressed();
    }

    private void onBackArrowPressed() { toolbars.setNavigationOnClickListener(view -> onBackPressed()); }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.searchClampedList);
        SearchView searchView = (SearchView) menuItem.getActionView();
        // Filtering happens on every keystroke rather than on submit; until the first OK reply,
        // adapter is null and typing has no effect.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if(adapter!=null){
                    adapter.getFilter().filter(newText);
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Posts the user's id with clamp_status_id "3" and rebuilds the list from the reply.
     * RequestManager reports transport failures as status OTHER with a details.message, so both
     * the OTHER branch and the final else just show that message. A reply missing any expected
     * field throws JSONException into the catch, and no new adapter is set.
     */
    private void listMyTodayClampHistory(){
        placeholder.startShimmerAnimation();
        SessionManager sessionManager = new SessionManager(this, "userLoginSession");
        // The session's "id" becomes clamped_by_id; if it is absent, get returns null and
        // org.json's put drops the key rather than sending it.
        HashMap<String, String> userDetails = sessionManager.getUserDetailsFromSession();

        JSONObject conductorDetails = new JSONObject();
        try {
            conductorDetails.put("clamped_by_id", userDetails.get("id"));
            conductorDetails.put("clamp_status_id", "3");
        } catch (JSONException e) {
            // A put failure is only logged; the request is still sent with whatever fields were
            // set.
            e.printStackTrace();
        }

        // The lambda runs later, when the reply arrives, after this method has already returned.
        RequestManager.getInstance(this, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String states = jsonObject.getString("status");
                Log.d("clampHistory", jsonObject.toString());

                if(states.equals("OK")){
                    placeholder.setVisibility(View.GONE);
                    placeholder.stopShimmerAnimation();
                    JSONArray sessionListArray = jsonObject.getJSONObject("details").getJSONArray("clamp_transactions");
                    listOfClampedVehicles.clear();
                    for(int i = 0; i< sessionListArray.length(); i++) {
                        JSONObject clampedListObject = sessionListArray.getJSONObject(i);

                        // Every read below throws if its key is absent, so one incomplete
                        // transaction aborts the whole list through the catch.
                        String ReportStreetName_=clampedListObject.getJSONObject("initial_location").getJSONObject("street").getString("street_name");
                        String ReportLocationName_=clampedListObject.getJSONObject("initial_location").getString("location_name");
                        String ReportTime_=clampedListObject.getJSONObject("created_at").getString("short_date");
                        String ClampTime_=clampedListObject.getJSONObject("created_at").getString("long_date");

                        String ClampTransactionId_ =clampedListObject.getString("transaction_id");
                        String VehiclePlate_=clampedListObject.getJSONObject("vehicle").getString("vehicle_number");
                        String ClampStreetName_=clampedListObject.getJSONObject("clamped_location").getJSONObject("street").getString("street_name");
                        String ClampLocationName_=clampedListObject.getJSONObject("clamped_location").getString("location_name");
                        String ClampedFor_=clampedListObject.getJSONObject("clamped_for").getString("item");
                        Double LatitudeClamp_, LongitudeClamp_, LatitudeReport_, LongitudeReport_;
                        // org.json turns a JSON null into the text "null", which marks a missing
                        // coordinate here. If either lat or lng is null, both take the fixed
                        // fallback pair. For example, lat "0.5" with lng null still gives 0.38280,
                        // not 0.5.
                        if(clampedListObject.getJSONObject("clamped_location").getString("lat").equals("null") || clampedListObject.getJSONObject("clamped_location").getString("lng").equals("null")){
                            LatitudeClamp_ =0.38280;
                            LongitudeClamp_ =32.58770;
                        }else{
                            LatitudeClamp_ =Double.parseDouble(clampedListObject.getJSONObject("clamped_location").getString("lat"));
                            LongitudeClamp_ =Double.parseDouble(clampedListObject.getJSONObject("clamped_location").getString("lng"));
                        }

                        // Same rule for the live position, which is read from top-level live_lat
                        // and live_lng rather than from a nested location.
                        if(clampedListObject.getString("live_lat").equals("null") || clampedListObject.getString("live_lng").equals("null")){
                            LatitudeReport_ =0.38280;
                            LongitudeReport_ =32.58770;
                        }else{
                            LatitudeReport_ =Double.parseDouble(clampedListObject.getString("live_lat"));
                            LongitudeReport_ =Double.parseDouble(clampedListObject.getString("live_lng"));
                        }

                        ListClampHistoryHelper listClampHistoryHelper = new ListClampHistoryHelper(ReportStreetName_, ReportLocationName_, ReportTime_, ClampTime_,
                                ClampTransactionId_, VehiclePlate_, ClampStreetName_, ClampLocationName_, ClampedFor_, LatitudeClamp_, LongitudeClamp_,
                                LatitudeReport_, LongitudeReport_);
                        listOfClampedVehicles.add(listClampHistoryHelper);
                    }
                    // A fresh adapter on each load drops any filter applied to the previous one.
                    adapter = new ListClampHistoryAdaptor(YourHistory.this, listOfClampedVehicles);
                    recyclerViewClampedList.setAdapter(adapter);
                }else if(states.equals("OTHER")){
                    placeholder.setVisibility(View.GONE);
                    placeholder.stopShimmerAnimation();
                    Snackbar.make(findViewById(android.R.id.content), jsonObject.getJSONObject("details").getString("message"), Snackbar.LENGTH_LONG).show();
                }else{
                    placeholder.setVisibility(View.GONE);
                    placeholder.stopShimmerAnimation();
                    Snackbar.make(findViewById(android.R.id.content), jsonObject.getJSONObject("details").getString("message"), Snackbar.LENGTH_LONG).show();
                }
            } catch (JSONException error) {
                // Hides the placeholder so a parse failure does not leave the screen shimmering,
                // then shows the exception text.
                placeholder.setVisibility(View.GONE);
                placeholder.stopShimmerAnimation();
                Log.d("CATCH EXCEPTION", Objects.requireNonNull(error.getMessage()));
                error.printStackTrace();
                Snackbar.make(findViewById(android.R.id.content), error+" Something went wrong", Snackbar.LENGTH_LONG).show();
            }
        }).postRequest(conductorDetails, "https://pmis.example/PMIS-API/api/clamping/list_cobras_clamped_vehicles.php");
    }
}
