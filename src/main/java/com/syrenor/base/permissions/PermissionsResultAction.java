package com.syrenor.base.permissions;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Told once per request: onGranted when every permission is granted, else onDenied with the first
 * one refused or missing from the manifest.
 */
public abstract class PermissionsResultAction {
    private final Set<String> pending = new HashSet<>();
    private boolean done;

    public abstract void onGranted();

    public abstract void onDenied(String permission);

    synchronized void registerPermissions(String[] permissions) {
        Collections.addAll(pending, permissions);
    }

    /**
     * @return true once the action has been told its outcome
     */
    synchronized boolean onResult(String permission, Permissions result) {
        if (done || !pending.remove(permission)) {
            return done;
        }
        if (result == Permissions.GRANTED) {
            done = pending.isEmpty();
            if (done) {
                onGranted();
            }
        } else {
            done = true;
            onDenied(permission);
        }
        return done;
    }
}
