/*
 * Routes each request by the path after /ntyyap/ and answers JSON in an envelope of code, message
 * and data, which envelope() always sends with HTTP status 200, so the code field carries the
 * outcome; only the download, the agreement pages and the 404 use the HTTP status itself. Links
 * are built from the request's Host header, so the app is pointed back at whatever address it
 * reached. The version and feedback routes read a POST body through body(), and a non-POST request
 * or malformed JSON comes back as a code-400 envelope. Feedback is appended under the handler's
 * lock to one shared file, and the number reported is that file's line count after the write.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's own API server (api/ApiConstants, paths of api/ApiService), see StubServer.
 * Answers with the app's envelope {code, message, data}:
 * - agmbrv/configInfo/list.json: the released version for configKey "version_message_info" (configValue is
 *   the JSON text of versionId, versionBody, downloadUrl, mustUpdate; status 1 offers it);
 * - agmbrv/protocol/config/getConfig.json: the agreement list (protocolType to page address);
 * - agmbrv/feedback/add.json: stores the feedback, one JSON line each, in feedback.jsonl under
 *   {java.io.tmpdir}/stubserver, and answers with a message;
 * - page/{name}.html and download/{file}: the agreement pages and the release's APK it hands out.
 */
final class AppApiHandler implements HttpHandler {

    /** The release the update check offers. */
    private static final String VERSION = "1.1.0";
    private static final String NOTES = "1. 新增拼图模板与水印样式\n2. 优化拍照速度\n3. 修复已知问题";
    private static final String MUST_UPDATE = "0";
    private static final String APK = "jiaoshe-" + VERSION + ".apk";

    /** The agreements: protocolType, page name, title. */
    private static final String[][] AGREEMENTS = {
            {"1", "privacy", "隐私政策"},
            {"2", "user", "用户协议"},
            {"7", "sdk_list", "第三方SDK清单"},
            {"8", "detailed_list", "个人信息收集清单"},
    };

    static final File FEEDBACK_FILE = new File(new File(System.getProperty("java.io.tmpdir"), "stubserver"), "feedback.jsonl");

    private final Gson gson = new Gson();
    private final byte[] apk = buildApk();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/ntyyap/".length());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/ntyyap/";
        try {
            switch (path) {
                case "agmbrv/configInfo/list.json":
                    JsonObject req = body(exchange);
                    if (!"version_message_info".equals(text(req, "configKey"))) {
                        envelope(exchange, 200, "success", null);
                        return;
                    }
                    JsonObject info = new JsonObject();
                    info.addProperty("versionId", VERSION);
                    info.addProperty("versionBody", NOTES);
                    info.addProperty("downloadUrl", base + "download/" + APK);
                    info.addProperty("mustUpdate", MUST_UPDATE);
                    JsonObject config = new JsonObject();
                    config.addProperty("configValue", gson.toJson(info));
                    config.addProperty("status", 1);
                    envelope(exchange, 200, "success", config);
                    return;
                case "agmbrv/protocol/config/getConfig.json":
                    List<JsonObject> list = new ArrayList<>();
                    for (String[] a : AGREEMENTS) {
                        JsonObject item = new JsonObject();
                        item.addProperty("protocolType", Integer.parseInt(a[0]));
                        item.addProperty("protocolUrl", base + "page/" + a[1] + ".html");
                        list.add(item);
                    }
                    envelope(exchange, 200, "success", gson.toJsonTree(list));
                    return;
                case "agmbrv/feedback/add.json":
                    JsonObject feedback = body(exchange);
                    if (text(feedback, "content").isEmpty() || text(feedback, "contactInformation").isEmpty()) {
                        envelope(exchange, 400, "反馈内容或联系方式为空", null);
                        return;
                    }
                    feedback.addProperty("receivedAt", System.currentTimeMillis());
                    int number = store(feedback);
                    envelope(exchange, 200, "success", gson.toJsonTree("感谢您的反馈（第" + number + "条），我们会尽快处理"));
                    return;
                case "download/" + APK:
                    send(exchange, 200, "application/vnd.android.package-archive", apk);
                    return;
                default:
                    for (String[] a : AGREEMENTS) {
                        if (path.equals("page/" + a[1] + ".html")) {
                            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + a[2] + "</title></head>"
                                    + "<body><h1>" + a[2] + "</h1><p>本页为《" + a[2] + "》全文。</p></body></html>";
                            send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                            return;
                        }
                    }
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JsonSyntaxException | IllegalStateException e) {
            envelope(exchange, 400, "请求格式错误", null);
        }
    }

    /** Appends the feedback to the store; returns how many it holds now. */
    private synchronized int store(JsonObject feedback) throws IOException {
        FEEDBACK_FILE.getParentFile().mkdirs();
        Files.write(FEEDBACK_FILE.toPath(), (gson.toJson(feedback) + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return Files.readAllLines(FEEDBACK_FILE.toPath(), StandardCharsets.UTF_8).size();
    }

    private JsonObject body(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) throw new IllegalStateException("POST only");
        String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        JsonObject json = text.isEmpty() ? new JsonObject() : gson.fromJson(text, JsonObject.class);
        if (json == null) throw new IllegalStateException("empty body");
        return json;
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString().trim() : "";
    }

    private void envelope(HttpExchange exchange, int code, String message, Object data) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("message", message);
        json.add("data", data == null ? null : gson.toJsonTree(data));
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The release's package: a zip archive carrying its version and notes. */
    private static byte[] buildApk() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("META-INF/release.txt"));
                zip.write(("version=" + VERSION + "\n" + NOTES + "\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
