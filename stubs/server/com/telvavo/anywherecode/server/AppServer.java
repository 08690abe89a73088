/*
 * Serves the app's HTTP calls on the loopback address through one synchronized handler, so
 * requests never run at the same time. Paths under /v1/ go to api, which answers the public calls
 * first and then needs an auth token that maps to an in-memory member. Each reply api returns is
 * HTTP 200 JSON of error, msg and data, and a thrown Refused becomes error 1 with its message.
 * Lists read from data.json are deep-copied before a reply changes them, while members, tokens,
 * images and synced projects live only in memory. start must run before url or any call that
 * builds links, since they read the running server's port.
 */
package com.telvavo.anywherecode.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's server at Config.API_HOST (not available): every path the app calls,
 * answering HTTP 200 with {error, msg, data}. Feed, algorithms, commands and the newest version come
 * from data.json beside this file; members, tokens, avatars and synced projects live in memory.
 * Run: main(PORT); tests: new AppServer().start(0), then Config.API_HOST = server.url().
 */
public class AppServer {
    public static final int PAGE_SIZE = 10;

    private static class Member {
        int id;
        String username, password, email, avatar;
        final Map<String, JsonObject> projects = new LinkedHashMap<>();
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Member> tokens = new HashMap<>();
    private final List<Member> members = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private JsonObject data;
    private HttpServer server;
    private int nextId = 1;
    /** msg of a successful reply; most calls leave it empty. */
    private String said = "";

    public AppServer() {
        data = JsonParser.parseReader(new InputStreamReader(
                AppServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new AppServer().start(Integer.parseInt(args[0])).url());
    }

    /** Listens on 127.0.0.1; port 0 takes a free one. */
    public AppServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** Stops listening; calls then fail as on a network failure. */
    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Makes version the newest one that upgrade/check offers. */
    public synchronized void setNewestVersion(String version) {
        data.getAsJsonObject("version").addProperty("version", version);
    }

    /** Empties the feed, the algorithms and the commands. */
    public synchronized void empty() {
        for (String list : new String[]{"feed", "categories", "algorithms", "commands"}) data.add(list, new JsonArray());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = params(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            p.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        try {
            if (path.startsWith("/image/") && images.containsKey(path.substring(7))) {
                send(ex, 200, images.get(path.substring(7)));
            } else if (path.startsWith("/download/")) {
                send(ex, path.equals("/download/" + newest().get("version").getAsString() + ".apk") ? 200 : 404, apk());
            } else if (path.startsWith("/v1/")) {
                said = "";
                Object payload = api(path.substring(4), ex.getRequestMethod(), p);
                reply(ex, 0, said, payload);
            } else {
                send(ex, 404, new byte[0]);
            }
        } catch (Refused e) {
            reply(ex, 1, e.getMessage(), null);
        }
    }

    private static class Refused extends RuntimeException {
        Refused(String msg) {
            super(msg);
        }
    }

    private Object api(String path, String method, Map<String, String> p) throws IOException {
        switch (path) {
            case "app/init":
                JsonObject init = new JsonObject();
                init.addProperty("showAd", 0);
                return init;
            case "upgrade/check":
                JsonObject v = newest();
                if (compare(v.get("version").getAsString(), p.getOrDefault("version", "0")) <= 0) return null;
                v.addProperty("url", url() + "/download/" + v.get("version").getAsString() + ".apk");
                return v;
            case "feed/index":
                return page("feed", p, "content");
            case "feed/detail":
                return detail("feed", p);
            case "algorithm/categories":
                JsonArray categories = data.getAsJsonArray("categories").deepCopy();
                for (JsonElement c : categories) {
                    int id = c.getAsJsonObject().get("id").getAsInt();
                    int total = 0;
                    for (JsonElement a : data.getAsJsonArray("algorithms")) {
                        if (a.getAsJsonObject().get("typeid").getAsInt() == id) total++;
                    }
                    c.getAsJsonObject().addProperty("total", total);
                    c.getAsJsonObject().addProperty("thumb", url() + "/image/" + thumb(id));
                }
                return categories;
            case "algorithm/index":
                return page("algorithms", p, "content", "codes");
            case "algorithm/detail":
                return detail("algorithms", p);
            case "cmd/index":
                return page("commands", p, "content");
            case "cmd/detail":
                return detail("commands", p);
            case "member/register":
                String username = required(p, "username"), password = required(p, "password"), email = required(p, "email");
                if (find(username) != null) throw new Refused("This username is taken");
                Member m = new Member();
                m.id = nextId++;
                m.username = username;
                m.password = password;
                m.email = email;
                members.add(m);
                return login(m);
            case "member/login":
                Member found = find(required(p, "username"));
                if (found == null || !found.password.equals(p.get("password"))) throw new Refused("Wrong username or password");
                return login(found);
            case "member/find_password":
                Member lost = find(required(p, "username"));
                if (lost == null || !lost.email.equals(p.get("email"))) throw new Refused("No member with this username and email");
                // No mail is sent from here: the reset mail is printed instead.
                System.out.println("Mail to " + lost.email + ": Hello " + lost.username
                        + ", a password reset was asked for your account. Your password: " + lost.password);
                said = "A password reset mail was sent to " + lost.email;
                return new JsonObject();
        }
        Member me = tokens.get(p.getOrDefault("auth", ""));
        if (me == null) throw new Refused("Please log in");
        switch (path) {
            case "member/info":
                JsonObject info = new JsonObject();
                info.addProperty("id", me.id);
                info.addProperty("username", me.username);
                info.addProperty("email", me.email);
                info.addProperty("avatar", me.avatar);
                return info;
            case "member/update_info":
                String value = required(p, "value");
                switch (p.getOrDefault("field", "")) {
                    case "username":
                        if (find(value) != null && find(value) != me) throw new Refused("This username is taken");
                        me.username = value;
                        break;
                    case "email":
                        me.email = value;
                        break;
                    case "avatar":
                        String key = "avatar-" + me.id + "-" + token() + ".jpg";
                        images.put(key, Base64.getMimeDecoder().decode(value));
                        me.avatar = url() + "/image/" + key;
                        break;
                    default:
                        throw new Refused("Unknown field");
                }
                return null;
            case "member/update_password":
                if (!me.password.equals(p.get("old_password"))) throw new Refused("Wrong password");
                me.password = required(p, "new_password");
                return new JsonObject();
            case "member/logoff":
                if (!me.username.equals(p.get("username")) || !me.email.equals(p.get("email"))
                        || !me.password.equals(p.get("password"))) throw new Refused("Username, email or password is wrong");
                members.remove(me);
                tokens.values().removeIf(t -> t == me);
                return null;
            case "project/sync":
                if ("POST".equals(method)) {
                    for (JsonElement e : JsonParser.parseString(required(p, "data")).getAsJsonArray()) {
                        JsonObject project = e.getAsJsonObject();
                        check(project, "title", "path", "hash");
                        if (project.has("sites")) {
                            for (JsonElement site : project.getAsJsonArray("sites")) check(site.getAsJsonObject(), "host", "username", "password");
                        }
                        me.projects.put(project.get("hash").getAsString(), project);
                    }
                }
                return me.projects.values();
        }
        throw new Refused("Unknown call");
    }

    private JsonObject newest() {
        return data.getAsJsonObject("version").deepCopy();
    }

    /** Compares dotted versions by their numbers. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    /** One page (from 1) of a list, filtered by typeid when sent, without the detail-only fields. */
    private JsonArray page(String list, Map<String, String> p, String... detailOnly) {
        int page = Integer.parseInt(p.getOrDefault("page", "1"));
        JsonArray items = new JsonArray();
        int skip = (page - 1) * PAGE_SIZE;
        for (JsonElement e : data.getAsJsonArray(list)) {
            JsonObject item = e.getAsJsonObject();
            if (p.containsKey("typeid") && item.get("typeid").getAsInt() != Integer.parseInt(p.get("typeid"))) continue;
            if (skip-- > 0 || items.size() == PAGE_SIZE) continue;
            item = withUrl(list, item);
            for (String field : detailOnly) item.remove(field);
            items.add(item);
        }
        return items;
    }

    private JsonObject detail(String list, Map<String, String> p) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(p.get("id"))) return withUrl(list, e.getAsJsonObject());
        }
        throw new Refused("Not found");
    }

