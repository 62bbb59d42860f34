/*
 * Checks that MiniAbpService is a singleton that starts disabled. Even after enabling it, adding a
 * rule list and turning tracing on, a URL matching the rule is not blocked and no selectors are
 * returned for the host. Removing the rules afterwards must not throw.
 */
package com.qihoo.miniabp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MiniAbpServiceTest {

    @Test
    public void withoutTheNativeLibraryTheFilterStartsOffAndAnswersNeutrallyEvenWhenSwitchedOn() {
        MiniAbpService service = MiniAbpService.getInstance();
        assertSame(service, MiniAbpService.getInstance());
        assertFalse(service.getEnabled());

        service.setEnabled(true);
        service.putAdFilterRules("easylist", "||ads.example^");
        service.setAdFilterTraceEnabled(true);
        assertFalse(service.blockAdFilterUrl("http://ads.example/a.js", "http://page.example/", MiniAbpResourceType.SCRIPT, 0, true));
        // The host query returns an empty result, not null.
        assertEquals("", service.updateAdFilterSelectorForHost("page.example", 0));
        service.removeAdFilterRules("easylist");
    }
}
