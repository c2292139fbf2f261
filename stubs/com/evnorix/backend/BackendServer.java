/*
 * Stands in for the app's backend server: a small HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver)
 * holding users and clusters in memory, seeded from /backend-seed.json (stubs/backend-seed.json). It uses
 * org.json, so it runs where android-all is on the class path (inside Robolectric, or java -cp with it).
 *
 * Every endpoint is a POST with form-encoded params (query params are read too) and answers
 * {"msgcode": "100" success | "101" failure, "msg", "object"}. The caller is the accid whose seed token is in
 * the "token" header; any request with a known token also marks that accid online.
 *   /cluster_info            clusterId -> {clusterId, name, master (room master accid), mode "0" none | "1"
 *                            Intercom | "2" group, modeMaster (accid or ""), members: [{mobile, userName,
 *                            userHead, priority, master ("0" for the room master, else "1"), online "0"/"1",
 *                            talkbackStatus "0"/"1"}]}
 *   /update_mode             clusterId, status "0"/"1"/"2", accid (the mode's master; the caller if absent;
 *                            ignored for "0") -> the status
 *   /update_talkback_status  clusterId, status "0"/"1" (the caller's) -> the status
 *   /off_talkback_status     clusterId -> "0" (mode none, no mode master)
 *   /update_residueTime      (token) spends one tick of the caller's remaining time -> ticks left, "0" when none
 *   /update_name             clusterId, name -> the name
 *   /add_member              clusterId, mobile (a registered user not yet a member) -> the member, as in
 *                            cluster_info (priority "1", offline, talkbackStatus "1")
 *   /del_member              clusterId, mobile (a member, not the room master) -> the mobile
 *   /img/...                 any method: a small PNG (not the JSON answer)
 * Unknown cluster, token, mobile or path, or a missing param -> "101" with a msg saying which.
 */
