/*
 * Starts the debug settings screen, writes a warning through Logger and taps the send-log row. The
 * chooser intent is then unwrapped to the ACTION_SEND share, and the file its stream URI names is
 * read to check the warning reached the log.
 */
package com.taldetor.linkfitlife.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.orhanobut.logger.Logger;
import com.taldetor.linkfitlife.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubhost.Phone;

/** The log file is flushed and shared by mail. */
@RunWith(RobolectricTestRunner.class)
public class DebugSettingActivityTest {

    @Test
    public void sendLogFileSharesTheWrittenLog() throws Exception {
        Phone phone = new Phone();
        Activity screen = phone.start(new Intent(RuntimeEnvironment.getApplication(), DebugSettingActivity.class));
        // Logged after the screen is up, so sending has to flush what was written since start, not
        // just what existed when the screen opened. The %d becomes 1234.
        Logger.w("band link lost at %d", 1234);
        phone.tap(screen.findViewById(R.id.send_log_file));

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("[连客闪付手环]错误日志", share.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri log = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI's path is read straight from disk, which works only because it names a
        // local file.
        String written = new String(Files.readAllBytes(new File(log.getPath()).toPath()), StandardCharsets.UTF_8);
        assertTrue(written, written.contains("band link lost at 1234"));
    }
}
