/*
 * Replacement for CordovaPageHandler, an interface of a fork of cordova-android that is not served
 * here. The fork's engine called it on page events; the served framework (10.1.1) reports the same
 * events to the CordovaInterface's onMessage as "onPageStarted" (url), "onPageFinished" (url) and
 * "onReceivedError" ({errorCode, description, url}), which forward passes on to the handler.
 */
package org.apache.cordova;

import org.json.JSONObject;

public interface CordovaPageHandler {
    void onPageLoadStarted(String url);

    void onPageLoadFinished(String url);

    void onPageLoadError(String url, int errorCode);

    static Object forward(CordovaPageHandler handler, String id, Object data) {
        if ("onPageStarted".equals(id)) {
            handler.onPageLoadStarted((String) data);
        } else if ("onPageFinished".equals(id)) {
            handler.onPageLoadFinished((String) data);
        } else if ("onReceivedError".equals(id)) {
            JSONObject error = (JSONObject) data;
            handler.onPageLoadError(error.optString("url"), error.optInt("errorCode"));
        }
        return null;
    }
}
