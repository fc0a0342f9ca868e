// Replacement for the app's own API server, which can't be had: a small HTTP server on localhost
// that answers what biz/ and live/LiveBiz.kt send, from seed.json beside it, and keeps changes in
// memory while it runs. Global.server points at it through the ds.server setting (see README).
package apiserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ApiServer {
    public static final File SEED = new File("stubs/apiserver/seed.json");

    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpServer server;
    private final JsonNode seed;
    /** The PNG pictures that seed.json names as {host}/files/<name>. */
    private final File files;
    /** Issued token -> user code. */
    private final Map<String, String> tokens = new HashMap<>();
    /** Live id -> member updates received. */
    public final Map<String, Integer> roomMembers = new HashMap<>();
    /** Bodies that web/sendMsg received. */
    public final List<JsonNode> sentMessages = new CopyOnWriteArrayList<>();

    private ApiServer(int port, File seedFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        files = new File(seedFile.getParentFile(), "files");
        seed = mapper.readTree(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8).replace("{host}", host));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Port 0 takes a free one. */
    public static ApiServer start(int port, File seedFile) throws IOException {
        return new ApiServer(port, seedFile);
    }

    /** The value for the ds.server setting. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, SEED);
        System.out.println("ds.server=" + api.base());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            File file = new File(files, path.substring(7));
            if (path.indexOf('/', 7) < 0 && file.isFile()) {
                send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        String endpoint = path.contains("/v1/") ? path.substring(path.indexOf("/v1/") + 4) : path;
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonNode reply;
        int status = 200;
        synchronized (this) {
            try {
                reply = answer(endpoint, body);
            } catch (Exception e) {
                reply = fail("1", "bad request: " + e);
            }
        }
        if (reply == null) {
            status = 404;
            reply = fail("404", "no such api: " + endpoint);
        }
        send(exchange, status, "application/json; charset=utf-8", mapper.writeValueAsBytes(reply));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] out) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonNode answer(String endpoint, String body) throws Exception {
        switch (endpoint) {
            case "web/updateRoomMembers":
                return updateRoomMembers(form(body).get("liveId"));
            case "web/sendMsg":
                sentMessages.add(mapper.readTree(body));
                return code("0");
        }
        JsonNode request = mapper.readTree(body);
        JsonNode data = request.path("data");
        String token = request.path("headers").path("userToken").asText("");
        switch (endpoint) {
            case "login":
                return login(data.path("userName").asText(), data.path("password").asText());
            case "apiCircleQuestionList":
                return questions(data.path("circleCode").asText(), data.path("type").asText(),
                        data.path("page").asInt(1), data.path("pageSize").asInt(20));
            case "answerQuestionCommit":
                return answerQuestion(token, data.path("questionCode").asText(), data.path("answerContent").asText(""));
            case "circleCourse/circleCourseList":
                return ok(mapper.createObjectNode().set("data", where(seed.path("courses"), "circleCode", data.path("circleCode").asText())));
            case "circleCourse/courseSectionDetails":
                return courseDetail(data.path("courseCode").asText());
            case "circleLiveList":
                return pastLives(data.path("masterCode").asText());
            case "circleLiveSig":
                return signature(data.path("account").asText(""));
            case "web/circleLiveAndReviewList":
                return circleLives(data.path("circleId").asText(), data.path("pageNo").asInt(1), data.path("pageSize").asInt(3));
            default:
                return null;
        }
    }

    private JsonNode login(String userName, String passwordMd5) {
        for (JsonNode user : seed.path("users")) {
            if (user.path("user").path("userName").asText().equals(userName)
                    && user.path("passwordMd5").asText().equals(passwordMd5)) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, user.path("user").path("bizCode").asText());
                ObjectNode data = mapper.createObjectNode();
                data.set("user", user.path("user"));
                data.put("userToken", token);
                return ok(data);
            }
        }
        return fail("1001", "用户名或密码错误");
    }

    /** type "0": unanswered, "1": answered; newest first. */
    private JsonNode questions(String circleCode, String type, int page, int pageSize) {
        List<JsonNode> matched = new ArrayList<>();
        for (JsonNode q : where(seed.path("questions"), "circleCode", circleCode)) {
            boolean answered = q.hasNonNull("bizCircleAnswers");
            if (answered == "1".equals(type)) matched.add(q);
        }
        matched.sort((a, b) -> b.path("createTime").asText().compareTo(a.path("createTime").asText()));
        ObjectNode data = mapper.createObjectNode();
        data.put("count", matched.size());
        data.set("data", page(matched, page, pageSize));
        return ok(data);
    }

    private JsonNode answerQuestion(String token, String questionCode, String content) {
        if (!tokens.containsKey(token)) return fail("401", "请先登录");
        int nextId = 1;
        ObjectNode question = null;
        for (JsonNode q : seed.path("questions")) {
            nextId = Math.max(nextId, q.path("bizCircleAnswers").path("id").asInt(0) + 1);
            if (q.path("bizCode").asText().equals(questionCode)) question = (ObjectNode) q;
        }
        if (question == null) return fail("1002", "问题不存在");
        ObjectNode answer = question.putObject("bizCircleAnswers");
        answer.put("id", nextId);
        answer.put("answerType", 0);
        answer.put("answerContent", content);
        answer.put("masterCode", tokens.get(token));
        return ok(mapper.createObjectNode());
    }

    private JsonNode courseDetail(String courseCode) {
        JsonNode sections = seed.path("courseSections").get(courseCode);
        if (sections == null) return fail("1003", "课程不存在");
        ObjectNode detail = mapper.createObjectNode();
        detail.set("courseSections", sections);
        return ok(mapper.createObjectNode().set("data", detail));
    }

    /** The master's ended lives. */
    private JsonNode pastLives(String masterCode) {
        ArrayNode reviews = mapper.createArrayNode();
        for (JsonNode live : where(seed.path("lives"), "masterCode", masterCode)) {
            if (live.path("liveStatus").asInt() != 1) reviews.add(live);
        }
        return ok(mapper.createObjectNode().set("roomReviews", reviews));
    }

    /** HMAC-SHA256 of the account under the seed's secret. */
    private JsonNode signature(String account) throws Exception {
        if (account.isEmpty()) return fail("1004", "account is empty");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(seed.path("sigSecret").asText().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String sig = Base64.getEncoder().encodeToString(mac.doFinal(account.getBytes(StandardCharsets.UTF_8)));
        return ok(mapper.createObjectNode().put("data", sig));
    }

    /** Lives first, then the rest; total counts the circle's whole list. */
    private JsonNode circleLives(String circleId, int pageNo, int pageSize) {
        List<JsonNode> lives = new ArrayList<>();
        where(seed.path("lives"), "circleCode", circleId).forEach(lives::add);
        lives.sort((a, b) -> Boolean.compare(b.path("liveStatus").asInt() == 1, a.path("liveStatus").asInt() == 1));
        ObjectNode reply = code("0");
        reply.put("total", lives.size());
        reply.set("data", page(lives, pageNo, pageSize));
        return reply;
    }

    private JsonNode updateRoomMembers(String liveId) {
        for (JsonNode live : seed.path("lives")) {
            if (live.path("id").asText().equals(liveId)) {
                roomMembers.merge(liveId, 1, Integer::sum);
                return code("0");
            }
        }
        return code("1");
    }

    /** Page pageNo (from 1) of pageSize rows. */
    private ArrayNode page(List<JsonNode> list, int pageNo, int pageSize) {
        ArrayNode rows = mapper.createArrayNode();
        for (int i = (pageNo - 1) * pageSize; i >= 0 && i < Math.min(list.size(), pageNo * pageSize); i++) rows.add(list.get(i));
        return rows;
    }

    private ArrayNode where(JsonNode list, String key, String value) {
        ArrayNode out = mapper.createArrayNode();
        for (JsonNode item : list) if (item.path(key).asText().equals(value)) out.add(item);
        return out;
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) map.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return map;
    }

    private ObjectNode ok(JsonNode returnData) {
        ObjectNode reply = mapper.createObjectNode();
        reply.put("returnCode", "0");
        reply.set("returnData", returnData);
        return reply;
    }

    private ObjectNode fail(String returnCode, String msg) {
        ObjectNode reply = mapper.createObjectNode();
        reply.put("returnCode", returnCode);
        reply.put("returnMsg", msg);
        return reply;
    }

    private ObjectNode code(String code) {
        return mapper.createObjectNode().put("code", code);
    }
}
