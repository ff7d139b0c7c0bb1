// Stand-in for Firebase's FirebaseInstanceId: the served client clashes with this support-28 build.
package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's FirebaseInstanceId. The served Firebase client needs androidx and Play
 * services 17, which clash with this support-library 28 build, so this plain class takes its
 * place: the token is an id made on this device the first time it is asked for and kept in
 * memory for the life of the process; no server is contacted.
 */
public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
