/*
 * Stand-in for Firebase Instance ID's result (an interface in the library; a class here). The app
 * only checks that the task succeeded, so it carries nothing.
 */
package com.google.firebase.iid;

/**
 * Carries no id or token; the library's result offers getId and getToken.
 */
public class InstanceIdResult {
    InstanceIdResult() {
    }
}
