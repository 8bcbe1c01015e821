package com.dalmevex.stplayer.NetworkOperation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one portal request on MyVolley's queue (MyVolley.init must have been called). The stored
 * access token goes as a bearer token, the params as form fields (Volley sends them on POST and
 * PUT only), and the reply, parsed as a JSON object, or the VolleyError goes to the listener.
 */
public class JSONRequestResponse {

    Context mContext;

    public JSONRequestResponse(Context context) {
        this.mContext = context;
    }

    public void getResponse(int method, String url, final int requestCode, final IJSONParseListener listener, final Bundle params, boolean isCache) {
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    listener.SuccessResponse(new JSONObject(response), requestCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.ErrorResponse(error, requestCode);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                SharedPreferences logindetails = mContext.getSharedPreferences("logindetails", Context.MODE_PRIVATE);
                if (logindetails.contains("access_token")) {
                    headers.put("Authorization", "Bearer " + logindetails.getString("access_token", ""));
                }
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> fields = new HashMap<>();
                for (String key : params.keySet()) {
                    fields.put(key, params.getString(key));
                }
                return fields;
            }
        };
        MyVolley.getRequestQueue().add(request);
    }
}
