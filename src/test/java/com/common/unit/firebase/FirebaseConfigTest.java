/*
 * Checks that the config singleton's getABTest answers "A" under Robolectric, using only what the
 * app bundles.
 */
package com.common.unit.firebase;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseConfigTest {

    @Test
    public void abTestAnswersTheBundledDefault() {
        assertEquals("A", FirebaseConfig.getInstance().getABTest());
    }
}
