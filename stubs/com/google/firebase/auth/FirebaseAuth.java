/*
 * Plain stand-in for Firebase Auth (a sign-in service): signInAnonymously gives a new user with a
 * random uid; signInWithCredential for a Facebook token issued by the com.facebook stand-in gives
 * that profile's user, whose uid is derived from the Facebook id (the same account always gets the
 * same uid); signOut clears it. Tasks complete on the main looper; the user resets per Application.
 */
package com.google.firebase.auth;

import android.net.Uri;

import com.facebook.LocalProfile;
import com.google.android.gms.tasks.Task;
import com.google.firebase.StandInData;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

public class FirebaseAuth {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;
    private int generation = -1;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /**
     * Clears the user whenever StandInData's generation changes, so each Application starts signed
     * out; Firebase keeps the signed-in user across launches.
     */
    public synchronized FirebaseUser getCurrentUser() {
        int gen = StandInData.generation();
        if (gen != generation) {
            generation = gen;
            currentUser = null;
        }
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        return StandInData.task(() -> {
            StringBuilder uid = new StringBuilder();
            SecureRandom random = new SecureRandom();
            for (int i = 0; i < 28; i++) uid.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
            return signIn(new FirebaseUser(uid.toString(), true, null));
        });
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return StandInData.task(() -> {
            LocalProfile profile = FacebookAuthProvider.PROVIDER_ID.equals(credential.getProvider())
                    ? LocalProfile.forToken(credential.getAccessToken()) : null;
            if (profile == null) {
                throw new IllegalArgumentException("The supplied auth credential is malformed or has expired.");
            }
            UserInfo facebook = new FirebaseUser.Info(profile.getId(), FacebookAuthProvider.PROVIDER_ID,
                    profile.getName(), Uri.parse(profile.getPictureUrl()), profile.getEmail());
            return signIn(new FirebaseUser(uidFor("facebook.com:" + profile.getId()), false, facebook));
        });
    }

    private AuthResult signIn(FirebaseUser user) {
        synchronized (this) {
            getCurrentUser();
            currentUser = user;
        }
        return () -> user;
    }

    public synchronized void signOut() {
        getCurrentUser();
        currentUser = null;
    }

    /**
     * Computed locally; Firebase's servers assign uids.
     */
    private static String uidFor(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) uid.append(ALPHABET.charAt((digest[i] & 0xff) % ALPHABET.length()));
        return uid.toString();
    }
}
