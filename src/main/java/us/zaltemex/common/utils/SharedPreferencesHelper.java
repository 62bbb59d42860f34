/*
 * Stores and reads the user id under one MMKV key; getUserID returns an empty string when none has
 * been saved.
 */
package us.zaltemex.common.utils;

public class SharedPreferencesHelper {

    public static void setUserID(String userID){
            MMKVUtils.putString("KEY_MID", userID);
    }

    public static String getUserID(){
        return MMKVUtils.getString("KEY_MID", "");
    }
}
