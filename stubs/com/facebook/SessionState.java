/*
 * Stand-in for the Facebook SDK's SessionState.
 */
package com.facebook;

public enum SessionState {
    /**
     * The SDK enum has more states, such as OPENING and CLOSED.
     */
    OPENED, CLOSED_LOGIN_FAILED
}
