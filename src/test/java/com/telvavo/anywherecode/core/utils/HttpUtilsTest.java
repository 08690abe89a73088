/*
 * Exercises the app's HTTP layer end to end against a local AppServer, started fresh on a free
 * port for each test. Config.API_HOST is pointed at that server and any stored login is cleared,
 * so tests share no session. Requests go out through HttpUtils or HttpClient, and the replies come
 * back as callbacks on the main looper. The await helper pumps that looper until a callback has
 * filled a one-slot array. Bodies are parsed with Gson TypeTokens into JBResponse envelopes, and
 * the tests treat an error field of 0 as success.
 */
package com.telvavo.anywherecode.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;
import com.telvavo.anywherecode.beans.JBResponse;
import com.telvavo.anywherecode.beans.feed.JBFeed;
import com.telvavo.anywherecode.beans.user.JBLogin;
import com.telvavo.anywherecode.beans.user.JBUserInfo;
import com.telvavo.anywherecode.common.Config;
import com.telvavo.anywherecode.core.http.HttpClient;
import com.telvavo.anywherecode.core.http.HttpRequest;
import com.telvavo.anywherecode.core.http.HttpRequestCallback;
import com.telvavo.anywherecode.core.http.HttpResponse;
import com.telvavo.anywherecode.modules.user.Authentication;
import com.telvavo.anywherecode.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = new AppServer().start(0);
        Config.API_HOST = server.url();
        Authentication.getInstance().logout();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sends a GET (form null) or POST through HttpUtils and waits for its callbacks on the main looper. */
    private HttpResponse send(String path, LinkedHashMap<String, String> form) {
        // A one-element array lets the anonymous callback hand its response out, since captured
        // locals must be effectively final.
        HttpResponse[] reply = new HttpResponse[1];
        HttpRequestCallback callback = new HttpRequestCallback() {
            @Override
            public void onSuccess(HttpRequest req, HttpResponse response) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                reply[0] = response;
            }
        };
        // A null form selects GET; an empty map still selects POST.
        if (form == null) HttpUtils.get(Config.makeApi(path), callback);
        else HttpUtils.post(Config.makeApi(path), form, callback);
        await(reply);
        return reply[0];
    }

    private <T> JBResponse<T> call(String path, LinkedHashMap<String, String> form, Type type) {
        return send(path, form).json(type);
    }

    private int rows(String path) {
        // The anonymous TypeToken subclass keeps ArrayList<JBFeed> at runtime, so Gson builds
        // JBFeed elements; a null data list would make size() throw.
        JBResponse<ArrayList<JBFeed>> page = call(path, null, new TypeToken<JBResponse<ArrayList<JBFeed>>>(){}.getType());
        return page.getData().size();
    }

    private static void await(Object[] done) {
        // At most 1000 rounds of idling with a 10 ms sleep, about ten seconds, stopping as soon as
        // the slot is filled.
        for (int i = 0; i < 1000 && done[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertNotNull("no callback", done[0]);
    }

    private static LinkedHashMap<String, String> form(String... pairs) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // Arguments are read as key, value pairs, so an odd count throws on the last key. A
        // repeated key keeps its first position but takes the last value.
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    /**
     * The anonymous TypeToken subclasses are built once and shared by all tests.
     */
    private static final Type LOGIN = new TypeToken<JBResponse<JBLogin>>(){}.getType();
    private static final Type INFO = new TypeToken<JBResponse<JBUserInfo>>(){}.getType();

    @Test
    public void postFormAndGetComeBackOnTheMainLooperParsed() {
        // '+', '&', '=' and a newline must survive the form encoding.
        JBResponse<JBLogin> registered = call("/v1/member/register",
                form("username", "ann", "password", "p&w=d\n", "email", "a+b@mail.example"), LOGIN);
        assertEquals(0, registered.getError());
        JBLogin login = registered.getData();
        assertNotEquals(0, login.getId());
        // Storing the id, name and token makes the following info request run as this member.
        Authentication.getInstance().login(login.getId(), login.getUsername(), login.getAuth());

        JBResponse<JBUserInfo> info = call("/v1/member/info", null, INFO);
        assertEquals(0, info.getError());
        assertEquals("ann", info.getData().getUsername());
        assertEquals("a+b@mail.example", info.getData().getEmail());

        Authentication.getInstance().logout();
        // Logging in again after logout with the same password shows that the encoding of '&', '='
        // and the newline matches what registration stored.
        assertEquals(0, call("/v1/member/login", form("username", "ann", "password", "p&w=d\n"), LOGIN).getError());
    }

    @Test
    public void downloadIsSavedToTheFileWithProgressAndANetworkFailureGoesToOnError() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "1.2.0.apk");
        // Holds the downloaded and total counts from the last onProgress call only.
        long[] progress = new long[2];
        HttpResponse[] done = new HttpResponse[1];
        HttpClient.exec(HttpClient.newClient(server.url() + "/download/1.2.0.apk").setCallback(new HttpRequestCallback() {
            @Override
            public void onSuccess(HttpRequest req, HttpResponse response) {
                done[0] = response;
            }

            @Override
            public void onProgress(HttpRequest req, long downloaded, long total) {
                progress[0] = downloaded;
                progress[1] = total;
            }
        }).progress(true).save(file.getPath()));
        await(done);
        // The final progress report must cover the whole file, so both counts equal the saved
        // size.
        assertEquals(file.length(), progress[0]);
        assertEquals(file.length(), progress[1]);
        // Finding version.json inside the archive shows the saved file is a complete zip.
        try (ZipFile zip = new ZipFile(file)) {
            assertNotNull(zip.getEntry("version.json"));
        }

        // With the server stopped, the next request has nothing to connect to and must reach
        // onError instead of onSuccess.
        server.stop();
        HttpResponse[] failed = new HttpResponse[1];
        HttpUtils.get(Config.makeApi("/v1/app/init"), new HttpRequestCallback() {
            @Override
            public void onError(HttpRequest req, HttpResponse response) {
                failed[0] = response;
            }
        });
        await(failed);
        // With no server answering, the test expects errorCode() to be 0 rather than any HTTP
        // status.
        assertEquals(0, failed[0].errorCode());
    }

    @Test
    public void authUsernamesAndPagingFollowTheServersRules() {
        // No token, a forged one, and the token of a deleted member are all refused with a message.
        JBResponse<JBUserInfo> anonymous = call("/v1/member/info", null, INFO);
        assertNotEquals(0, anonymous.getError());
        assertFalse(anonymous.getMsg().isEmpty());
        // A token the server never issued must be refused just like no token at all.
        Authentication.getInstance().login(1, "x", "forged");
        assertNotEquals(0, call("/v1/member/info", null, INFO).getError());
        Authentication.getInstance().logout();

        LinkedHashMap<String, String> bob = form("username", "bob", "password", "pw", "email", "b@mail.example");
        JBResponse<JBLogin> registered = call("/v1/member/register", bob, LOGIN);
        JBLogin login = registered.getData();
        // Registering the same username a second time is refused.
        assertNotEquals(0, call("/v1/member/register", bob, LOGIN).getError());
        // "PW" against the stored "pw" is refused, so the password check is case-sensitive.
        assertNotEquals(0, call("/v1/member/login", form("username", "bob", "password", "PW"), LOGIN).getError());
        Authentication.getInstance().login(login.getId(), login.getUsername(), login.getAuth());
        // After logoff, the same token no longer reaches member info; the INFO type is used only
        // to read the error field.
        assertEquals(0, call("/v1/member/logoff", bob, INFO).getError());
        assertNotEquals(0, call("/v1/member/info", null, INFO).getError());

        // Page 3 still has rows and page 4 is past the end; a page beyond the end yields an empty
        // list, not an error.
        assertTrue(rows("/v1/feed/index?page=3") > 0);
        assertEquals(0, rows("/v1/feed/index?page=4"));
        assertTrue(rows("/v1/cmd/index?page=2&typeid=1") > 0);
        assertEquals(0, rows("/v1/cmd/index?page=1&typeid=9"));
    }

    @Test
    public void getSendsTheHeadersGivenForThisRequest() throws Exception {
        // Port 0 lets the system choose a free loopback port; a backlog of 0 means the default.
        HttpServer echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        echo.createContext("/", ex -> {
            // Echoes the X-Mark values as a list's toString, for example "[passed]", or "null"
            // when the header is absent.
            byte[] body = String.valueOf(ex.getRequestHeaders().get("X-Mark")).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        echo.start();
        try {
            HttpRequest request = HttpClient.newClient("http://127.0.0.1:" + echo.getAddress().getPort() + "/")
                    .addHead("X-Mark: stored");
            ArrayList<String> head = new ArrayList<>();
            head.add("X-Mark: passed");
            // A header list given to get(head) replaces the stored header for that call, so the
            // echo shows only "passed", not both values.
            assertEquals("[passed]", request.get(head).body());
            // The stored header still applies to a later plain get, so the per-call list did not
            // overwrite it.
            assertEquals("[stored]", request.get().body());
        } finally {
            echo.stop(0);
        }
    }
}