    /** A feed item links to its own detail. */
    private JsonObject withUrl(String list, JsonObject item) {
        item = item.deepCopy();
        if (list.equals("feed")) item.addProperty("url", url() + "/v1/feed/detail?id=" + item.get("id").getAsString());
        return item;
    }

    private Member find(String username) {
        for (Member m : members) {
            if (m.username.equals(username)) return m;
        }
        return null;
    }

    private JsonObject login(Member m) {
        String auth = token();
        tokens.put(auth, m);
        JsonObject login = new JsonObject();
        login.addProperty("id", m.id);
        login.addProperty("username", m.username);
        login.addProperty("auth", auth);
        return login;
    }

    private String token() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String required(Map<String, String> p, String name) {
        String value = p.get(name);
        if (value == null || value.trim().isEmpty()) throw new Refused(name + " is required");
        return value;
    }

    private static void check(JsonObject o, String... names) {
        for (String name : names) {
            if (!o.has(name) || o.get(name).isJsonNull()) throw new Refused(name + " is required");
        }
    }

    /** A plain square of one colour per category, made once. */
    private String thumb(int id) throws IOException {
        String key = "category-" + id + ".png";
        if (!images.containsKey(key)) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int[] pixels = new int[64 * 64];
            Arrays.fill(pixels, Color.HSBtoRGB(id * 0.27f, 0.6f, 0.8f));
            image.setRGB(0, 0, 64, 64, pixels, 0, 64);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            images.put(key, png.toByteArray());
        }
        return key;
    }

    /** The upgrade package: a zip holding the newest version's notes. */
    private byte[] apk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry("version.json");
            entry.setTime(0); // the same bytes on every request (an entry's time is part of them)
            zip.putNextEntry(entry);
            zip.write(gson.toJson(newest()).getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> p = new HashMap<>();
        if (raw == null || raw.isEmpty()) return p;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private void reply(HttpExchange ex, int error, String msg, Object payload) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        body.addProperty("msg", msg);
        body.add("data", gson.toJsonTree(payload));
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, 200, gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
