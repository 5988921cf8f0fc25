/*
 * Stand-in for Firebase's FirebaseInstanceId: push tokens come from Google's servers through
 * Play services on a phone, and neither is here. It hands out a token made on this machine,
 * the same one each time it is asked in a run.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
