/*
 * A plain holder, not a Realm object, for a user's uid, couponID and couponPurchased strings, each
 * null until its setter runs.
 */
package com.obvavan.admin.misheeldicandroid.model;

public class User {
    private String uid,couponID,couponPurchased;

    public String getUId() {
        return uid;
    }

    public void setUId(String uid) {
        this.uid = uid;
    }

    public String getCouponID() {
        return couponID;
    }

    public void setCouponID(String couponID) {
        this.couponID = couponID;
    }

    public String getCouponPurchased() {
        return couponPurchased;
    }

    public void setCouponPurchased(String couponPurchased) {
        this.couponPurchased = couponPurchased;
    }
}
