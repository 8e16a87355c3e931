/*
 * Stand-in for the Facebook SDK class com.facebook.GraphRequest. Only the "me" request exists. It
 * contacts no server: executeAsync() posts the callback to the main looper with a JSON object
 * built from the stand-in account, i.e. the access token's user id as "id" plus the Java system
 * properties stub.facebook.first_name, stub.facebook.last_name (both "" when unset) and
 * stub.facebook.email (left out when unset, like an account that shares no email), and "name"
 * (first and last name joined by a space). Without an access token the callback gets null.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    public Bundle getParameters() {
        return parameters;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void executeAsync() {
        final GraphResponse response = new GraphResponse(this, buildMe());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    private JSONObject buildMe() {
        if (accessToken == null || accessToken.getUserId() == null) {
            return null;
        }
        String firstName = System.getProperty("stub.facebook.first_name", "");
        String lastName = System.getProperty("stub.facebook.last_name", "");
        String email = System.getProperty("stub.facebook.email");
        try {
            JSONObject me = new JSONObject();
            me.put("id", accessToken.getUserId());
            me.put("first_name", firstName);
            me.put("last_name", lastName);
            if (email != null) {
                me.put("email", email);
            }
            me.put("name", (firstName + " " + lastName).trim());
            return me;
        } catch (JSONException e) {
            return null;
        }
    }
}
