/*
 * Signs in, feeds 22 messages through PushManager.pushMessage, and checks the notifications, the
 * stored messages and the SystemMsgActivity list that follow. Messages for the signed-in user or
 * for userid 0 are notified, and messages for anyone else are dropped. A type 1 message with
 * androidurl opens WebActivity, and a type 3 message opens the list. The list loads 20 messages a
 * page plus a load-more row, loading a page leaves its messages no longer unread, and a pull to
 * refresh reloads page 1.
 */
package com.taldetor.linkfitlife.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.igexin.sdk.PushManager;
import com.taldetor.basezkkj.util.PrefsHelper;
import com.taldetor.linkfitlife.LinkfitLifeApp;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.database.MessageHelper;
import com.taldetor.linkfitlife.ui.act.SystemMsgActivity;
import com.taldetor.linkfitlife.ui.act.WebActivity;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubhost.Hosts;
import stubhost.Phone;

/** Pushed messages are stored, notified to their user, opened by a tap and listed a page at a time. */
@RunWith(RobolectricTestRunner.class)
public class PushDemoReceiverTest {
    private static final String MOBILE = "13800138000";
    @Rule
    public final Hosts hosts = new Hosts();
    private final Phone phone = new Phone();
    private final Application app = RuntimeEnvironment.getApplication();

    private void push(int n, String json) {
        phone.settle(5); // each message is stored under the time it arrived
        PushManager.getInstance().pushMessage(app, "task" + n, "msg" + n, json);
        // Settles again so the message is stored and notified before the next push.
        phone.settle(5);
    }

    private Intent tap(Notification notification) throws Exception {
        // Fires the notification's PendingIntent as a tap would. nextScreen returns the intent of
        // the activity it started.
        notification.contentIntent.send();
        return phone.nextScreen(1000);
    }

    private static Notification shown(List<Notification> shown, String text) {
        for (Notification notification : shown) {
            // Matches on the body text and fails the test when no notification has it.
            if (text.equals(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())) {
                return notification;
            }
        }
        throw new AssertionError("not shown: " + text);
    }

    private static String text(RecyclerView rows, int row) {
        return ((TextView) rows.getChildAt(row).findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void messagesAreNotifiedOpenedAndListedAPageAtATime() throws Exception {
        phone.startSignedIn(MOBILE, hosts.app.signUp(MOBILE));
        // Sign-in must leave a push client id on the app.
        assertFalse(TextUtils.isEmpty(LinkfitLifeApp.getInstance().getClientId()));
        for (int n = 1; n <= 20; n++) {
            push(n, "{\"userid\":\"" + MOBILE + "\",\"type\":3,\"title\":\"Notice " + n + "\",\"txt\":\"text " + n + "\"}");
        }
        // This message is addressed to another number, so it must be neither notified nor stored.
        push(21, "{\"userid\":\"13900000000\",\"type\":3,\"title\":\"Not yours\",\"txt\":\"other\"}");
        // Sound is turned off just before message 22, so only that message's channel has no sound.
        PrefsHelper.getInstance(app).putBoolean("sound_tip", false);
        push(22, "{\"userid\":\"0\",\"type\":1,\"txt\":\"for all\",\"androidurl\":\"http://www.vendor.example/news\"}");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // 20 notifications for this user plus the one for all; message 21 is not shown.
        assertEquals(21, shown.size());
        // Android 8 and later show only a notification in a channel; 12 and later need an immutable tap.
        for (Notification notification : shown) {
            assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
            assertTrue(shadowOf(notification.contentIntent).isImmutable());
        }
        Notification forAll = shown(shown, "for all");
        Notification first = shown(shown, "text 1");
        // Messages pushed while sound_tip was on use a channel that has a sound.
        assertNotNull(manager.getNotificationChannel(first.getChannelId()).getSound());
        assertNull(manager.getNotificationChannel(forAll.getChannelId()).getSound());
        // Message 22 has no title, so the app name takes its place.
        assertEquals(app.getString(R.string.app_name), forAll.extras.getString(Notification.EXTRA_TITLE));
        Intent web = tap(forAll);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.vendor.example/news", web.getStringExtra("link"));

        Intent list = tap(first);
        assertEquals(SystemMsgActivity.class.getName(), list.getComponent().getClassName());
        RecyclerView rows = phone.start(list).findViewById(R.id.recycler_view);
        phone.pass(1);
        // Newest first: page 1 holds message 22, then messages 20 down to 2.
        assertEquals(21, rows.getAdapter().getItemCount()); // 20 and the load-more row
        assertEquals("for all", text(rows, 0));
        assertEquals("text 20", text(rows, 1));
        MessageHelper helper = new MessageHelper(app);
        // Only message 1 is not loaded yet, so one message is still unread.
        assertEquals(1, helper.countUnread());
        // Scrolling to the end reaches the load-more row, which asks for page 2; pass(2) lets that
        // load finish.
        rows.scrollBy(0, 100000);
        phone.pass(2);
        // Page 2 adds the last message, giving 21 messages plus the load-more row.
        assertEquals(22, rows.getAdapter().getItemCount());
        rows.scrollBy(0, 100000);
        // The oldest message sits just above the load-more row.
        assertEquals("text 1", text(rows, rows.getChildCount() - 2));
        // With page 2 loaded, no message is unread.
        assertEquals(0, helper.countUnread());
        // Releases the helper's database connection before the refresh.
        helper.close();

        // A pull to refresh empties the list and reloads page 1; the user scrolls back up meanwhile.
        ((XRefreshView) rows.getParent()).startRefresh();
        phone.pass(1);
        // Scrolling while the refresh runs is part of the check: the reload must still end with
        // page 1 alone.
        rows.scrollBy(0, -100000);
        phone.pass(1);
        // Page 1 again: 20 messages and the load-more row.
        assertEquals(21, rows.getAdapter().getItemCount());
        assertEquals("for all", text(rows, 0));
    }
}
