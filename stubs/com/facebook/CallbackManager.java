/*
 * Stand-in for the Facebook SDK's CallbackManager. The stand-in login answers without an activity
 * round trip, so onActivityResult has nothing to deliver and returns false.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
