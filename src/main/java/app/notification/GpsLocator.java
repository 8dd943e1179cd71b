/*
 * Bridges device location to a Cordova plugin callback. It checks location permission and the GPS
 * provider, then answers with either a cached fix or a single fresh high-accuracy update, sent as
 * JSON through CallbackContext success or error. The two constructors prepare different state: the
 * one taking a callback sets up the fused client and callback used by fetchLocation,
 * fetchLastLocation and requestLocationUpdate, while the context-only one prepares LocationManager
 * and a settings request used by ensureGpsEnabled. Errors carry error_code 2 when GPS is off and 3
 * for a mock location. Permission prompts and settings dialogs start here, but their results
 * arrive in the hosting Activity.
 */
package app.notification;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.cysaro.cordova.dronahq.DronaHQ;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class GpsLocator {
    public  LocationManager locationManager;
    public  Context context;
    public  SettingsClient settingsClient;
    public  LocationSettingsRequest settingsRequest;
    public CallbackContext callbackContext;
    /**
     * Request code passed to requestPermissions; the Activity's permission-result handler must
     * compare against this value to recognise the answer.
     */
    public static int permissionRequestCode = 1002;

    public GpsLocator(Context context , CallbackContext callback) {
        this.context = context;
        callbackContext = callback;
        // Only this constructor sets callbackContext; locationManager, settingsClient and
        // settingsRequest stay null, so ensureGpsEnabled needs an object built with the
        // context-only constructor.
        fusedClient = LocationServices.getFusedLocationProviderClient(context);
    }

    public GpsLocator(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        settingsClient = LocationServices.getSettingsClient(context);
        // This request is only used to build the settings check below: high accuracy, 10000 ms
        // interval, 2000 ms fastest interval; no updates are requested from it.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(2000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        // Asks the settings check to always offer the resolution dialog when settings are
        // inadequate.
        builder.setAlwaysShow(true);
        settingsRequest = builder.build();
    }

    // report the current gps status
    public static void reportGpsStatus(Context context , CallbackContext callbackContext ) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsProvider =  locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Counts as enabled if either provider is on, unlike isGpsEnabled, which looks only at the
        // GPS provider.
        boolean isGPSEnabled = gpsProvider || networkProvider;
        boolean isHighAccuracy = false;
        boolean isBatterySaver = false;
        boolean isGPSOnly = false;
        // The branches map providers to modes: both on gives high accuracy, network only gives
        // battery saver, GPS only gives GPS-only; with neither on all four values are false.
        if (gpsProvider && networkProvider) {
            isHighAccuracy = true;
        } else if (networkProvider) {
            isBatterySaver = true;
        } else if (gpsProvider) {
            isGPSOnly = true;
        }
        JSONObject statusJSOn = new JSONObject();
        try {
            statusJSOn.put("isGPSEnabled" , isGPSEnabled);
            statusJSOn.put("isHighAccuracy" , isHighAccuracy);
            statusJSOn.put("isBatterySaver" , isBatterySaver);
            statusJSOn.put("isGPSOnly" , isGPSOnly);
            // Success carries the four booleans; if building the JSON fails, error(-1) is sent
            // instead, so the callback gets exactly one reply.
            callbackContext.success(statusJSOn);
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error(-1);
        }
    }

    /**
     * Ignores the network provider, so a device in network-only mode counts as disabled here and
     * fetchLocation reports error_code 2.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Null is treated as not mocked, so a null location reaches the caller's normal branch.
     */
    public static boolean isMockLocation(Location location) {
        return location != null && location.isFromMockProvider();
    }

    public interface GpsStatusListener {
        void gpsStatus(boolean isGPSEnable);
    }

    /**
     * Both coarse and fine permission are required; holding only coarse returns false and leads to
     * a new permission request.
     */
    public final boolean hasLocationPermission(){
        return ( ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ;
    }

    @SuppressLint("MissingPermission")
    public void fetchLocation(){
        // Checks run in order: permission, then GPS, then the update. When permission is missing,
        // no reply goes to callbackContext here; the request's outcome is left to the Activity.
        if(hasLocationPermission()){
            if(isGpsEnabled(context)){
                requestLocationUpdate();
            }else{
                JSONObject obj = new JSONObject();
                try {
                    // error_code 2 marks GPS switched off; the catch falls back to error(-1) so
                    // the caller still gets a reply.
                    obj.put("error_code",2);
                    obj.put("error_message","GPS is disabled");
                    callbackContext.error(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error(-1);
                }
            }
        }else{
            requestPermission();
        }
    }

    public final void requestPermission(){
        // Raises the shared DronaHQ flag before the system prompt appears, so other code can tell
        // a location request is waiting on permission.
        DronaHQ.isGetLocationInProgress = true;
        // The context must be an Activity, or this cast throws ClassCastException.
        ActivityCompat.requestPermissions((Activity) context , new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION },
                permissionRequestCode);
    }

    @SuppressLint("MissingPermission")
    public void fetchLastLocation(){
        if(hasLocationPermission()){
            if(isGpsEnabled(context)){
                // Tries the fused provider's cached fix first, which can answer without starting a
                // new location request.
                fusedClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {
                        // A failed lookup (no location service) counts as no cached fix.
                        Location lastLocation = task.isSuccessful() ? task.getResult() : null;
                        // No cached fix falls back to a fresh single update, whose result arrives
                        // through locationCallback instead of this listener.
                        if(lastLocation == null){
                            requestLocationUpdate();
                        } else if(isMockLocation(lastLocation)){
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("error_code",3);
                                obj.put("error_message","Mock location detected");
                                callbackContext.error(obj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{
                            try {
                                // Reports latitude and longitude in degrees, accuracy and altitude
                                // in metres, speed in metres per second, time in epoch
                                // milliseconds and bearing in degrees.
                                JSONObject obj = new JSONObject();
                                obj.put("latitude",lastLocation.getLatitude());
                                obj.put("longitude",lastLocation.getLongitude());
                                obj.put("accuracy",lastLocation.getAccuracy());
                                obj.put("altitude",lastLocation.getAltitude());
                                obj.put("provider",lastLocation.getProvider());
                                obj.put("speed",lastLocation.getSpeed());
                                obj.put("time",lastLocation.getTime());
                                obj.put("bearing",lastLocation.getBearing());
                                callbackContext.success(obj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }else{
                JSONObject obj = new JSONObject();
                try {
                    obj.put("error_code",2);
                    obj.put("error_message","GPS is disabled");
                    callbackContext.error(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error(-1);
                }
            }
        }else{
            requestPermission();
        }
    }

    public FusedLocationProviderClient fusedClient;

    /**
     * Shared by every requestLocationUpdate call; because each request sets numUpdates to 1, it
     * normally runs once per request and replies once.
     */
    public LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // Takes the most recent fix in the delivered batch; mock fixes become error_code 3 and
            // real ones a success with the same fields as fetchLastLocation.
            Location location = locationResult.getLastLocation();
            if(isMockLocation(location)){
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("error_code",3);
                    obj.put("error_message","Mock location detected");
                    callbackContext.error(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("latitude",location.getLatitude());
                    obj.put("longitude",location.getLongitude());
                    obj.put("accuracy",location.getAccuracy());
                    obj.put("altitude",location.getAltitude());
                    obj.put("provider",location.getProvider());
                    obj.put("speed",location.getSpeed());
                    obj.put("time",location.getTime());
                    obj.put("bearing",location.getBearing());
                    callbackContext.success(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    // requests a single high-accuracy location update
    @SuppressLint("MissingPermission")
    public final void requestLocationUpdate(){
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Intervals of 0 ask for a fix as soon as one is available, and setNumUpdates(1) ends the
        // request after the first delivery.
        mLocationRequest.setInterval(0);
        mLocationRequest.setFastestInterval(0);
        mLocationRequest.setNumUpdates(1);
        // Re-creates the client here, so this method has a client whichever constructor built the
        // object.
        fusedClient = LocationServices.getFusedLocationProviderClient(context);
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Registering inside the UI-thread Runnable makes Looper.myLooper() return the
                // main looper, so callbacks run on the main thread even when this method is called
                // from a thread without a looper.
                fusedClient.requestLocationUpdates(mLocationRequest , locationCallback, Looper.myLooper());
            }
        });
    }

    public void ensureGpsEnabled(GpsStatusListener listener) {
        // When GPS is already on, the listener gets true at once without any settings check; with
        // a null listener nothing happens and the popup flag is left unchanged.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (listener !=null) {
                DronaHQ.isGPSPopupInProgress = false;
                listener.gpsStatus(true);
            }
        } else {
            // The settings check is asynchronous; passing the Activity ties both listeners to its
            // lifecycle, so they are removed when it stops.
            settingsClient.checkLocationSettings(settingsRequest)
                    .addOnSuccessListener((Activity) context, new OnSuccessListener<LocationSettingsResponse>() {
                        @SuppressLint("MissingPermission")
                        @Override
                        public void onSuccess(final LocationSettingsResponse response) {
                            DronaHQ.isGPSPopupInProgress = false;
                            if (listener != null)
                                listener.gpsStatus(true);
                        }
                    })
                    .addOnFailureListener((Activity) context, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // The failure is cast to ApiException to read its status code; only
                            // the two codes below are handled, and other codes get no reaction.
                            final int resultCode = ((ApiException) e).getStatusCode();
                            switch (resultCode) {
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        ResolvableApiException rae = (ResolvableApiException) e;
                                        // Shows the system dialog to turn location on; its result
                                        // comes back to the Activity with request code 1001, and
                                        // the listener is not called on this path.
                                        rae.startResolutionForResult((Activity)context, 1001);
                                    } catch (IntentSender.SendIntentException sie) {
                                        Log.i("GpsUtils", "PendingIntent unable to execute request.");
                                    }
                                    break;
                                // Settings cannot be fixed from the app here, so the user is told
                                // by a long toast, and the listener is not called.
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    String errorMessage = "Location settings are inadequate, and cannot be fixed here. Fix in Settings.";
                                    Log.e("GpsUtils", errorMessage);
                                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                            }

                        }
                    });
        }
    }
}
