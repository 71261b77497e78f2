/*
 * Feeds a RecyclerView with one card per LocationsHelper from the list given to the constructor,
 * inflating assigned_locations_card and filling in the street name, location name and slot count
 * for each position.
 */
package com.example.pmis_cobra_mobile.Helpers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.pmis_cobra_mobile.R;

import java.util.ArrayList;

public class LocationsAdaptor extends RecyclerView.Adapter<LocationsAdaptor.LocationsViewHolder> {

    /**
     * The list is stored, not copied, and getItemCount reads its size each time, so changes to it
     * show only after the RecyclerView is notified; a null list throws in getItemCount.
     */
    ArrayList<LocationsHelper> locationsHelperArrayList;

    public LocationsAdaptor(ArrayList<LocationsHelper> locationsHelperArrayList) {
        this.locationsHelperArrayList = locationsHelperArrayList;
    }

    @NonNull
    @Override
    public LocationsAdaptor.LocationsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the card itself; passing parent
        // still supplies the correct layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.assigned_locations_card, parent, false);
        LocationsAdaptor.LocationsViewHolder locationsViewHolder = new LocationsAdaptor.LocationsViewHolder(view);
        return locationsViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull LocationsAdaptor.LocationsViewHolder holder, int position) {

        LocationsHelper locationsHelper = locationsHelperArrayList.get(position);
        holder.street_name.setText(locationsHelper.getStreetName());
        holder.location_name.setText(locationsHelper.getLocationName());
        // NumberSlots is a String, so the CharSequence overload of setText is used; an int here
        // would be taken as a resource id.
        holder.number_of_slots.setText(locationsHelper.getNumberSlots());
    }

    @Override
    public int getItemCount() {
        return locationsHelperArrayList.size();
    }

    /**
     * Looks up the three TextViews once per inflated card, so binding a recycled card only sets
     * text and does not search the view tree again.
     */
    public static class LocationsViewHolder extends RecyclerView.ViewHolder {
        TextView street_name, location_name, number_of_slots;

        public LocationsViewHolder(@NonNull View itemView) {
            super(itemView);

            street_name = itemView.findViewById(R.id.streetName);
            location_name = itemView.findViewById(R.id.locationName);
            number_of_slots = itemView.findViewById(R.id.numberSlots);
        }
    }
}
