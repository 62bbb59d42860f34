/*
 * Holds one global logout callback. setLogoutRunable replaces any earlier one, and dealLogout runs
 * it on the calling thread, doing nothing when none is set.
 */
package com.common.unit;

public class LoginAgency {

    private static Runnable logoutRunable;

    public static void setLogoutRunable(Runnable logoutRunable) {
        LoginAgency.logoutRunable = logoutRunable;
    }

    public static void dealLogout() {
        if (logoutRunable != null) {
            logoutRunable.run();
        }
    }
}
