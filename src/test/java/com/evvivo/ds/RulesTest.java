/*
 * Checks the rules the screens rest on, directly against the business objects and the test server.
 * It covers how pages are counted and merged, when a background task reports success, and how live
 * messages parse and compare. It also covers what a base request sends and how the login state is
 * kept. Tests that point the server at a dead address set it back before the next call.
 */
package com.evvivo.ds;

import android.os.Looper;

import com.evvivo.ds.beans.DSQ_TWBean;
import com.evvivo.ds.beans.PageBean;
import com.evvivo.ds.beans.PageContainer;
import com.evvivo.ds.biz.InfoBiz;
import com.evvivo.ds.biz.TWBiz;
import com.evvivo.ds.base.MyApp;
import com.evvivo.ds.live.LiveBiz;
import com.evvivo.ds.live.LiveIMBean;
import com.evvivo.ds.live.LivePageBean;
import com.evvivo.ds.tasks.AsyncPostExecute;
import com.evvivo.ds.tasks.BaseAsyncTask;
import com.evvivo.ds.utils.Global;
import com.evvivo.ds.utils.HttpDataHelp;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the jobs rest on. */
public class RulesTest extends AppTestBase {

    @Test
    public void pagingRoundsUpReplacesOnFirstPageAndStopsAtTheLast() {
        loginMaster();
        // Page counts round up: 45 questions at 20 a page is 2.25, so 3 pages.
        PageBean<DSQ_TWBean> first = TWBiz.INSTANCE.getDSQ_TWList("C001", "0", "1", "20");
        assertEquals(3, first.getMaxPage());
        assertEquals(45, first.getMaxCount());
        PageContainer<DSQ_TWBean> pages = new PageContainer<>();
        pages.addPager(first);
        // getNextPage follows the last page added, so pages 2 and 3 give 40 and then 45 rows,
        // after which there is no next page.
        pages.addPager(TWBiz.INSTANCE.getDSQ_TWList("C001", "0", pages.getNextPage(), "20"));
        assertEquals(40, pages.getList().size());
        assertTrue(pages.hasNextPage());
        pages.addPager(TWBiz.INSTANCE.getDSQ_TWList("C001", "0", pages.getNextPage(), "20"));
        assertEquals(45, pages.getList().size());
        assertFalse(pages.hasNextPage());
        // Adding page 1 again replaces the list, leaving its 20 rows.
        pages.addPager(first);
        assertEquals(20, pages.getList().size());
        assertEquals(1, TWBiz.INSTANCE.getDSQ_TWList("C001", "1", "1", "20").getMaxPage());

        // With nothing on port 1 the fetch comes back as a page with maxPage -1 rather than an
        // exception; adding it ends paging and leaves the 20 rows untouched.
        System.setProperty("ds.server", "http://127.0.0.1:1/api/");
        PageBean<DSQ_TWBean> failed = TWBiz.INSTANCE.getDSQ_TWList("C001", "0", "2", "20");
        assertEquals(-1, failed.getMaxPage());
        pages.addPager(failed);
        assertFalse(pages.hasNextPage());
        assertEquals(20, pages.getList().size());

        System.setProperty("ds.server", api.base());
        LivePageBean lives = LiveBiz.INSTANCE.getLivePageBean("C001");
        assertEquals(4, lives.getTotal());
        assertEquals(2, lives.getMaxPage());
        assertEquals(Integer.valueOf(1), lives.getData().get(0).getLiveStatus());
    }

