package com.example.pmis_cobra_mobile.Remote;

/**Google Maps web API, for routes to the clamp point; RespondingToClamp calls none of it yet*/
public interface IGoogleAPI {
}
