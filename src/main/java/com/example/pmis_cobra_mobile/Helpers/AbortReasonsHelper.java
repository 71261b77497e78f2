/*
 * Holds one abort reason as an id and its text, filled by Gson through the field names reason_id
 * and reason; toString returns the text so list widgets display it.
 */
package com.example.pmis_cobra_mobile.Helpers;

public class AbortReasonsHelper {
    String reason_id, reason;

    public AbortReasonsHelper(String reason_id, String reason) {
        this.reason_id = reason_id;
        this.reason = reason;
    }

    public String getReason_id() {
        return reason_id;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return reason;
    }
}
