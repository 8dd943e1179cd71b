/*
 * Stand-in for IonicWebViewEngine of the Ionic web view plugin, which is not served here: a system
 * web view engine that serves http://localhost/<path> from the files under the server base path.
 */
package com.ionicframework.cordova.webview;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class IonicWebViewEngine extends SystemWebViewEngine {
    private String serverBasePath;

    public IonicWebViewEngine(Context context, CordovaPreferences preferences) {
        super(context, preferences);
    }

    @Override
    public void init(CordovaWebView parentWebView, CordovaInterface cordova, Client client,
                     CordovaResourceApi resourceApi, PluginManager pluginManager,
                     NativeToJsMessageQueue nativeToJsMessageQueue) {
        super.init(parentWebView, cordova, client, resourceApi, pluginManager, nativeToJsMessageQueue);
        webView.setWebViewClient(new SystemWebViewClient(this) {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                if (serverBasePath != null && "http".equals(uri.getScheme()) && "localhost".equals(uri.getHost())) {
                    // A path maps straight to a file, so "/" or an app route gives 404 here, where
                    // the plugin falls back to index.html.
                    File file = new File(serverBasePath, uri.getPath());
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                            MimeTypeMap.getFileExtensionFromUrl(file.getName()));
                    try {
                        return new WebResourceResponse(mimeType, null, new FileInputStream(file));
                    } catch (IOException e) {
                        return new WebResourceResponse(mimeType, null, 404, "Not Found", null, null);
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }
        });
    }

    public void setServerBaseFilePath(String path) {
        serverBasePath = path;
    }
}
