package com.example.pmis_cobra_mobile.Remote;

import retrofit2.Retrofit;

public class RetrofitClient {

    private static Retrofit instance;

    /**
     * Builds the Retrofit instance on the first call; synchronized so concurrent first calls still
     * share one instance.
     */
    public static synchronized Retrofit getInstance() {
        if (instance == null) {
            instance = new Retrofit.Builder()
                    .baseUrl("https://maps.googleapis.com/")
                    .build();
        }
        return instance;
    }
}
