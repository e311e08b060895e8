/*
 * Runs BaseActivity.sendRequest against a local HTTP server whose reply body each step sets, and
 * records which hook a HookActivity subclass receives: onRequestSuccess, onRequestError,
 * onRequestAlert or reLogin. The send helper waits for the hook list to grow and pumps the main
 * looper between sleeps, because the request finishes off the test thread and its result comes
 * back through the main looper.
 */
package com.taldetor.basezkkj.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xutils.http.RequestParams;

/** The reply envelope of sendRequest: the "state" of each reply picks the hook. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Each override records its hook and arguments as one string. The error hook records only
     * whether a message came, so the exact error text never matters to the assertions.
     */
    public static class HookActivity extends BaseActivity {
        final List<String> hooks = new ArrayList<String>();

        @Override
        protected void onRequestSuccess(int requestType, String result) {
            hooks.add("success " + requestType + " " + result);
        }

        @Override
        protected void onRequestError(int requestType, String msg) {
            hooks.add("error " + requestType + " " + (msg == null ? "" : "msg"));
        }

        @Override
        protected void onRequestAlert(int requestType, String msg) {
            hooks.add("alert " + requestType + " " + msg);
        }

        @Override
        protected void reLogin() {
            hooks.add("relogin");
        }
    }

    private HttpServer server;
    /**
     * volatile because the test thread writes the reply and the server's handler thread reads it.
     */
    private volatile String reply;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which send later reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String send(HookActivity activity, String body, int type) throws InterruptedException {
        reply = body;
        int before = activity.hooks.size();
        activity.sendRequest(new RequestParams("http://127.0.0.1:" + server.getAddress().getPort() + "/api/x"), type, false);
        // Waits at most 500 rounds of 10 ms, about 5 seconds. If no hook arrives in that time,
        // get(before) below throws IndexOutOfBoundsException.
        for (int i = 0; i < 500 && activity.hooks.size() == before; i++) {
            Thread.sleep(10);
            // Runs whatever the finished request posted to the main looper, which is where the
            // hooks are called.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity.hooks.get(before);
    }

    @Test
    public void stateOfTheReplyPicksTheHook() throws Exception {
        HookActivity activity = Robolectric.buildActivity(HookActivity.class).setup().get();
        assertEquals("success 1 {\"state\":1,\"verson\":2}", send(activity, "{\"state\":1,\"verson\":2}", 1));
        // State 100 also counts as success, the same as state 1.
        assertEquals("success 19 {\"state\":100}", send(activity, "{\"state\":100}", 19));
        assertEquals("error 2 msg", send(activity, "{\"state\":0,\"info\":\"验证码错误\"}", 2));
        assertEquals("alert 5 停服维护", send(activity, "{\"state\":-2,\"info\":\"停服维护\"}", 5));
        // State -1 goes to reLogin, not to onRequestError.
        assertEquals("relogin", send(activity, "{\"state\":-1}", 6));
        // A reply with no state field but error_code 0 still reaches onRequestSuccess with the raw
        // body.
        assertEquals("success 23 {\"error_code\":0}", send(activity, "{\"error_code\":0}", 23));
        // A body that is not JSON ends in onRequestError, with a non-null message.
        assertEquals("error 7 msg", send(activity, "<html>", 7));
    }
}
