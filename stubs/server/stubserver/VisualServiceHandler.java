/*
 * Checks each POST in order and answers the first failure at once. The order is action and
 * version, then the signature, then the style value against STYLES, then the picture.
 * checkSignature rebuilds the canonical request from the signed headers and derives the key by
 * chained HMAC over the scope parts. Results are quick local pixel work rather than the hosted
 * service's model outputs: a colour effect, a sky mask from brightness and blue, or a 20-frame
 * zoom video.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the visual service of tools/utils/VolcengineUtil (see StubServer):
 * POST /?Action=A&Version=2020-08-26 with a form body of image_base64 and the action's style field,
 * signed with HMAC-SHA256 over the canonical request. It checks the body hash and the signature with
 * the key it shares with the app, decodes the picture and answers
 * {"code":10000,"message":"Success","request_id":..,"data":{"image"|"mask"|"video": base64}} with a
 * result computed from that picture: a colour effect per style, a sky mask, or a short zooming MP4.
 * A request it cannot read gets an error answer (another code, or HTTP 401/404 for the signature or
 * an unknown action).
 */
final class VisualServiceHandler implements HttpHandler {

    private static final String ACCESS_KEY = "YOUR_ACCESS_KEY";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";
    private static final Pattern AUTHORIZATION = Pattern.compile(
            "HMAC-SHA256 Credential=([^/]+)/(\\d{8})/cn-north-1/cv/request, SignedHeaders=([a-z0-9;-]+), Signature=([0-9a-f]{64})");

    /** The style field each action reads and the values it knows; no field: the picture alone. */
    private static final Map<String, String[]> STYLES = new HashMap<>();

