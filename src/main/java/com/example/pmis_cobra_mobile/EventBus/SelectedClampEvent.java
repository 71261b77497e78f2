/*
 * Carries two map coordinates, one labelled cobra and one labelled clamp, and can render each as a
 * "latitude,longitude" string.
 */
package com.example.pmis_cobra_mobile.EventBus;

import com.google.android.gms.maps.model.LatLng;

public class SelectedClampEvent {

    LatLng cobraLoc, clampLoc;

    public SelectedClampEvent(LatLng cobraLoc, LatLng clampLoc) {
        this.cobraLoc = cobraLoc;
        this.clampLoc = clampLoc;
    }

    public LatLng getCobraLoc() {
        return cobraLoc;
    }

    public void setCobraLoc(LatLng cobraLoc) {
        this.cobraLoc = cobraLoc;
    }

    public LatLng getClampLoc() {
        return clampLoc;
    }

    public void setClampLoc(LatLng clampLoc) {
        this.clampLoc = clampLoc;
    }

    /**
     * Plain double concatenation, e.g. latitude -1.28 and longitude 36.82 give "-1.28,36.82"; a
     * null field throws NullPointerException.
     */
    public String getCobraLocString(){
        return cobraLoc.latitude +","+cobraLoc.longitude;
    }

    public String getClampLocString(){
        return clampLoc.latitude + "," + clampLoc.longitude;
    }
}
