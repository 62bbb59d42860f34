/*
 * Four string fields behind getters only; nothing here assigns them, so each stays null unless
 * filled from outside, such as from the stored JSON.
 */
package com.syrenor.spn.account;

/**
 * The signed-in user, kept as JSON under "USER_DATA".
 */
public class UserBean {
    private String email;
    private String youtubeUserToken;
    private String displayName;
    private String photoUrl;

    public String getEmail() {
        return email;
    }

    public String getYoutubeUserToken() {
        return youtubeUserToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
