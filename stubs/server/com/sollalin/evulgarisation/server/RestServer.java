/*
 * Stand-in for the project's REST server, which can't be had here: a small working server on the
 * JDK's com.sun.net.httpserver and gson, answering the API the app calls (see README). Reference
 * data and agents come from the JSON files of a data folder; synced exploitations and farmers are
 * kept in memory with new ids, uploaded photos are kept as files in a photo folder.
 *
 * Run: mvn -q test-compile
 *      mvn -q exec:java -Dexec.classpathScope=test
 *      -Dexec.mainClass=com.sollalin.evulgarisation.server.RestServer -Dexec.args="8080"
 */
package com.sollalin.evulgarisation.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class RestServer {
    private static final String ROOT = "/eextensionml/restapi/";

    private final HttpServer server;
    private final File dataDir;
    private final File photoDir;
    /** Synced records by server id. */
    private final Map<Integer, JsonObject> exploitations = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> farmers = new LinkedHashMap<>();

    /** A server on 127.0.0.1 (port 0: a free port) over a data folder, keeping photos in photoDir. */
    public RestServer(File dataDir, File photoDir, int port) throws IOException {
        this.dataDir = dataDir;
        this.photoDir = photoDir;
        photoDir.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(ROOT, this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        RestServer server = new RestServer(data, Files.createTempDirectory("photos").toFile(), port);
        server.start();
        System.out.println("REST server replacement at " + server.getBaseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address the app's serverUrl setting takes. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(ROOT.length());
        byte[] body = read(ex.getRequestBody());
        try {
            if (path.startsWith("farmer/image/")) {
                File file = new File(photoDir, path.substring("farmer/image/".length()));
                if (file.getParentFile().equals(photoDir) && file.isFile()) {
                    send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                } else {
                    answer(ex, 404, 0, "no such image", null, null);
                }
                return;
            }
            switch (path) {
                case "regions":
                case "organisations":
                    answer(ex, 200, 1, "ok", path, data(path));
                    return;
                case "comodities/getoffices":
                    answer(ex, 200, 1, "ok", "offices", data("offices"));
                    return;
                case "comodities/getallcomoditites":
                    answer(ex, 200, 1, "ok", "commodities", data("commodities"));
                    return;
                case "equipments/getallequipments":
                    answer(ex, 200, 1, "ok", "equipments", data("equipments"));
                    return;
                case "login":
                    login(ex, JsonParser.parseString(text(body)).getAsJsonObject());
                    return;
                case "exploitations/sync":
                    answer(ex, 200, 1, "ok", "exploitations", sync(exploitations, body, true));
                    return;
                case "farmer/sync":
                    answer(ex, 200, 1, "ok", "farmers", sync(farmers, body, false));
                    return;
                default:
                    if (path.startsWith("farmer/photo/personal/") || path.startsWith("farmer/photo/idcard/")) {
                        photo(ex, path, body);
                        return;
                    }
                    answer(ex, 404, 0, "unknown request " + path, null, null);
            }
        } catch (RuntimeException e) {
            answer(ex, 400, 0, "bad request: " + e.getMessage(), null, null);
        }
    }

    private void login(HttpExchange ex, JsonObject credentials) throws IOException {
        for (JsonElement element : data("agents").getAsJsonArray()) {
            JsonObject agent = element.getAsJsonObject();
            if (agent.get("username").getAsString().equals(credentials.get("username").getAsString())
                    && agent.get("password").getAsString().equals(credentials.get("password").getAsString())) {
                JsonObject out = status(1, "Bienvenue");
                out.add("id", agent.get("id"));
                out.add("name", agent.get("name"));
                send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        answer(ex, 200, 0, "Identifiant ou mot de passe incorrect", null, null);
    }

    /**
     * Stores each posted record: id 0 gets the next free id, another id replaces that record. The
     * answer gives each record's id and localid (and an exploitation's code and name).
     */
    private JsonArray sync(Map<Integer, JsonObject> store, byte[] body, boolean exploitation) {
        JsonArray answer = new JsonArray();
        for (JsonElement element : JsonParser.parseString(text(body)).getAsJsonArray()) {
            JsonObject record = element.getAsJsonObject();
            int id = record.has("id") ? record.get("id").getAsInt() : 0;
            if (id == 0) {
                id = store.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
            }
            record.addProperty("id", id);
            JsonObject out = new JsonObject();
            out.addProperty("id", id);
            out.add("localid", record.get("localid"));
            if (exploitation) {
                record.addProperty("exploitationcode", String.format("EXP-%05d", id));
                out.add("exploitationcode", record.get("exploitationcode"));
                out.add("exploitationname", record.has("exploitationname") ? record.get("exploitationname") : null);
            } else if (store.containsKey(id)) {
                record.add("imageurl", store.get(id).get("imageurl"));
                record.add("idcardImageUrl", store.get(id).get("idcardImageUrl"));
            }
            store.put(id, record);
            answer.add(out);
        }
        return answer;
    }

    /** Keeps the multipart part uploaded_file as the farmer's personal or ID card photo. */
    private void photo(HttpExchange ex, String path, byte[] body) throws IOException {
        String kind = path.split("/")[2];
        int id = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
        JsonObject farmer = farmers.get(id);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] content = type == null ? null : part(body, type.substring(type.indexOf("boundary=") + 9), "uploaded_file");
        if (farmer == null || content == null) {
            answer(ex, 200, 0, farmer == null ? "unknown farmer " + id : "no uploaded_file", null, null);
            return;
        }
        String fileName = kind + "_" + id + ".jpg";
        Files.write(new File(photoDir, fileName).toPath(), content);
        farmer.addProperty(kind.equals("personal") ? "imageurl" : "idcardImageUrl", fileName);
        answer(ex, 200, 1, "photo saved", null, null);
    }

    /** The content of the named part of a multipart body, or null. */
    static byte[] part(byte[] body, String boundary, String name) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary.replace("\"", "");
        for (String section : all.split(java.util.regex.Pattern.quote(delimiter))) {
            int headerEnd = section.indexOf("\r\n\r\n");
            if (headerEnd > 0 && section.substring(0, headerEnd).contains("name=\"" + name + "\"")) {
                String content = section.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private JsonElement data(String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name + ".json").toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("no data file " + name, e);
        }
    }

    private static JsonObject status(int status, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("status", status);
        out.addProperty("message", message);
        return out;
    }

    private static void answer(HttpExchange ex, int code, int status, String message, String key, JsonElement value) throws IOException {
        JsonObject out = status(status, message);
        if (key != null) {
            out.add(key, value);
        }
        send(ex, code, "application/json; charset=utf-8", new Gson().toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String text(byte[] body) {
        return new String(body, StandardCharsets.UTF_8);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
