/*
 * Serializable holder for a thanks message tied to an answer and its author, filled by Gson
 * through SerializedName keys. The no-arg constructor keeps the zero and empty-string defaults
 * when a key is absent, but an explicit JSON null still sets a String field to null.
 */
package com.obvavan.admin.misheeldicandroid.newSource.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ThanksMessage implements Serializable {
    /**
     * Key spellings, including the mixed case, must match the server JSON exactly; renaming the
     * Java field is harmless.
     */
    @SerializedName("answer_No")
    private int answerNo = 0;
    @SerializedName("user_No")
    private int userNo = 0;
    @SerializedName("nickname")
    private String nickName = "";
    /**
     * Holds the photo address exactly as received; nothing here validates or loads it.
     */
    @SerializedName("profile_photo")
    private String profilePhotoUrl = "";
    /**
     * Kept as the raw JSON string; no date parsing happens in this class.
     */
    @SerializedName("upload_datetime")
    private String uploadDate = "";
    @SerializedName("thanks_Msg")
    private String thanksMessage = "";

    public int getUserNo() {
        return userNo;
    }

    public void setUserNo(int userNo) {
        this.userNo = userNo;
    }

    public String getProfilePhotoUrl() {
        return profilePhotoUrl;
    }

    public void setProfilePhotoUrl(String profilePhotoUrl) {
        this.profilePhotoUrl = profilePhotoUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getAnswerNo() {
        return answerNo;
    }

    public void setAnswerNo(int answerNo) {
        this.answerNo = answerNo;
    }

    public String getThanksMessage() {
        return thanksMessage;
    }

    public void setThanksMessage(String thanksMessage) {
        this.thanksMessage = thanksMessage;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }
}
