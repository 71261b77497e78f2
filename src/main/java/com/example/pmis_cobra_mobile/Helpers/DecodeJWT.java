/*
 * Splits a dot-separated token, decodes its second segment from URL-safe Base64 as UTF-8 JSON, and
 * returns the user_id string nested under the "data" object.
 */
package com.example.pmis_cobra_mobile.Helpers;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class DecodeJWT {
    private static String[] split;

    /**Reads the user id from the payload part of the token*/
    public static String decoded(String JWTEncoded) throws Exception {
        try {
            split = JWTEncoded.split("\\.");
            getJson(split[1]);
        } catch (UnsupportedEncodingException e) {
        }
        // A token with fewer than two segments makes split[1] throw
        // ArrayIndexOutOfBoundsException, and a missing "data" object or "user_id" key makes
        // getJSONObject or getString throw JSONException, which decoded passes on to its caller.
        JSONObject jsonObject = new JSONObject(getJson(split[1]));
        String getDeviceNumber = jsonObject.getJSONObject("data").getString("user_id");
        return getDeviceNumber;
    }

    private static String getJson(String strEncoded) throws UnsupportedEncodingException {
        byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
        return new String(decodedBytes, "UTF-8");
    }
}
