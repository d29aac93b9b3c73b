/*
 * Stand-in for Firebase Auth's FirebaseUser: the signed-in user of the auth stand-in, with its
 * provider data (entry 0 is "firebase", then one entry per linked provider, as in Firebase).
 */
package com.google.firebase.auth;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseUser implements UserInfo {
    /**
     * Only toString reads this; Firebase exposes it through isAnonymous(), which this stub lacks.
     */
    private final boolean anonymous;
    private final List<UserInfo> providerData = new ArrayList<>();

    FirebaseUser(String uid, boolean anonymous, UserInfo provider) {
        this.anonymous = anonymous;
        String name = provider == null ? null : provider.getDisplayName();
        Uri photo = provider == null ? null : provider.getPhotoUrl();
        String email = provider == null ? null : provider.getEmail();
        providerData.add(new Info(uid, "firebase", name, photo, email));
        if (provider != null) providerData.add(provider);
    }

    @Override public String getUid() { return providerData.get(0).getUid(); }
    @Override public String getProviderId() { return "firebase"; }
    @Override public String getDisplayName() { return providerData.get(0).getDisplayName(); }
    @Override public Uri getPhotoUrl() { return providerData.get(0).getPhotoUrl(); }
    @Override public String getEmail() { return providerData.get(0).getEmail(); }

    public List<? extends UserInfo> getProviderData() {
        return Collections.unmodifiableList(providerData);
    }

    @Override
    public String toString() {
        return "FirebaseUser{uid=" + getUid() + ", anonymous=" + anonymous + ", name=" + getDisplayName() + "}";
    }

    static final class Info implements UserInfo {
        private final String uid, providerId, name, email;
        private final Uri photo;

        Info(String uid, String providerId, String name, Uri photo, String email) {
            this.uid = uid;
            this.providerId = providerId;
            this.name = name;
            this.photo = photo;
            this.email = email;
        }

        @Override public String getUid() { return uid; }
        @Override public String getProviderId() { return providerId; }
        @Override public String getDisplayName() { return name; }
        @Override public Uri getPhotoUrl() { return photo; }
        @Override public String getEmail() { return email; }
    }
}
