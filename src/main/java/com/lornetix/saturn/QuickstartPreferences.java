/*
 * String keys for local broadcasts and preferences; HondaActivity listens for
 * REGISTRATION_COMPLETE.
 */
package com.lornetix.saturn;

public class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String MESSAGE_RECEIVED = "messageReceived";

}
