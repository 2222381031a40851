/*
 * Hosts a Crosswalk web view that runs the app's web front end and links it to native features.
 * The page calls two JavaScript bridges: WebViewInterface covers login by stored token or
 * Facebook, the share dialog, the push token, splash dismissal and the shop list, and
 * LotusConnection covers the WebSocket. Native code answers by loading or evaluating "javascript:"
 * URLs that call pX.webViewComm or MenuConnect functions on the page. A fused location client,
 * connected in onStart and disconnected in onStop, feeds each fix into processLocation, which
 * measures distances to the shops from processApp and pushes them to the page. Preference changes
 * mark the page stale so that onResume reloads it.
 */
package com.lornetix.saturn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

@SuppressLint("SetJavaScriptEnabled")
public class HondaActivity extends Activity
    	implements SharedPreferences.OnSharedPreferenceChangeListener,
                   GoogleApiClient.ConnectionCallbacks,
                   GoogleApiClient.OnConnectionFailedListener,
                   LocationListener {
    
	/**
	 * Set in initializeWebView from the layout; every message from native code to the page is a
	 * javascript: URL loaded or evaluated in this view.
	 */
	private XWalkView hondaView;
    private ImageView lorneTixLogo;
    private BroadcastReceiver tokenRetrievalReceiver;
    private UiLifecycleHelper uiHelper;
    private JSONObject userDataObj;
    /**
     * Same object as this, assigned first in onCreate so that inner classes and checkPlayServices
     * can pass the activity where a Context or Activity is needed.
     */
    private Activity hondaActivity;
    /**
     * Cleared by onSharedPreferenceChanged when a watched preference changes; onResume then
     * reloads the page once and sets it back to true.
     */
    private Boolean webViewValid = true;
    /**
     * Written by the page through WebViewInterface.setBackHandled.
     */
    private Boolean backHandled = false;
    private Process proc;
    /**
     * One connection object for the activity's lifetime; startLotusConnection connects it, and
     * LotusConnection sends through it or reconnects it.
     */
    private final WebSocketConnection lotusWSConnection = new WebSocketConnection();
    private GestureDetectorCompat mDetector;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Latest fix: the last known location from onConnected, then each update from
     * onLocationChanged; processLocation measures shop distances from it.
     */
    private Location mLocation;
    private LocationRequest mLocationRequest;
    /**
     * Shop list parsed from the JSON the page passes to processApp, each entry read for id,
     * latitude and longitude; while it is null, location updates push nothing to the page.
     */
    private JSONArray shopDataArray;
    /**
     * Set when a page load stops and cleared whenever one starts, so a socket close is not reported
     * to a page that is still loading.
     */
    boolean viewLoaded = false;
    /**
     * True from the socket's onOpen until its onClose; together with viewLoaded it decides whether
     * a close is reported to the page.
     */
    boolean activeConnection = false;

    public static final int DEVICE_STATUS_CONNECTED_SUCCESS = 0;
    public static final int DEVICE_STATUS_CONNECTED_FAIL = 1;
    public static final int DEVICE_STATUS_CONNECTED_PERMISSION_DENIED = 2;
    public static final int DEVICE_STATUS_CONNECTED = 4;
    public static final int DEVICE_STATUS_DISCONNECTED = 5;
    public static final int DEVICE_MESSAGE_CARDDATA_CHANGE = 3;
    public static final int STATUS_IDLE = 1;
    public static final int STATUS_PROCESSCARD = 2;
    
    /**
     * The result goes first to the active Facebook session, which completes a login started by
     * fbLogin, then to uiHelper, which finishes a share dialog tracked by tellFriends and reports
     * through the callback below.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        Session.getActiveSession().onActivityResult(this, requestCode, responseCode, intent);
        uiHelper.onActivityResult(requestCode, responseCode, intent, new FacebookDialog.Callback() {
            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                Log.i("Honda", "Facebook Share Success!");
            }

            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                Log.e("Honda", String.format("Error: %s", error.toString()));
            }
        });
    }

    /**
     * Back never finishes the activity here; it is forwarded to the page's backButtonPressed
     * handler, which decides what happens.
     */
    @Override
    public void onBackPressed() {
        hondaView.load("javascript:pX.webViewComm.backButtonPressed();", null);
    }

    /**
     * Web content debugging, for the system WebView on KitKat and later and for Crosswalk remote
     * debugging, follows the app's debuggable flag, so only debuggable builds can be inspected.
     * Both bridge objects are registered before updateWebView does the first load.
     */
    public void initializeWebView() {
        boolean debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(debuggable);
        }
        XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, debuggable);
        hondaView = findViewById(R.id.webview);
        hondaView.addJavascriptInterface(new WebViewInterface(), "WebViewInterface");
        hondaView.addJavascriptInterface(new LotusConnection(), "LotusConnection");

        // Keeps viewLoaded in step with page loads for the socket's onClose, and clears the cache,
        // disk files included, after every load so the next load fetches the page again.
        class HondaViewClient extends XWalkUIClient {
            HondaViewClient(XWalkView view) {
                super(view);
            }
            @Override
            public void onPageLoadStarted(XWalkView view, String url) {
                viewLoaded = false;
            }
            @Override
            public void onPageLoadStopped(XWalkView view, String url, XWalkUIClient.LoadStatus status) {
                viewLoaded = true;
                view.clearCache(true);
            }

        }
        hondaView.setUIClient(new HondaViewClient(hondaView));
        updateWebView();
    }

    /**
     * Loads the mobile app page under Constants.HONDA_URL; it runs once from initializeWebView and
     * again from onResume after a watched preference changes.
     */
    public void updateWebView() {
        String webView_getURL = Constants.HONDA_URL + "/app/mobile?token=YOUR_ACCESS_TOKEN";

        hondaView.load(webView_getURL, null);
    }

    /**
     * Connects lotusWSConnection to Constants.LOTUS_URL and relays its open, message and close
     * events to the page's MenuConnect object; the page starts it through
     * LotusConnection.reconnect.
     */
    public void startLotusConnection() throws WebSocketException {
        WebSocketHandler lotusHandler = new WebSocketHandler() {
            @Override
            public void onOpen() {
                activeConnection = true;
                hondaView.load("javascript:MenuConnect.onReceiverConnection()", null);
            }

            @Override
            public void onTextMessage(String payload) {
                // JSONObject.quote makes the payload a quoted, escaped string literal, so quotes
                // or newlines in a message cannot break the call; the text a"b arrives as "a\"b".
                hondaView.load("javascript:MenuConnect.onmessage(" + JSONObject.quote(payload) + ")",null);
            }

            @Override
            public void onClose(int code, String reason) {
                // A close is reported only when the page has finished loading and the socket had
                // opened, so a connect that never opened or a close during a page load stays
                // silent. activeConnection is cleared either way, so a second close is not
                // reported.
                if (viewLoaded && activeConnection) {
                    hondaView.load("javascript:MenuConnect.onReceiverDisappearance()", null);
                }
                activeConnection = false;
            }
        };

        lotusWSConnection.connect(Constants.LOTUS_URL, lotusHandler);
    }

    /**
     * TOKEN_FILE_NAME is written by storeToken and read by tokenLogin; PUSH_TOKEN_FILE_NAME is
     * read by sendPushToken. Both are private app files.
     */
    public static final String TOKEN_FILE_NAME = "token";
    public static final String PUSH_TOKEN_FILE_NAME = "push_token";
    public static final int LORNETIX_SETTINGS_CODE = 236;
    public static final int CARD_IO_SCAN_CODE = 794;
    /**
     * onSharedPreferenceChanged watches these three keys, and setReceiverAttached reads
     * PREF_RECEIVER_ATTACHED.
     */
    public static final String PREF_HONDA_URL_KEY = "pref_honda_url";
    public static final String PREF_LOTUS_URL_KEY = "pref_lotus_url";
    public static final String PREF_RECEIVER_ATTACHED = "pref_receiver_attached";
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("Honda", "In the middle of creation");
        super.onCreate(savedInstanceState);
        hondaActivity = this;

        // With readAgain false the defaults from R.xml.preferences are written only on first run.
        // This runs before the listener below is registered, so these writes do not clear
        // webViewValid.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        setContentView(R.layout.activity_honda);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPref.registerOnSharedPreferenceChangeListener(this);

        // Registered in onResume and unregistered in onPause for REGISTRATION_COMPLETE local
        // broadcasts.
        tokenRetrievalReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };

        // The location client and request are built before initializeWebView starts loading the
        // page, and onStart, which runs after onCreate, connects the client.
        buildGoogleApiClient();
        createLocationRequest();
        initializeWebView();

        // The token service starts only when Play services are available; otherwise
        // checkPlayServices has already shown the platform's error dialog.
        if (checkPlayServices()) {
            Intent intent = new Intent(this, GetTokenService.class);
            startService(intent);
        }

        // UiLifecycleHelper gets no session callback; the activity passes it each lifecycle event
        // below so that a pending Facebook dialog call is saved and restored with the activity
        // state.
        uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(savedInstanceState);
    }

    /**
     * The client reports connection events to this activity's onConnected and onConnectionFailed.
     */
    protected synchronized void buildGoogleApiClient() {
        Log.d("Honda", "Building API client");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.honda, menu);
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Updates stop while the activity is hidden; onStart reconnects and onConnected
        // restarts them.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        mGoogleApiClient.disconnect();
    }

    /**
     * Seeds mLocation with the last known fix before any update arrives, then restarts updates;
     * this runs after each reconnect from onStart, because onStop removed them.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    /**
     * Asks for high-accuracy fixes about every 30 seconds, and accepts them as often as every 5
     * seconds when other requests produce fixes sooner.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(30000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Updates arrive in onLocationChanged. This must run while mGoogleApiClient is connected, so
     * it is started from onConnected.
     */
    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }

    /**
     * Each fix recomputes every shop distance and pushes the whole list to the page again.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
        processLocation();
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        uiHelper.onSaveInstanceState(savedState);
    }
    
    /**
     * Returns true only for ConnectionResult.SUCCESS; for any other code it first shows the
     * platform's resolution dialog with request code 0 and then returns false.
     */
    public boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        boolean ret = false;
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(hondaActivity);
        if (resultCode != ConnectionResult.SUCCESS) {
            Dialog dialog = apiAvailability.getErrorDialog(hondaActivity, resultCode, 0);
            dialog.show();
        }
        if( resultCode == ConnectionResult.SUCCESS ) {
            ret = true;
        }
        return ret;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // buildGoogleApiClient in onCreate runs before the first onStart, so the client exists
        // here.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keep the local receiver active only while
        // the activity is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenRetrievalReceiver,
                new IntentFilter(QuickstartPreferences.REGISTRATION_COMPLETE));
        uiHelper.onResume();
        // The flag is reset right after the reload, so later resumes do not reload the page unless
        // a watched preference changes again.
        if (webViewValid == false) {
        	updateWebView();
            webViewValid = true;
        }
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenRetrievalReceiver);
        uiHelper.onPause();
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // All three watched keys have the same effect and other keys are ignored; the reload waits
        // for onResume instead of happening here.
        if (key.equals(PREF_HONDA_URL_KEY)) {
            webViewValid = false;
        } else if (key.equals(PREF_RECEIVER_ATTACHED)) {
            webViewValid = false;
        } else if (key.equals(PREF_LOTUS_URL_KEY)) {
            webViewValid = false;
        }
    }

    /**
     * Reads the file byte by byte and turns each byte into one char, so an ASCII token written by
     * storeToken comes back unchanged. A missing or unreadable file is caught and yields the empty
     * string.
     */
    public String getToken(String file) {
        String output = "";
        try (FileInputStream fis = openFileInput(file)) {
            int c;
            String temp = "";
            while ((c = fis.read()) != -1) {
                temp += Character.toString((char)c);
            }
            output = temp;
        } catch (Exception e) {

        }
        return output;
    }

    /**
     * Builds one "id:display:metres" string per shop: a shop 100 m away gives "7:328
     * ft:100.000000" and one 2000 m away gives "7:1.2 mi:2000.000000". An entry that lacks a field
     * or fails to parse is logged and left out while the rest still go through. The page then gets
     * the list as one JSON array string, followed by the current "lat:lng".
     */
    public void processLocation() {
        if (shopDataArray != null) {
            List<String> shopUpdateArray = new ArrayList<String>();
            for (int i = 0; i < shopDataArray.length(); i++) {
                try {
                    JSONObject shop = shopDataArray.getJSONObject(i);
                        Double latitude = shop.getDouble("latitude");
                        Double longitude = shop.getDouble("longitude");
                        Location shopLocation = new Location("");
                        shopLocation.setLongitude(longitude);
                        shopLocation.setLatitude(latitude);
                    // distanceTo returns metres, so the threshold and conversion factors below
                    // start from metres.
                    float dist = mLocation.distanceTo(shopLocation);
                    String distString;
                    // Below about a tenth of a mile the distance is shown in feet
                    if (dist < 161)
                    {
                        // Feet are truncated, not rounded: 160.9 m is 527.9 ft and shows as "527
                        // ft".
                        int distFeet = (int) (dist * 3.28084);
                        distString = distFeet + " ft";
                    }
                    else
                    {
                        // 1609.344 m make a mile, and one decimal is kept, so 161 m shows as "0.1
                        // mi".
                        double distMiles = (dist/1609.344);
                        distString = String.format("%.1f mi", distMiles);
                    }

                    // The third field holds the raw metres with six decimals (%f), beside the
                    // rounded display text.
                    String shopUpdateString = String.format("%s:%s:%f", shop.getString("id"), distString, dist);
                    shopUpdateArray.add(shopUpdateString);
                } catch (Exception e) {Log.d("Honda", e.toString());}
            }

                final String shopListUpdateString = new JSONArray(shopUpdateArray).toString();
                final String latLongString = String.format("%f:%f", mLocation.getLatitude(), mLocation.getLongitude());
                // processLocation is also reached from processApp on a bridge thread, so both page
                // calls are posted to the UI thread and use final strings captured by the
                // Runnable.
                runOnUiThread(new Runnable() {
                    public void run() {
                        hondaView.evaluateJavascript("javascript:pX.webViewComm.updateLocations(" + JSONObject.quote(shopListUpdateString) + ")", null);
                        // The coordinates go inside single quotes without escaping; %f output
                        // contains no quote characters.
                        hondaView.evaluateJavascript("javascript:pX.webViewComm.setCurrentLoc('" + latLongString +"')", null);
                    }
                });
            }
        }

    /**
     * If a put throws, the fields already added are kept and the partial object is returned. A
     * null email property leaves the key out, because JSONObject.put with a null value removes the
     * key.
     */
    private JSONObject buildFBDataObject(GraphUser user) {
        JSONObject fbData = new JSONObject();
        try {
            fbData.put("first_name", user.getFirstName());
            fbData.put("last_name", user.getLastName());
            fbData.put("fb_id", user.getId());
            fbData.put("email", user.getProperty("email"));
        } catch (Exception e) {

        }
        return fbData;
    }
    
    class WebViewInterface {
    	@JavascriptInterface
    	public void tellFriends() {
    		// present() launches the share dialog, and uiHelper tracks the returned pending call
    		// so that onActivityResult can report its outcome.
    		FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(hondaActivity)
    		    .setName("Get your food faster with Quickbite!")
    		    .setCaption("I just ordered and paid for my food using Quickbite.")
    		    .setLink("http://www.quickbite.example")
    		    .setPicture("https://images.quickbite.example/share.png")
    		    .build();
    		
    		uiHelper.trackPendingDialogCall(shareDialog.present());
    	}

        @JavascriptInterface
        public void storeToken(final String token) {
            // MODE_PRIVATE replaces any earlier contents, so only the latest token is kept; the
            // bytes use the platform default charset, and failures are caught and ignored.
            try (FileOutputStream fos = openFileOutput(TOKEN_FILE_NAME, Context.MODE_PRIVATE)) {
                fos.write(token.getBytes());
                Log.d("Honda", "We stored a token!");
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void sendPushToken() {
            // The push token file's text goes to the page inside single quotes; a missing file
            // sends an empty string.
            final String pushToken = getToken(PUSH_TOKEN_FILE_NAME);
            runOnUiThread(new Runnable() {
                public void run() {
                    hondaView.evaluateJavascript("javascript:pX.webViewComm.setPushToken('" + pushToken + "')", null);
                }
            });
        }
    	    	
    	@JavascriptInterface
    	public void setReceiverAttached() {
    		// The stored flag defaults to false when never set, and the Boolean concatenates as
    		// the JavaScript literal true or false.
    		Boolean isActivated = PreferenceManager.getDefaultSharedPreferences(hondaActivity).getBoolean(PREF_RECEIVER_ATTACHED, false);
    		hondaView.load("javascript:pX.webViewComm.setReceiverAttached(" + isActivated + ")", null);
    	}

        @JavascriptInterface
        public void setBackHandled(boolean isHandled) {
            backHandled = isHandled;
        }

        @JavascriptInterface
        public void tokenLogin() {
            // A stored token goes to the page as the JSON text {"token": ...}, quoted as a string
            // literal; otherwise the page is told to continue without one.
            String token = getToken(TOKEN_FILE_NAME);
            if (token != "") {
                final JSONObject data = new JSONObject();
                try {
                    data.put("token", token);
                } catch (Exception e) {}
                runOnUiThread(new Runnable() {
                    public void run() {
                        hondaView.evaluateJavascript("javascript:pX.webViewComm.setLogin(" + JSONObject.quote(data.toString()) + ")", null);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        hondaView.evaluateJavascript("javascript:pX.webViewComm.continueWithoutToken()", null);
                    }
                });
            }
        }

        /**
         * Acts only while the splash image is visible: it fades the splash out over 1.5 s and
         * parses data as the shop list. The view becomes GONE only when the fade ends, so calls
         * made before then still replace the shop list and later calls do nothing.
         */
        @JavascriptInterface
        public void processApp(String data) {
            final ImageView splashScreen = findViewById(R.id.splashScreen);
            if (splashScreen.getVisibility() != View.GONE) {
                Log.d("Honda", "We made it.");
                final Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                fadeOut.setInterpolator(new AccelerateInterpolator());
                fadeOut.setDuration(1500);
                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(Animation animation) {
                        splashScreen.setVisibility(View.GONE);
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationStart(Animation animation) {
                    }
                });
                // The animation must start on the UI thread. Because the AlphaAnimation does not
                // fill after, the listener sets GONE at the end so the splash does not reappear.
                runOnUiThread(new Runnable() {
                    public void run() {
                        splashScreen.startAnimation(fadeOut);
                    }
                });
                try {
                    // Invalid JSON is caught and leaves shopDataArray unchanged; a valid list gets
                    // distances computed right away from mLocation.
                    shopDataArray = new JSONArray(data);
                    processLocation();
                } catch (Exception e) {
                }
            }
        }

        /**
         * Opens a Facebook session asking for public_profile and email. On a session state change
         * a /me request fetches the user, and the page receives either setLogin with the user's
         * JSON or fbLoginFailed.
         */
        @JavascriptInterface
        public void fbLogin() {
            class SessionStatusCallback implements Session.StatusCallback {

                /**
                 * Runs on every session state change, not only on success, so a closed or failed
                 * session also leads to a /me request, and a null user from it reaches
                 * fbLoginFailed.
                 */
                @Override
                public void call(Session session, SessionState state, Exception exception)
                {
                    Request.executeMeRequestAsync(session,
                            new Request.GraphUserCallback() {
                                @Override
                                public void onCompleted(GraphUser user, Response response) {
                                    if (user != null) {
                                        final JSONObject fbDataObject = buildFBDataObject(user);
                                        hondaView.load("javascript:pX.webViewComm.setLogin(" + JSONObject.quote(fbDataObject.toString()) + ")", null);
                                    } else {
                                        hondaView.load("javascript:pX.webViewComm.fbLoginFailed()", null);
                                    }
                                }
                            });
                }
            }

            SessionStatusCallback statusCallback = new SessionStatusCallback();
            Session.OpenRequest fbSessionParameters = (new Session.OpenRequest(hondaActivity)).setPermissions(Arrays.asList("public_profile", "email")).setCallback(statusCallback);

            Session session = Session.getActiveSession();

            // With no active session, a new one that caches its token in shared preferences is
            // made active and opened for read with the permissions above. Otherwise
            // openActiveSession, with login UI allowed, opens the session with only the callback.
            if (session == null) {
                Session newSession = new Session.Builder(getBaseContext()).setTokenCachingStrategy(
                        new SharedPreferencesTokenCachingStrategy(getBaseContext())).build();
                Session.setActiveSession(newSession);
                newSession.openForRead(fbSessionParameters);
            } else {
                Session.openActiveSession(hondaActivity, true, statusCallback);
            }
        }
    }

    /**
     * Lets the page drive the socket: send drops a message while not connected instead of queueing
     * it, and reconnect starts a connection only when none is open and ignores connect errors.
     */
    class LotusConnection {
        @JavascriptInterface
        public void send(final String message) {
            if (lotusWSConnection.isConnected()) {
                lotusWSConnection.sendTextMessage(message);
            }
        }

        @JavascriptInterface
        public void reconnect() {
            if (!lotusWSConnection.isConnected()) {
                try {
                    startLotusConnection();
                } catch (Exception e) {}
            }
        }
    }
}
