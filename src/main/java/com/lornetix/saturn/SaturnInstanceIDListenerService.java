/*
 * Starts GetTokenService again whenever the instance ID token is refreshed, the same service
 * HondaActivity starts at launch when Play services are available.
 */
package com.lornetix.saturn;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class SaturnInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "SaturnIDLS";

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, GetTokenService.class);
        startService(intent);
    }
}
