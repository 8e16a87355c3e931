/*
 * Stand-in for the Facebook SDK class com.facebook.GraphResponse: the JSON object a stand-in
 * Graph request answers with (null when the request had no access token).
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final GraphRequest request;
    private final JSONObject jsonObject;

    GraphResponse(GraphRequest request, JSONObject jsonObject) {
        this.request = request;
        this.jsonObject = jsonObject;
    }

    public GraphRequest getRequest() {
        return request;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{Response: responseCode: " + (jsonObject != null ? 200 : 400)
                + ", graphObject: " + jsonObject + "}";
    }
}
