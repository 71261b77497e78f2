/*
 * Holds one vehicle clamp reason as an id and its description, filled by Gson through the field
 * names description_id and description; toString returns the description for display in lists.
 */
package com.example.pmis_cobra_mobile.Helpers;

public class ClampReasonHelper {
    String description_id, description;

    public ClampReasonHelper(String description_id, String description) {
        this.description_id = description_id;
        this.description = description;
    }

    public String getDescription_id() {
        return description_id;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return description;
    }
}