    /**
     * Each value goes through a BaseAsyncTask whose background step returns it, or throws it if it
     * is a RuntimeException. Runnable::run does that step on the calling thread, and idling the
     * main looper then delivers onPostExecute, so each isOk is recorded before the next task
     * starts.
     */
    private static List<Boolean> okFor(Object... results) {
        List<Boolean> oks = new ArrayList<>();
        for (Object result : results) {
            new BaseAsyncTask<Object, Object, Object>(new AsyncPostExecute<Object>() {
                @Override
                public void onPostExecute(boolean isOk, Object value) {
                    oks.add(isOk);
                }
            }) {
                @Override
                public Object getResult(Object[] params) {
                    if (params[0] instanceof RuntimeException) throw (RuntimeException) params[0];
                    return params[0];
                }
            }.executeOnExecutor(Runnable::run, result);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return oks;
    }

    @Test
    public void taskIsOkUnlessNullFalseOrFailed() {
        // null, false and a thrown exception are not ok; true and any other value, here a string,
        // are.
        assertEquals(java.util.Arrays.asList(false, false, true, true, false),
                okFor(null, Boolean.FALSE, Boolean.TRUE, "page", new IllegalStateException("no page")));
    }

    @Test
    public void liveMessagesParseAndMatchBySender() {
        // An unknown field, extra, does not stop parsing; non-JSON text and the empty string both
        // give null.
        LiveIMBean bean = LiveIMBean.fromJson("{\"fromID\":\"student_S1\",\"msgType\":5,\"fromName\":\"小明\",\"extra\":1}");
        assertEquals(5, bean.msgType);
        assertEquals("小明", bean.fromName);
        assertNull(LiveIMBean.fromJson("not json"));
        assertNull(LiveIMBean.fromJson(""));
        // After a round trip, equality ignores msgType but follows fromID, so a list finds a
        // message by its sender.
        LiveIMBean again = LiveIMBean.fromJson(com.evvivo.ds.live.Convert.toJson(bean));
        again.msgType = 0;
        assertEquals(bean, again);
        assertTrue(new ArrayList<>(Collections.singletonList(bean)).contains(again));
        again.fromID = "student_S2";
        assertNotEquals(bean, again);
    }

    @Test
    public void baseRequestsCarryTheSavedToken() throws Exception {
        loginMaster();
        List<String> bodies = new ArrayList<>();
        // Port 0 lets the system pick a free loopback port; the handler keeps each body and
        // answers with the 2-byte {} so each client call completes.
        HttpServer echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        echo.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        echo.start();
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Output is captured so the test can check no printed log contains the token; finally
        // restores it and stops the server even if a call throws.
        System.setOut(new PrintStream(log, true));
        try {
            HashMap<String, Object> data = new HashMap<>();
            data.put("page", "1");
            HttpDataHelp.INSTANCE.postBaseContent("http://127.0.0.1:" + echo.getAddress().getPort() + "/x", data);
            com.tencent.ticsdk.trtcdemo.HttpDataHelp.INSTANCE.postJson("http://127.0.0.1:" + echo.getAddress().getPort() + "/y", data);
        } finally {
            System.setOut(out);
            echo.stop(0);
        }
        assertFalse(log.toString().contains(InfoBiz.INSTANCE.getToken()));
        // The second helper posts the map flat, so page sits at the top level.
        assertEquals("1", new ObjectMapper().readTree(bodies.get(1)).path("page").asText());
        // With the property cleared the server address falls back to an https default.
        System.clearProperty("ds.server");
        assertTrue(Global.INSTANCE.getServer().startsWith("https://"));
        // The base helper wraps the map under data and adds headers with the saved token, device
        // type 03 and the app's device id.
        JsonNode sent = new ObjectMapper().readTree(bodies.get(0));
        assertEquals(InfoBiz.INSTANCE.getToken(), sent.path("headers").path("userToken").asText());
        assertEquals("03", sent.path("headers").path("deviceType").asText());
        assertEquals(MyApp.Companion.getDeviceUID(), sent.path("headers").path("deviceId").asText());
        assertEquals("1", sent.path("data").path("page").asText());
    }

    @Test
    public void loginStateFollowsTheSavedUserAndLogoutClearsIt() {
        // A token alone is not a login; the saved user from loginMaster is. Logout empties the
        // token but keeps unrelated saved properties.
        assertFalse(InfoBiz.INSTANCE.isLogin());
        InfoBiz.INSTANCE.setToken("abc");
        assertFalse(InfoBiz.INSTANCE.isLogin());
        loginMaster();
        assertTrue(InfoBiz.INSTANCE.isLogin());
        assertEquals("C001", InfoBiz.INSTANCE.getUser().getCircleCode());
        MyApp.Companion.setProp("other", "kept");
        InfoBiz.INSTANCE.logout();
        assertFalse(InfoBiz.INSTANCE.isLogin());
        assertEquals("", InfoBiz.INSTANCE.getToken());
        assertEquals("kept", MyApp.Companion.getProp("other", null));
    }
}
