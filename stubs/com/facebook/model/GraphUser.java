/*
 * Stand-in for the Facebook SDK's GraphUser.
 */
package com.facebook.model;

public interface GraphUser {
    String getFirstName();

    String getLastName();

    String getId();

    Object getProperty(String name);
}
