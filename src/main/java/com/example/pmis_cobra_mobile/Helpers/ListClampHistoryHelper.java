/*
 * Holds one clamp history entry: where and when the report was made, where and when the clamp was
 * applied, the vehicle plate, transaction id and reason, plus latitude and longitude for both the
 * report and clamp points. Values are fixed at construction and exposed only through getters.
 */
package com.example.pmis_cobra_mobile.Helpers;

public class ListClampHistoryHelper {

    /**
     * Times are kept as the strings received, not parsed, so any ordering or formatting is left to
     * the code that displays them.
     */
    String ReportStreetName, ReportLocationName, ReportTime, ClampTime, ClampTransactionId;
    String VehiclePlate, ClampStreetName, ClampLocationName, ClampedFor;
    /**
     * Boxed Doubles can be null; unboxing a null one into a double throws NullPointerException.
     */
    Double LatitudeClamp, LongitudeClamp, LatitudeReport, LongitudeReport;

    /**
     * Thirteen arguments: nine Strings (report street, report location, report time, clamp time,
     * transaction id, plate, clamp street, clamp location, reason) then four Doubles (clamp
     * latitude, clamp longitude, report latitude, report longitude); swapping two of the same type
     * still compiles, so order must be kept by hand.
     */
    public ListClampHistoryHelper(String reportStreetName, String reportLocationName,
                                  String reportTime, String clampTime,
                                  String clampTransactionId, String vehiclePlate,
                                  String clampStreetName, String clampLocationName,
                                  String clampedFor, Double latitudeClamp,
                                  Double longitudeClamp, Double latitudeReport,
                                  Double longitudeReport) {
        ReportStreetName = reportStreetName;
        ReportLocationName = reportLocationName;
        ReportTime = reportTime;
        ClampTime = clampTime;
        ClampTransactionId = clampTransactionId;
        VehiclePlate = vehiclePlate;
        ClampStreetName = clampStreetName;
        ClampLocationName = clampLocationName;
        ClampedFor = clampedFor;
        LatitudeClamp = latitudeClamp;
        LongitudeClamp = longitudeClamp;
        LatitudeReport = latitudeReport;
        LongitudeReport = longitudeReport;
    }

    public String getReportStreetName() {
        return ReportStreetName;
    }

    public String getReportLocationName() {
        return ReportLocationName;
    }

    public String getReportTime() {
        return ReportTime;
    }

    public String getClampTime() {
        return ClampTime;
    }

    public String getClampTransactionId() {
        return ClampTransactionId;
    }

    public String getVehiclePlate() {
        return VehiclePlate;
    }

    public String getClampStreetName() {
        return ClampStreetName;
    }

    public String getClampLocationName() {
        return ClampLocationName;
    }

    public String getClampedFor() {
        return ClampedFor;
    }

    public Double getLatitudeClamp() {
        return LatitudeClamp;
    }

    public Double getLongitudeClamp() {
        return LongitudeClamp;
    }

    public Double getLatitudeReport() {
        return LatitudeReport;
    }

    public Double getLongitudeReport() {
        return LongitudeReport;
    }
}
