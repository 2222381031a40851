/*
 * Stand-in for the Facebook SDK's token cache: the stand-in never gets a token to cache.
 */
package com.facebook;

import android.content.Context;

public class SharedPreferencesTokenCachingStrategy {
    public SharedPreferencesTokenCachingStrategy(Context context) {
    }
}
