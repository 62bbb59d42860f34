/*
 * An Intent whose getExtras never throws: any exception raised while reading extras is printed and
 * turned into null. A null result can therefore mean either no extras or unreadable extras.
 */
package com.common.unit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class MIntent extends Intent {

    public MIntent() {
    }

    public MIntent(Intent o) {
        super(o);
    }

    public MIntent(String action, Uri uri) {
        super(action, uri);
    }

    @Override
    public Bundle getExtras() {
        try {
            return super.getExtras();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
