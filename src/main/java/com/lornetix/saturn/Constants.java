/*
 * Base addresses for the HTTPS API and the secure WebSocket server.
 */
package com.lornetix.saturn;

public class Constants {

    public static String HONDA_URL = "https://app.vendor.example";
    public static String LOTUS_URL = "wss://lotus-prod.vendor.example:13370";

}
