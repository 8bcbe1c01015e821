package com.dalmevex.stplayer.NetworkOperation;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the outcome of a JSONRequestResponse request; requestCode is the code the caller passed
 * to getResponse.
 */
public interface IJSONParseListener {

    void ErrorResponse(VolleyError error, int requestCode);

    void SuccessResponse(JSONObject response, int requestCode);

    void SuccessResponseArray(JSONArray response, int requestCode);

    void SuccessResponseRaw(String response, int requestCode);
}
