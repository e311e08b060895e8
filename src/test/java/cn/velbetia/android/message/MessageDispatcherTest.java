/*
 * Checks MessageDispatcher's register and send pair. A listener registered under a what value gets
 * messages sent with that what, and a second registration under the same what replaces the first.
 * A what with no listener delivers nothing, and delivery happens on the main looper.
 */
package cn.velbetia.android.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** sendWhat reaches the listener registered for that what, on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class MessageDispatcherTest {

    @Test
    public void listenerRegisteredForWhatGetsTheMessage() {
        final List<String> got = new ArrayList<String>();
        MessageDispatcher.registerListener(4301, new MessageDispatcher.MessageListener() {
            @Override
            public void onMessage(Message message) {
                got.add("replaced " + message.what);
            }
        });
        // A second listener for the same what replaces the first.
        MessageDispatcher.registerListener(4301, new MessageDispatcher.MessageListener() {
            @Override
            public void onMessage(Message message) {
                // Records which looper ran the callback, so the assertion checks the delivery
                // thread as well as the what.
                got.add((Looper.myLooper() == Looper.getMainLooper() ? "main " : "other ") + message.what);
            }
        });

        MessageDispatcher.sendWhat(4301);
        // 4302 has no listener, so this send must produce nothing and must not reach the 4301
        // listener.
        MessageDispatcher.sendWhat(4302);
        // Runs whatever the two sends posted to the main looper; got is read only after this.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("main 4301"), got);
    }
}
