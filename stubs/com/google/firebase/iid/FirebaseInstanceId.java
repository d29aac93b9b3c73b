/*
 * Plain stand-in for Firebase Instance ID: getInstanceId completes (on the main looper) with a
 * result; no server is asked.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StandInData;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return StandInData.task(InstanceIdResult::new);
    }
}
