// Stand-in for Firebase's FirebaseInstanceId (members under their shrunk names, see
// notes/joins.md); the push service is not rebuilt. The token is made once per run of the app.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    /** getInstance */
    public static FirebaseInstanceId a() {
        return instance;
    }

    /** getToken */
    public String e() {
        return token;
    }
}