package com.evnorix.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    public static final String OK = "100", FAIL = "101";
    private static final List<String> ENDPOINTS = List.of("cluster_info", "update_mode", "update_talkback_status",
            "off_talkback_status", "update_residueTime", "update_name", "add_member", "del_member");

    private final HttpServer server;
    private final Map<String, JSONObject> users = new HashMap<>();  // accid -> {accid, token, userName, userHead, residueTime}
    private final Map<String, String> tokens = new HashMap<>();     // token -> accid
    private final Map<String, JSONObject> clusters = new HashMap<>(); // clusterId -> seed form, kept up to date

    /** Seeds the state and starts serving on 127.0.0.1:port (0: any free port). */
    public BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-seed.json")) {
            JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONArray u = seed.getJSONArray("users"), c = seed.getJSONArray("clusters");
            for (int i = 0; i < u.length(); i++) {
                JSONObject user = u.getJSONObject(i);
                users.put(user.getString("accid"), user);
                tokens.put(user.getString("token"), user.getString("accid"));
            }
            for (int i = 0; i < c.length(); i++) clusters.put(c.getJSONObject(i).getString("clusterId"), c.getJSONObject(i));
        } catch (JSONException e) {
            throw new IOException("bad /backend-seed.json", e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() { return server.getAddress().getPort(); }

    /** The value for BaseHttp.baseUrl. */
    public String getBaseUrl() { return "http://127.0.0.1:" + getPort() + "/"; }

    public void stop() { server.stop(0); }

    /** For tests: a user's remaining ticks. */
    public synchronized void setResidueTime(String accid, int ticks) { put(users.get(accid), "residueTime", ticks); }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                send(ex, "image/png", png(path.hashCode()));
                return;
            }
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            Object[] answer;
            synchronized (this) {
                answer = answer(path.substring(1), p, tokens.get(ex.getRequestHeaders().getFirst("token")));
            }
            JSONObject body = new JSONObject().put("msgcode", answer[0]).put("msg", answer[1]).put("object", answer[2]);
            send(ex, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            ex.close();
        }
    }

    /** A member going on or off line in every cluster. */
    private void setOnline(String accid, boolean online) throws JSONException {
        for (JSONObject c : clusters.values()) {
            JSONObject m = member(c, accid);
            if (m != null) m.put("online", online ? "1" : "0");
        }
    }

    /** {msgcode, msg, object} for one endpoint; caller is the token's accid or null. */
    private Object[] answer(String endpoint, Map<String, String> p, String caller) throws JSONException {
        if (!ENDPOINTS.contains(endpoint)) return fail("no such endpoint: " + endpoint);
        if (caller != null) setOnline(caller, true);
        if (endpoint.equals("update_residueTime")) {
            if (caller == null) return fail("invalid token");
            JSONObject user = users.get(caller);
            int left = Math.max(0, user.getInt("residueTime") - 1);
            user.put("residueTime", left);
            return ok(String.valueOf(left));
        }
        JSONObject c = clusters.get(p.getOrDefault("clusterId", ""));
        if (c == null) return fail("no such cluster: " + p.get("clusterId"));
        String status = p.getOrDefault("status", ""), mobile = p.getOrDefault("mobile", "");
        switch (endpoint) {
            case "cluster_info": {
                JSONObject o = new JSONObject();
                for (String k : new String[] {"clusterId", "name", "master", "mode", "modeMaster"}) o.put(k, c.get(k));
                JSONArray members = new JSONArray(), seeded = c.getJSONArray("members");
                for (int i = 0; i < seeded.length(); i++) members.put(memberInfo(c, seeded.getJSONObject(i)));
                return ok(o.put("members", members));
            }
            case "update_mode": {
                String master = status.equals("0") ? "" : p.getOrDefault("accid", caller == null ? "" : caller);
                if (!status.matches("[012]")) return fail("status must be 0, 1 or 2");
                if (!status.equals("0") && member(c, master) == null) return fail("the mode's master is not a member");
                c.put("mode", status).put("modeMaster", master);
                return ok(status);
            }
            case "update_talkback_status": {
                if (!status.matches("[01]")) return fail("status must be 0 or 1");
                JSONObject m = caller == null ? null : member(c, caller);
                if (m == null) return fail("invalid token");
                m.put("talkbackStatus", status);
                return ok(status);
            }
            case "off_talkback_status":
                c.put("mode", "0").put("modeMaster", "");
                return ok("0");
            case "update_name": {
                String name = p.getOrDefault("name", "").trim();
                if (name.isEmpty()) return fail("the name is empty");
                c.put("name", name);
                return ok(name);
            }
            case "add_member": {
                if (!users.containsKey(mobile)) return fail("no registered user with mobile " + mobile);
                if (member(c, mobile) != null) return fail(mobile + " is already a member");
                JSONObject m = new JSONObject().put("mobile", mobile).put("priority", "1").put("online", "0").put("talkbackStatus", "1");
                c.getJSONArray("members").put(m);
                return ok(memberInfo(c, m));
            }
            case "del_member": {
                if (mobile.equals(c.getString("master"))) return fail("the room master cannot be removed");
                JSONArray members = c.getJSONArray("members");
                for (int i = 0; i < members.length(); i++) {
                    if (members.getJSONObject(i).getString("mobile").equals(mobile)) {
                        members.remove(i);
                        return ok(mobile);
                    }
                }
                return fail(mobile + " is not a member");
            }
        }
        return fail("no such endpoint: " + endpoint);
    }

    private JSONObject memberInfo(JSONObject c, JSONObject m) throws JSONException {
        JSONObject user = users.get(m.getString("mobile"));
        return new JSONObject(m.toString())
                .put("userName", user.getString("userName"))
                .put("userHead", user.getString("userHead"))
                .put("master", m.getString("mobile").equals(c.getString("master")) ? "0" : "1");
    }

    private static JSONObject member(JSONObject c, String mobile) {
        JSONArray members = c.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            if (members.optJSONObject(i).optString("mobile").equals(mobile)) return members.optJSONObject(i);
        }
        return null;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object[] ok(Object object) { return new Object[] {OK, "success", object}; }

    private static Object[] fail(String msg) { return new Object[] {FAIL, msg, ""}; }

    private static Map<String, String> form(String s) {
        Map<String, String> p = new HashMap<>();
        if (s == null || s.isEmpty()) return p;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A 48x48 RGB PNG: a disc in a hue taken from seed on a light gray ground. */
    static byte[] png(int seed) throws IOException {
        int size = 48, rgb = java.awt.Color.HSBtoRGB((seed & 0xFF) / 256f, 0.55f, 0.85f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < size; y++) {
                z.write(0); // filter: none
                for (int x = 0; x < size; x++) {
                    int dx = 2 * x + 1 - size, dy = 2 * y + 1 - size;
                    int c = dx * dx + dy * dy <= size * size ? rgb : 0xE0E0E0;
                    z.write(c >> 16);
                    z.write(c >> 8);
                    z.write(c);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(d, "IHDR", new byte[] {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(d, "IDAT", raw.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** Runs the backend alone on port 8686 (or args[0]) until killed; android-all must be on the class path. */
    public static void main(String[] args) throws Exception {
        BackendServer s = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8686);
        System.out.println("backend on " + s.getBaseUrl());
        Thread.currentThread().join();
    }
}
