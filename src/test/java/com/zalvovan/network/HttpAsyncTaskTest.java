package com.zalvovan.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.zalvovan.Result;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.GameServer;
import testsupport.TestPlatform;

@RunWith(RobolectricTestRunner.class)
public class HttpAsyncTaskTest {
    private GameServer server;

    @Before
    public void setUp() {
        server = TestPlatform.startServer();
        // echoes what arrived; a "status" param picks the answer's status
        server.route("/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getRawQuery();
                String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
                Map<String, Object> echo = new HashMap<>();
                echo.put("method", exchange.getRequestMethod());
                echo.put("query", query == null ? "" : query);
                echo.put("body", body);
                echo.put("header", String.valueOf(exchange.getRequestHeaders().getFirst("X-Test")));
                // For a query such as x=y&status=404 the regex keeps only the digits after
                // status=, giving 404; with no status= present the reply is 200.
                String status = query != null && query.contains("status=") ? query.replaceAll(".*status=(\\d+).*", "$1") : "200";
                GameServer.reply(exchange, Integer.parseInt(status), new JSONObject(echo).toString());
            }
        });
    }

    @After
    public void tearDown() {
        TestPlatform.stopServer();
    }

    /**
     * Sends one request carrying the X-Test header, waits for the listener, and returns
     * "code/detailCode" plus the response body.
     */
    private String[] run(String url, String method, Map<String, String> params) {
        final AtomicReference<Result> result = new AtomicReference<>();
        final AtomicReference<String> body = new AtomicReference<>();
        HttpAsyncTask task = new HttpAsyncTask(url, method);
        task.addHeader("X-Test", "yes");
        task.execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result r, String response) {
                body.set(response);
                result.set(r);
            }
        });
        // assertTrue fails the test if waitFor gives up before the listener has stored a result.
        assertTrue(TestPlatform.waitFor(TestPlatform.isSet(result)));
        return new String[] {result.get().getCode() + "/" + result.get().getDetailCode(), body.get()};
    }

    @Test
    public void getSendsQueryAndPostSendsFormLeavingNullsOut() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("a", "1 & 2");
        params.put("none", null);

        String[] get = run(server.getBaseUrl() + "/echo?x=y", "GET", params);
        assertEquals("0/0", get[0]);
        JSONObject echo = new JSONObject(get[1]);
        assertEquals("GET", echo.getString("method"));
        // For GET the parameters are appended to the query already in the URL: the space becomes
        // +, & becomes %26, and the null-valued none entry is left out.
        assertEquals("x=y&a=1+%26+2", echo.getString("query"));
        assertEquals("yes", echo.getString("header"));

        String[] post = run(server.getBaseUrl() + "/echo", "POST", params);
        echo = new JSONObject(post[1]);
        assertEquals("0/0", post[0]);
        assertEquals("POST", echo.getString("method"));
        // For POST the same parameters travel as the form body and the query string stays empty.
        assertEquals("", echo.getString("query"));
        assertEquals("a=1+%26+2", echo.getString("body"));
    }

    @Test
    public void non2xxFailsWithBodyAndTransportFailureIs65539() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("status", "404");
        String[] notFound = run(server.getBaseUrl() + "/echo", "GET", params);
        // A 404 reply still delivers its body to the listener, and the status is reported as the
        // detail code.
        assertEquals("65537/404", notFound[0]);
        assertEquals("GET", new JSONObject(notFound[1]).getString("method"));

        String url = server.getBaseUrl() + "/echo";
        // With the server stopped the connection itself fails, which yields 65539/0 and no
        // response body at all.
        TestPlatform.stopServer();
        String[] down = run(url, "POST", params);
        assertEquals("65539/0", down[0]);
        assertNull(down[1]);
    }
}
