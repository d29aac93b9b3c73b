/*
 * Plain stand-in for Firebase Instance ID: getInstanceId completes (on the main looper) with an id
 * made on this device, and a token that no server knows.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StandInData;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return StandInData.task(() -> new InstanceIdResult(id, "local:" + id));
    }
}
