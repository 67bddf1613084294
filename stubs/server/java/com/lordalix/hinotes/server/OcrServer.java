// Stand-in of the cloud text recognition service that OcrPresenter posts a page picture to
// (HiConfig.OCR_URL): a small HTTP server on loopback that hands the picture on to Debian's
// tesseract and answers in the shape OcrBeen reads, one detection a line of text:
// {"RequestId": "...", "TextDetections": [{"DetectedText": "...", "Confidence": 0-100,
// "Polygon": [{"X": x, "Y": y} x 4]}]}. A picture that tesseract cannot read gets HTTP 500.
package com.lordalix.hinotes.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class OcrServer {
    private final HttpServer server;

    /** Starts the server on 127.0.0.1 at the port; 0 picks a free one. */
    public OcrServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::recognise);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void recognise(HttpExchange exchange) throws IOException {
        Path picture = Files.createTempFile("ocr", ".img");
        try {
            Files.copy(exchange.getRequestBody(), picture, StandardCopyOption.REPLACE_EXISTING);
            Process tesseract = new ProcessBuilder("tesseract", picture.toString(), "stdout", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String tsv = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (tesseract.waitFor() != 0) {
                reply(exchange, 500, "{}");
            } else {
                reply(exchange, 200, detections(tsv).toString());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            reply(exchange, 500, "{}");
        } finally {
            Files.deleteIfExists(picture);
            exchange.close();
        }
    }

    /**
     * Joins tesseract's words (TSV rows of level 5: level page block par line word left top width
     * height conf text) into their lines.
     */
    private static JsonObject detections(String tsv) {
        Map<String, int[]> boxes = new LinkedHashMap<>();
        Map<String, StringBuilder> texts = new LinkedHashMap<>();
        for (String row : tsv.split("\n")) {
            String[] f = row.split("\t", 12);
            if (f.length < 12 || !f[0].equals("5") || f[11].trim().isEmpty()) {
                continue;
            }
            String line = f[2] + "/" + f[3] + "/" + f[4];
            int left = Integer.parseInt(f[6]);
            int top = Integer.parseInt(f[7]);
            int right = left + Integer.parseInt(f[8]);
            int bottom = top + Integer.parseInt(f[9]);
            int conf = (int) Float.parseFloat(f[10]);
            int[] box = boxes.get(line);
            if (box == null) {
                boxes.put(line, new int[]{left, top, right, bottom, conf, 1});
                texts.put(line, new StringBuilder(f[11].trim()));
            } else {
                box[0] = Math.min(box[0], left);
                box[1] = Math.min(box[1], top);
                box[2] = Math.max(box[2], right);
                box[3] = Math.max(box[3], bottom);
                box[4] += conf;
                box[5]++;
                texts.get(line).append(' ').append(f[11].trim());
            }
        }
        JsonArray detections = new JsonArray();
        for (Map.Entry<String, int[]> line : boxes.entrySet()) {
            int[] b = line.getValue();
            JsonObject detection = new JsonObject();
            detection.addProperty("DetectedText", texts.get(line.getKey()).toString());
            detection.addProperty("Confidence", b[4] / b[5]);
            JsonArray polygon = new JsonArray();
            int[][] corners = {{b[0], b[1]}, {b[2], b[1]}, {b[2], b[3]}, {b[0], b[3]}};
            for (int[] corner : corners) {
                JsonObject point = new JsonObject();
                point.addProperty("X", corner[0]);
                point.addProperty("Y", corner[1]);
                polygon.add(point);
            }
            detection.add("Polygon", polygon);
            detections.add(detection);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("RequestId", UUID.randomUUID().toString());
        reply.add("TextDetections", detections);
        return reply;
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
