/*
 * Calls the process's default uncaught-exception handler directly with a made-up crash. It checks
 * that the handler passes the throwable on to the static maybeFireBase hook and writes it into two
 * log files in a crash folder on external storage.
 */
package com.download.ytb.crach;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DefaultUEHTest {

    @Test
    public void crashIsWrittenToTheCrashLogAndHandedOn() throws Exception {
        // The storage state is set to mounted before the crash, so the handler finds external
        // storage available for its log files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Throwable[] handedOn = new Throwable[1];
        // The static hook is replaced by a lambda that records the throwable it is given.
        DefaultUEH.maybeFireBase = (thread, ex) -> handedOn[0] = ex;
        RuntimeException crash = new RuntimeException("boom in test");

        // the handler the Application installed at start
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, handedOn[0]);
        File dir = new File(Environment.getExternalStorageDirectory(),
                "Android/data/browser.privatebrowser.webbrowser.videodownloader/cache/crash");
        // Both files must contain the exception's class name and message in the form a stack trace
        // prints them.
        for (String name : new String[]{"deep_log.txt", "java_exception.txt"}) {
            String log = new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
            assertTrue(name, log.contains("RuntimeException: boom in test"));
        }
    }
}
