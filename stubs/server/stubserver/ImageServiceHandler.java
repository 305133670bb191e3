/*
 * Answers image-processing posts with simple filters computed here, instead of the hosted
 * service's learned models. process checks the request in a fixed order: method and path, token,
 * image field, decoding, a flat picture, then the method and its option. It throws Refused at the
 * first failure, and handle turns that into an error body. Otherwise the chosen filter's result is
 * written as PNG and returned in Base64.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/**
 * Stand-in for the image service (see StubServer) that camera/PictureBaseActivity calls through
 * camera/api/CameraApiService: form posts to /rest/2.0/image-process/v1/{method} with the fields
 * "access_token" and "image" (Base64 of a JPEG or PNG), plus "option" for style_trans. It decodes
 * the uploaded picture, computes the effect of the method on it and answers
 * {"log_id": n, "image": Base64 PNG}. A refused request is answered
 * {"log_id": n, "error_code": c, "error_msg": m} without an image: unknown method, missing or empty token or
 * image, a picture that does not decode, a picture with no detail to work on (one flat colour),
 * or an unknown style option.
 */
final class ImageServiceHandler implements HttpHandler {

    private static final String PREFIX = "/rest/2.0/image-process/v1/";
    private static final AtomicLong LOG_ID = new AtomicLong(System.currentTimeMillis() * 1000);

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        long logId = LOG_ID.incrementAndGet();
        String reply;
        try {
            reply = "{\"log_id\":" + logId + ",\"image\":\"" + process(exchange) + "\"}";
        } catch (Refused e) {
            reply = "{\"log_id\":" + logId + ",\"error_code\":" + e.code + ",\"error_msg\":\"" + e.getMessage() + "\"}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String process(HttpExchange exchange) throws IOException, Refused {
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equals(exchange.getRequestMethod()) || !path.startsWith(PREFIX)) {
            throw new Refused(3, "Unsupported openapi method");
        }
        String method = path.substring(PREFIX.length());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        Map<String, String> form = parseForm(new String(body.toByteArray(), StandardCharsets.UTF_8));
        // Any non-empty token passes here, while the hosted service refuses tokens it did not
        // issue.
        if (form.getOrDefault("access_token", "").isEmpty()) {
            throw new Refused(110, "Access token invalid or no longer valid");
        }
        String image = form.get("image");
        if (image == null || image.isEmpty()) {
            throw new Refused(216101, "param image not exist");
        }
        BufferedImage src;
        try {
            src = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(image)));
        } catch (IllegalArgumentException e) {
            src = null;
        }
        if (src == null) {
            throw new Refused(216201, "image format error");
        }
        if (isFlat(src)) {
            throw new Refused(282810, "image recognize error");
        }
        BufferedImage out;
        switch (method) {
            case "colourize":
                out = colourize(src);
                break;
            case "contrast_enhance":
            case "dehaze":
                out = stretchContrast(src, "dehaze".equals(method) ? 1.3 : 1.0);
                break;
            case "stretch_restore":
                out = scale(src, src.getWidth() * 4 / 5, src.getHeight());
                break;
            case "image_quality_enhance":
                out = scale(src, src.getWidth() * 2, src.getHeight() * 2);
                break;
            case "selfie_anime":
                out = cartoon(src, 4);
                break;
            case "style_trans":
                if ("cartoon".equals(form.get("option"))) {
                    out = cartoon(src, 6);
                } else if ("pencil".equals(form.get("option"))) {
                    out = grey(src);
                } else {
                    throw new Refused(216100, "invalid param option");
                }
                break;
            default:
                throw new Refused(3, "Unsupported openapi method");
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(out, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** True when no channel of any pixel is more than 8 levels from the first pixel's. */
    private static boolean isFlat(BufferedImage img) {
        int first = img.getRGB(0, 0);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int p = img.getRGB(x, y);
                for (int shift = 0; shift <= 16; shift += 8) {
                    if (Math.abs(((p >> shift) & 0xff) - ((first >> shift) & 0xff)) > 8) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static int luma(int rgb) {
        return (((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000;
    }

    private static int rgb(double r, double g, double b) {
        return 0xff000000 | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
    }

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }

    private static BufferedImage grey(BufferedImage src) {
        BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < src.getHeight(); y++) {
            for (int x = 0; x < src.getWidth(); x++) {
                int l = luma(src.getRGB(x, y));
                out.setRGB(x, y, rgb(l, l, l));
            }
        }
        return out;
    }

    /** Colours by brightness: dark parts go blue-green, middle tones skin-warm, light parts pale yellow. */
    private static BufferedImage colourize(BufferedImage src) {
        BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < src.getHeight(); y++) {
            for (int x = 0; x < src.getWidth(); x++) {
                double l = luma(src.getRGB(x, y)) / 255.0;
                out.setRGB(x, y, rgb(255 * Math.pow(l, 0.8), 255 * l, 255 * Math.pow(l, 1.4) + 40 * (1 - l)));
            }
        }
        return out;
    }

    /** Spreads each channel over 0..255; gamma above 1 darkens the lifted haze. */
    private static BufferedImage stretchContrast(BufferedImage src, double gamma) {
        int[] min = {255, 255, 255};
        int[] max = {0, 0, 0};
        for (int y = 0; y < src.getHeight(); y++) {
            for (int x = 0; x < src.getWidth(); x++) {
                int p = src.getRGB(x, y);
                for (int c = 0; c < 3; c++) {
                    int v = (p >> (16 - 8 * c)) & 0xff;
                    min[c] = Math.min(min[c], v);
                    max[c] = Math.max(max[c], v);
                }
            }
        }
        BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < src.getHeight(); y++) {
            for (int x = 0; x < src.getWidth(); x++) {
                int p = src.getRGB(x, y);
                double[] v = new double[3];
                for (int c = 0; c < 3; c++) {
                    double range = Math.max(1, max[c] - min[c]);
                    v[c] = 255 * Math.pow((((p >> (16 - 8 * c)) & 0xff) - min[c]) / range, gamma);
                }
                out.setRGB(x, y, rgb(v[0], v[1], v[2]));
            }
        }
        return out;
    }

    /** Bilinear resampling to the given size. */
    private static BufferedImage scale(BufferedImage src, int width, int height) {
        BufferedImage out = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = out.createGraphics();
        g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, out.getWidth(), out.getHeight(), null);
        g.dispose();
        return out;
    }

    /** Flat colour bands (levels per channel) with dark outlines where the brightness jumps. */
    private static BufferedImage cartoon(BufferedImage src, int levels) {
        BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_RGB);
        double step = 255.0 / (levels - 1);
        for (int y = 0; y < src.getHeight(); y++) {
            for (int x = 0; x < src.getWidth(); x++) {
                int p = src.getRGB(x, y);
                int l = luma(p);
                int right = luma(src.getRGB(Math.min(x + 1, src.getWidth() - 1), y));
                int below = luma(src.getRGB(x, Math.min(y + 1, src.getHeight() - 1)));
                if (Math.abs(l - right) + Math.abs(l - below) > 48) {
                    out.setRGB(x, y, rgb(20, 20, 20));
                } else {
                    out.setRGB(x, y, rgb(Math.round(((p >> 16) & 0xff) / step) * step,
                            Math.round(((p >> 8) & 0xff) / step) * step, Math.round((p & 0xff) / step) * step));
                }
            }
        }
        return out;
    }

    /** A request the service refuses, with its error code. */
    private static final class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
