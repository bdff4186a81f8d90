/*
 * Checks a post's two failure paths against a local server. A 404 must reach onError with the
 * status. A 200 whose body is not JSON must reach onError with Callback.ERROR_PARSE. Results cross
 * from the request thread to the test through a queue.
 */
package com.eltator.gamesdk.net.http;

import static org.junit.Assert.assertEquals;

import com.eltator.gamesdk.net.model.BaseData;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TwHttpUtilsTest {

    @Test
    public void badStatusAndUnparsableBodyGoToOnError() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/missing", exchange -> {
            // A length of -1 means the reply has no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.createContext("/text", exchange -> {
            byte[] body = "not json".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertEquals("onError 404", post(base + "/missing"));
            assertEquals("onError " + Callback.ERROR_PARSE, post(base + "/text"));
        } finally {
            // Stops at once, even when an assertion failed, so the port and thread are released.
            server.stop(0);
        }
    }

    private static String post(String url) throws InterruptedException {
        BlockingQueue<String> result = new LinkedBlockingQueue<>();
        // addDo adds one field so the form is not empty. Only the reply decides which callback
        // runs.
        TwHttpUtils.getInstance().post().url(url).addDo("install").build().execute(new Callback<BaseData>(BaseData.class) {
            @Override
            protected void onNext(BaseData obj) {
                result.add("onNext");
            }

            @Override
            protected void onError(int error, String desc) {
                result.add("onError " + error);
            }
        });
        // Waits up to 10 s for the first callback. No callback gives null, which fails the
        // assertEquals.
        return result.poll(10, TimeUnit.SECONDS);
    }
}
