/*
 * Holds one clamp tool as an id and its clamp number, filled by Gson through the field names
 * clamp_tool_id and clamp_number; toString returns the clamp number for display in lists.
 */
package com.example.pmis_cobra_mobile.Helpers;

public class ClampToolsHelper {
    String clamp_tool_id, clamp_number;

    public ClampToolsHelper(String clamp_tool_id, String clamp_number) {
        this.clamp_tool_id = clamp_tool_id;
        this.clamp_number = clamp_number;
    }

    public String getClamp_tool_id() {
        return clamp_tool_id;
    }

    public String getClamp_number() {
        return clamp_number;
    }

    @Override
    public String toString() {
        return clamp_number;
    }
}
