/*
 * Sends three requests through the PermissionsManager singleton. An ungranted INTERNET permission
 * is forwarded to the activity and stays unanswered until notifyPermissionsChange reports it
 * denied. After the application grants it, a new request succeeds at once. A request that adds
 * READ_CONTACTS is denied for that permission.
 */
package com.syrenor.base.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionsManagerTest {

    /**
     * Records only the last callback as text; null means no callback has run yet.
     */
    private static class Result extends PermissionsResultAction {
        String outcome;

        @Override
        public void onGranted() {
            outcome = "granted";
        }

        @Override
        public void onDenied(String permission) {
            outcome = "denied " + permission;
        }
    }

    @Test
    public void grantedAtOnceDeniedByAnswerOrWhenNotDeclared() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] internet = {Manifest.permission.INTERNET};

        Result asked = new Result();
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, internet, asked);
        // The callback waits for the answer instead of running during the request.
        assertNull(asked.outcome);
        assertEquals(internet[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The permission and result arrays are parallel: one result per permission, in the same
        // order.
        PermissionsManager.getInstance().notifyPermissionsChange(internet, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("denied " + internet[0], asked.outcome);

        shadowOf(activity.getApplication()).grantPermissions(internet);
        Result granted = new Result();
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, internet, granted);
        assertEquals("granted", granted.outcome);

        Result undeclared = new Result();
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity,
                new String[]{Manifest.permission.INTERNET, Manifest.permission.READ_CONTACTS}, undeclared);
        // The denial names READ_CONTACTS, not the already granted INTERNET.
        assertEquals("denied " + Manifest.permission.READ_CONTACTS, undeclared.outcome);
    }
}
