/*
 * Signs the cobra in against the login endpoint and, on success, writes the user and the location,
 * clamp tool, abort reason and clamp reason lists into their own session files before opening
 * CobraHome. A device already signed in skips the form and goes straight to home.
 */
package com.example.pmis_cobra_mobile.Cobra;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.example.pmis_cobra_mobile.Common.RequestManager;
import com.example.pmis_cobra_mobile.Common.SessionManager;
import com.example.pmis_cobra_mobile.Helpers.DecodeJWT;
import com.example.pmis_cobra_mobile.R;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;
import org.json.JSONObject;

/**The start: signs the cobra in and fills the session files that every screen reads*/
public class CobraLogin extends AppCompatActivity {

    EditText loginUsername, loginPassword;
    Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before the layout is set, so none of the view fields are bound when home opens.
        if (new SessionManager(this, "userLoginSession").checkLoginStatus()) {
            openHome();
            return;
        }
        setContentView(R.layout.activity_cobra_login);
        loginUsername = findViewById(R.id.loginUsername);
        loginPassword = findViewById(R.id.loginPassword);
        loginButton = findViewById(R.id.loginButton);
        loginButton.setOnClickListener(view -> login());
    }

    private void login() {
        JSONObject loginDetails = new JSONObject();
        try {
            // Only the username is trimmed; the password is sent as typed.
            loginDetails.put("username", loginUsername.getText().toString().trim());
            loginDetails.put("password", loginPassword.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Disabled while the request is out so a second tap cannot send it twice; the response
        // callback enables it again.
        loginButton.setEnabled(false);
        RequestManager.getInstance(this, response -> {
            loginButton.setEnabled(true);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Read before the status check because both outcomes use it: content and token on
                // success, message on failure.
                JSONObject details = jsonObject.getJSONObject("details");
                if (jsonObject.getString("status").equals("OK")) {
                    JSONObject content = details.getJSONObject("content");
                    // The value decoded from the token goes into the login session as the user id.
                    String userId = DecodeJWT.decoded(details.getString("token"));
                    new SessionManager(this, "userLoginSession").createLoginSession(content.getString("full_name"),
                            content.getString("username"), content.getString("phone"), content.getString("role"), userId,
                            content.getString("email"), content.getString("profile_pic"), content.getString("device_serial"));
                    // A missing array throws after the earlier session files are written, so home
                    // is not opened and the catch reports the error.
                    new SessionManager(this, "userLocationSession").createUserLocation(content.getJSONArray("locations").toString());
                    new SessionManager(this, "clampTool").createUserClampTools(content.getJSONArray("clamp_tools").toString());
                    new SessionManager(this, "abortReason").createUserAbortReason(content.getJSONArray("abort_reasons").toString());
                    new SessionManager(this, "clampVehicleReason").createUserClampReason(content.getJSONArray("clamp_reasons").toString());
                    openHome();
                } else {
                    Snackbar.make(findViewById(android.R.id.content), details.getString("message"), Snackbar.LENGTH_LONG).show();
                }
            } catch (Exception error) {
                error.printStackTrace();
                // Shows the exception text itself, so parse and key failures reach the user too.
                Snackbar.make(findViewById(android.R.id.content), error + " Something went wrong", Snackbar.LENGTH_LONG).show();
            }
        }).postRequest(loginDetails, "https://api.example/PMIS-API/api/users/login.php");
    }

    private void openHome() {
        startActivity(new Intent(this, CobraHome.class));
        finish();
    }
}