    static {
        STYLES.put("HairStyle", new String[]{"hair_type", "0", "1", "2", "3", "901"});
        STYLES.put("JPCartoon", new String[]{"cartoon_type", "jpcartoon_head", "jpcartoon", "hkcartoon", "classic_cartoon", "tccartoon"});
        STYLES.put("PotraitEffect", new String[]{"type", "pixar", "3d_cartoon", "angel", "demon", "amcartoon", "bopu_cartoon", "ukiyoe_cartoon"});
        STYLES.put("ImageStyleConversion", new String[]{"type", "jzcartoon"});
        STYLES.put("ConvertPhoto", new String[]{});
        STYLES.put("SkySegment", new String[]{});
        STYLES.put("ImageFlow", new String[]{});
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = read(exchange.getRequestBody());
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            String action = query.get("Action");
            if (!"POST".equals(exchange.getRequestMethod()) || !STYLES.containsKey(action) || !"2020-08-26".equals(query.get("Version"))) {
                answer(exchange, 404, error(50404, "unknown action: " + action));
                return;
            }
            String refusal = checkSignature(exchange, body);
            if (refusal != null) {
                answer(exchange, 401, error(50401, refusal));
                return;
            }
            Map<String, String> form = parse(new String(body, StandardCharsets.UTF_8));
            String[] style = STYLES.get(action);
            String value = style.length == 0 ? "" : form.get(style[0]);
            if (style.length > 0 && !Arrays.asList(style).subList(1, style.length).contains(value)) {
                answer(exchange, 200, error(50400, "invalid " + style[0] + ": " + value));
                return;
            }
            BufferedImage picture = decode(form.get("image_base64"));
            if (picture == null) {
                answer(exchange, 200, error(50400, "image_base64 is not a picture"));
                return;
            }
            String data;
            if ("SkySegment".equals(action)) {
                data = "{\"mask\":\"" + encode(skyMask(picture), "png") + "\"}";
            } else if ("ImageFlow".equals(action)) {
                data = "{\"video\":\"" + Base64.getEncoder().encodeToString(flow(picture)) + "\"}";
            } else {
                data = "{\"image\":\"" + encode(effect(action, value, picture), "jpg") + "\"}";
            }
            answer(exchange, 200, "{\"code\":10000,\"message\":\"Success\",\"request_id\":\"" + UUID.randomUUID() + "\",\"data\":" + data + "}");
        } catch (Exception e) {
            answer(exchange, 500, error(50500, String.valueOf(e.getMessage())));
        }
    }

    /** Null when the body hash and the signature match what the request's own fields give; else why not. */
    private static String checkSignature(HttpExchange exchange, byte[] body) throws Exception {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher m = AUTHORIZATION.matcher(authorization == null ? "" : authorization);
        String date = exchange.getRequestHeaders().getFirst("X-Date");
        String bodyHash = exchange.getRequestHeaders().getFirst("X-Content-Sha256");
        if (!m.matches() || date == null || !date.matches("\\d{8}T\\d{6}Z") || !date.startsWith(m.group(2))) {
            return "malformed Authorization or X-Date";
        }
        if (!ACCESS_KEY.equals(m.group(1))) {
            return "unknown access key";
        }
        if (!hex(MessageDigest.getInstance("SHA-256").digest(body)).equals(bodyHash)) {
            return "X-Content-Sha256 does not match the body";
        }
        StringBuilder canonical = new StringBuilder(exchange.getRequestMethod()).append("\n/\n")
                .append(exchange.getRequestURI().getRawQuery()).append('\n');
        for (String header : m.group(3).split(";")) {
            canonical.append(header).append(':').append(exchange.getRequestHeaders().getFirst(header)).append('\n');
        }
        canonical.append('\n').append(m.group(3)).append('\n').append(bodyHash);
        String scope = m.group(2) + "/cn-north-1/cv/request";
        String toSign = "HMAC-SHA256\n" + date + "\n" + scope + "\n"
                + hex(MessageDigest.getInstance("SHA-256").digest(canonical.toString().getBytes(StandardCharsets.UTF_8)));
        byte[] key = SECRET_KEY.getBytes(StandardCharsets.UTF_8);
        for (String part : scope.split("/")) {
            key = hmac(key, part);
        }
        return hex(hmac(key, toSign)).equals(m.group(4)) ? null : "signature does not match";
    }

    /** A colour effect per action and style, worked out pixel by pixel from the picture. */
    private static BufferedImage effect(String action, String style, BufferedImage in) {
        int w = in.getWidth(), h = in.getHeight();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] lo = {255, 255, 255}, hi = {0, 0, 0};
        if ("ConvertPhoto".equals(action)) { // the range of each channel, stretched to 0..255 below
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int p = in.getRGB(x, y);
                    for (int c = 0; c < 3; c++) {
                        int v = p >> (16 - 8 * c) & 0xff;
                        lo[c] = Math.min(lo[c], v);
                        hi[c] = Math.max(hi[c], v);
                    }
                }
            }
        }
        int tint = tint(style);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = in.getRGB(x, y);
                int[] c = {p >> 16 & 0xff, p >> 8 & 0xff, p & 0xff};
                int grey = grey(p);
                for (int i = 0; i < 3; i++) {
                    int t = tint >> (16 - 8 * i) & 0xff;
                    switch (action) {
                        case "HairStyle": // the top third, where the hair is, takes the style's colour
                            c[i] = y < h / 3 ? (c[i] + t) / 2 : c[i];
                            break;
                        case "JPCartoon": // flat colour bands, tinted per style
                            c[i] = ((c[i] / 64) * 64 + 32 + t) / 2;
                            break;
                        case "PotraitEffect": // the grey tone, coloured per style
                            c[i] = grey * t / 255;
                            break;
                        case "ConvertPhoto":
                            c[i] = hi[i] > lo[i] ? (c[i] - lo[i]) * 255 / (hi[i] - lo[i]) : c[i];
                            break;
                        default: // ImageStyleConversion: a pencil sketch from the brightness steps
                            int edge = Math.abs(grey - grey(in.getRGB(Math.min(x + 1, w - 1), y))) + Math.abs(grey - grey(in.getRGB(x, Math.min(y + 1, h - 1))));
                            c[i] = Math.max(0, 255 - edge * 3);
                    }
                }
                out.setRGB(x, y, Math.min(255, c[0]) << 16 | Math.min(255, c[1]) << 8 | Math.min(255, c[2]));
            }
        }
        return out;
    }

    private static int grey(int rgb) {
        return ((rgb >> 16 & 0xff) * 30 + (rgb >> 8 & 0xff) * 59 + (rgb & 0xff) * 11) / 100;
    }

    /** A colour of its own for each style name. */
    private static int tint(String style) {
        int hash = style.hashCode() * 0x9E3779B1;
        return (hash | 0x404040) & 0xffffff;
    }

    /** White where the pixel is bright and blue-most, as a sky is; black elsewhere. */
    private static BufferedImage skyMask(BufferedImage in) {
        BufferedImage mask = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < in.getHeight(); y++) {
            for (int x = 0; x < in.getWidth(); x++) {
                int p = in.getRGB(x, y), r = p >> 16 & 0xff, g = p >> 8 & 0xff, b = p & 0xff;
                mask.setRGB(x, y, b >= r && b >= g && r + g + b > 300 ? 0xffffff : 0);
            }
        }
        return mask;
    }

    /** Two seconds of MP4 (H.264) slowly zooming into the picture. */
    private static byte[] flow(BufferedImage in) throws IOException {
        int w = 320, h = Math.max(16, Math.round(320f * in.getHeight() / in.getWidth() / 16) * 16);
        File file = File.createTempFile("imageflow", ".mp4");
        try {
            SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 10);
            for (int frame = 0; frame < 20; frame++) {
                double zoom = 1 + frame * 0.01;
                Picture picture = Picture.create(w, h, ColorSpace.RGB);
                byte[] rgb = picture.getPlaneData(0);
                for (int y = 0, i = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int sx = (int) ((0.5 + (x / (double) w - 0.5) / zoom) * (in.getWidth() - 1));
                        int sy = (int) ((0.5 + (y / (double) h - 0.5) / zoom) * (in.getHeight() - 1));
                        int p = in.getRGB(sx, sy);
                        rgb[i++] = (byte) ((p >> 16 & 0xff) - 128);
                        rgb[i++] = (byte) ((p >> 8 & 0xff) - 128);
                        rgb[i++] = (byte) ((p & 0xff) - 128);
                    }
                }
                encoder.encodeNativeFrame(picture);
            }
            encoder.finish();
            return Files.readAllBytes(file.toPath());
        } finally {
            file.delete();
        }
    }

    private static BufferedImage decode(String base64) {
        try {
            return base64 == null ? null : ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }
    }

    private static String encode(BufferedImage image, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static Map<String, String> parse(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] hmac(byte[] key, String content) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String error(int code, String message) {
        return "{\"code\":" + code + ",\"message\":\"" + message.replace("\\", "\\\\").replace("\"", "'") + "\",\"request_id\":\"" + UUID.randomUUID() + "\"}";
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
