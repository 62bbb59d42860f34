/*
 * Mutable holder for one saved login, written to and read from LoginAuthDatabase.
 */
package com.syrenor.spn.autofill;

import android.text.TextUtils;

public class LoginAuthItem {

    public String mSignonRealm;
    public String mOrigin;
    public String mAction;
    public String mUsernameValue;
    public String mPasswordValue;

    /**
     * Every field starts as an empty string, so isSame and isValid do not meet null on items built
     * this way.
     */
    public LoginAuthItem() {
        mSignonRealm = "";
        mOrigin = "";
        mAction = "";
        mUsernameValue = "";
        mPasswordValue = "";
    }

    public LoginAuthItem(String signonRealm, String origin, String action, String userValue, String passValue) {
        mSignonRealm = signonRealm;
        mOrigin = origin;
        mAction = action;
        mUsernameValue = userValue;
        mPasswordValue = passValue;
    }

    /**
     * Origin and action may be blank; realm, username and password must all be non-empty.
     */
    public boolean isValid() {
        return !(TextUtils.isEmpty(mSignonRealm) || TextUtils.isEmpty(mUsernameValue) || TextUtils
                .isEmpty(mPasswordValue));
    }

    /**
     * Compares only username and password, ignoring realm, origin and action; this item's username
     * and password must be non-null.
     */
    public boolean isSame(LoginAuthItem item) {
        if (item == null) {
            return false;
        }
        return mUsernameValue.equals(item.mUsernameValue) && mPasswordValue.equals(item.mPasswordValue);
    }
}
