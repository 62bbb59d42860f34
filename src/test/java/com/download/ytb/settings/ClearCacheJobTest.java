/*
 * Robolectric test of the cache row in SettingActivity. It writes 2000 bytes into a subfolder of
 * the internal cache and 1000 bytes into the external cache. It checks that the shown size counts
 * both, then taps clear and checks that the size text and both files are gone.
 */
package com.download.ytb.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.download.ytb.start.R;
import com.download.ytb.start.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ClearCacheJobTest {

    @Test
    public void cacheSizeIsShownAndClearEmptiesTheCache() throws Exception {
        File internal = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img/a.bin");
        File external = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "b.bin");
        internal.getParentFile().mkdirs();
        external.getParentFile().mkdirs();
        // 2000 + 1000 = 3000 bytes. The expected "3.00 kB" shows the size is counted in units of
        // 1000 bytes; 1024-byte units would give 2.93.
        Files.write(internal.toPath(), new byte[2000]);
        Files.write(external.toPath(), new byte[1000]);

        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView size = activity.findViewById(R.id.cache_num);
        assertEquals("3.00 kB", size.getText().toString());

        activity.findViewById(R.id.clear_cache).performClick();
        // Checked right after the click, so clearing and relabeling are expected to finish inside
        // the click.
        assertEquals("0 B", size.getText().toString());
        // The img subfolder itself is expected to be deleted, not only the file in it.
        assertFalse(internal.getParentFile().exists());
        assertFalse(external.exists());
    }
}
