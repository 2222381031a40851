/*
 * Obtains a GCM registration token for the app's sender ID, posts it as JSON to the push_tokens
 * endpoint of HONDA_URL, and writes it to a private file. onHandleIntent runs on the IntentService
 * worker thread and calls storeToken, which runs sendTokenToServer and then saveToken. If fetching
 * the token throws, SENT_TOKEN_TO_SERVER is set to false. In every case a REGISTRATION_COMPLETE
 * local broadcast is sent at the end so that listeners can react.
 */
package com.lornetix.saturn;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTokenService extends IntentService {

    private static final String TAG = "SendTokenService";
    private SharedPreferences sharedPreferences;

    public GetTokenService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            // The lock is the interned TAG string, so token fetch and upload run one at a time
            // across all code that locks on the same literal.
            synchronized (TAG) {
                InstanceID instanceID = InstanceID.getInstance(this);
                String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                        "GCM", null);
                Log.i(TAG, "GCM Registration Token received.");

                // save token
                boolean sentToken = storeToken(token);
                // This is true only when the server answered with success true, because saveToken
                // always returns true.
                if(sentToken)
                {
                    Log.i(TAG, "Registration token stored successfully.");
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            // Only exceptions from fetching the token reach this point, because storeToken catches
            // its own failures and returns false instead.
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }

        // The broadcast is sent after both success and failure, so receivers need to check stored
        // state rather than assume success.
        Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private boolean storeToken(String token)
    {
        boolean server = false;
        boolean local = false;
        try
        {
            server = sendTokenToServer(token);
            local = saveToken(token);
        }
        catch(Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
        // For example, if the server replies {"success":false}, server is false and the result is
        // false whatever the local write did.
        return server && local;
    }

    private boolean saveToken(String token)
    {
        // MODE_PRIVATE replaces any earlier token file, so only the latest token is kept.
        try (FileOutputStream outputStream = openFileOutput(HondaActivity.PUSH_TOKEN_FILE_NAME, Context.MODE_PRIVATE)) {
            outputStream.write(token.getBytes());
            Log.d(TAG, "We stored a push token!");
        } catch (Exception e) {
            // Write failures are ignored
        }
        return true;
    }

    private boolean sendTokenToServer(String token) throws Exception {
        boolean result = false;
        try
        {
            HttpClient httpclient = new DefaultHttpClient();
            String url = Constants.HONDA_URL + "/push_tokens";
            Log.i(TAG, url);
            HttpPost httppost = new HttpPost(url);
            JSONObject postDataJSON = new JSONObject();
            try
            {
                postDataJSON.put("platform", "android");
                postDataJSON.put("token", token);
                // getToken returns an empty string when the login file cannot be read.
                String login_token = getToken(HondaActivity.TOKEN_FILE_NAME);
                if(login_token != "")
                {
                    postDataJSON.put("login_token", login_token);
                }
            }
            catch(JSONException e)
            {
                Log.e(TAG, e.getMessage());
            }
            String postDataString = postDataJSON.toString();
            StringEntity se = new StringEntity(postDataString);
            httppost.setEntity(se);
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/json");
            HttpResponse httpResponse = httpclient.execute(httppost);
            InputStream inputStream = httpResponse.getEntity().getContent();
            String resultString;
            if(inputStream != null) {
                resultString = convertInputStreamToString(inputStream);
            } else {
                // This text is not JSON, so parsing it below throws a JSONException and result
                // stays false.
                resultString = "Did not work!";
            }
            try
            {
                JSONObject resultJSON = new JSONObject(resultString);
                // If the success key is missing, get throws a JSONException and result stays
                // false.
                Object resultJSONValue = resultJSON.get("success");
                // String.valueOf makes both a Boolean true and the string "true" match, so
                // {"success":true} gives true and {"success":1} gives false.
                if("true".equals(String.valueOf(resultJSONValue)))
                {
                    result = true;
                }
                else
                {
                    result = false;
                }
            }
            catch(JSONException e)
            {
                Log.e(TAG, e.getMessage());
            }
        }
        catch(Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
        return result;
    }

    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String result = "";
        String line = "";
        try {
            while( (line = bufferedReader.readLine()) != null) {
                // Lines are joined without separators, which does not change a JSON body.
                result += line;
            }
        } finally {
            // Only the underlying stream is closed; the reader that wraps it is not closed
            // separately.
            if(inputStream != null) {
                inputStream.close();
            }
        }

        return result;
    }

    private String getToken(String file)
    {
        String token = "";
        try (FileInputStream fin = openFileInput(file))
        {
            int c;
            while( (c = fin.read()) != -1) {
                // Each byte becomes one char, so the stored token is read back as single-byte
                // text.
                token += Character.toString((char)c);
            }
        }
        catch(Exception e)
        {
            // File doesn't exist
        }
        return token;
    }

}
