/*
 * Lets the user email the app's log file through a share chooser, with the device brand, model,
 * product, OS release and incremental build in the message body.
 */
package com.taldetor.linkfitlife.ui.act;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.common.AppBaseActivity;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

import cn.velbetia.android.util.LogFileHelper;

@ContentView(R.layout.activity_debug_setting)
public class DebugSettingActivity extends AppBaseActivity {

    @Event(R.id.send_log_file)
    private void sendLogFile(View view) {
        // Flushes buffered log lines to the file before attaching it.
        LogFileHelper.flush();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        String[] tos = { "developer@mail.example" };
        String[] ccs = { "developer@mail.example" };
        String[] bccs = { "developer@mail.example"};
        shareIntent.putExtra(Intent.EXTRA_EMAIL, tos);
        shareIntent.putExtra(Intent.EXTRA_CC, ccs);
        shareIntent.putExtra(Intent.EXTRA_BCC, bccs);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "[连客闪付手环]错误日志");
        // One Build value per line, so the report shows which device and OS produced the log.
        shareIntent.putExtra(Intent.EXTRA_TEXT, Build.BRAND + " \n" + Build.MODEL + " \n" + Build.PRODUCT + " \n" + Build.VERSION.RELEASE + " \n" + Build.VERSION.INCREMENTAL);
        // The log file is attached as a file URI taken from LogFileHelper's path.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(LogFileHelper.getLogFilePath())));
        // A text type lets mail and other text-sharing apps appear in the chooser, which has an
        // empty title.
        shareIntent.setType("text/*");
        startActivity(Intent.createChooser(shareIntent, ""));
    }
}
