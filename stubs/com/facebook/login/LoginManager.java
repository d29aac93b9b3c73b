/*
 * Plain stand-in for the Facebook SDK's LoginManager (a sign-in service): logIn answers on the
 * main looper, without a Facebook app or network, with a token for the local profile of the data
 * folder (com.facebook.LocalProfile), delivered to the callback registered last; with no profile
 * in the data folder it reports an error.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LocalProfile;
import com.google.firebase.StandInData;

import java.util.Collection;
import java.util.Date;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The callbackManager argument is ignored: the Facebook SDK delivers the login result
        // through it from onActivityResult, while this stub calls the stored callback itself.
        this.callback = callback;
    }

    public void logIn(Activity activity, Collection<String> permissions) {
        FacebookCallback<LoginResult> target;
        synchronized (this) {
            target = callback;
        }
        // The activity and permissions go unused here, whereas the SDK uses them to open its login
        // screen and ask for those permissions.
        StandInData.post(() -> {
            LocalProfile profile = LocalProfile.load();
            if (profile == null) {
                if (target != null) target.onError(new FacebookException("No local Facebook profile in the stand-in data folder"));
                return;
            }
            AccessToken token = profile.issueToken(new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000));
            AccessToken.setCurrentAccessToken(token);
            if (target != null) target.onSuccess(new LoginResult(token));
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
