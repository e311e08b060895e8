/*
 * Handler that sends each message to the listener registered for its what code. The listeners sit
 * in one static map shared by every instance, so any instance dispatches the same way. sendWhat
 * posts through the lazily created singleton.
 */
package cn.velbetia.android.message;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public class MessageDispatcher extends Handler
{
    private static Map<Integer, MessageListener> listeners;
    private static MessageDispatcher instance;

    static {
        MessageDispatcher.listeners = new HashMap<Integer, MessageListener>();
    }

    public static synchronized MessageDispatcher getInstance() {
        if (MessageDispatcher.instance == null) {
            // The no-argument Handler binds to the calling thread's Looper, so the first caller
            // decides which thread runs the listeners.
            MessageDispatcher.instance = new MessageDispatcher();
        }
        return MessageDispatcher.instance;
    }

    @Override
    public final void handleMessage(final Message message) {
        final MessageListener handleMessageListener = MessageDispatcher.listeners.get(message.what);
        if (handleMessageListener != null) {
            handleMessageListener.onMessage(message);
        }
    }

    public static void registerListener(final Integer what, final MessageListener handleMessageListener) {
        // Registering a second listener for the same code replaces the first; handleMessage drops
        // codes that have no listener.
        MessageDispatcher.listeners.put(what, handleMessageListener);
    }

    public static void sendWhat(final Integer what) {
        final Message message = new Message();
        message.what = what;
        getInstance().sendMessage(message);
    }

    public interface MessageListener
    {
        void onMessage(final Message message);
    }
}
