/*
 * Holds one assigned location: street, location name, id and slot count, all as Strings filled by
 * Gson through the field names StreetName, LocationName, NumberSlots and LocationId.
 */
package com.example.pmis_cobra_mobile.Helpers;

public class LocationsHelper {
    String StreetName, LocationName, NumberSlots, LocationId;

    /**
     * The argument order is street, name, id, slots, which differs from the field declaration
     * order, so callers must follow this signature.
     */
    public LocationsHelper(String streetName, String locationName, String locationId, String numberSlots) {
        StreetName = streetName;
        LocationName = locationName;
        NumberSlots = numberSlots;
        LocationId = locationId;
    }

    public String getLocationId() {
        return LocationId;
    }

    public String getStreetName() {
        return StreetName;
    }

    public String getLocationName() {
        return LocationName;
    }

    public String getNumberSlots() {
        return NumberSlots;
    }

    /**
     * Returns only the location name, so list widgets that render items with toString show that
     * name.
     */
    @Override
    public String toString() {
        return LocationName;
}
}
