/*
 * handle routes every request: a five-segment POST ending in upload is stored, a GET of a stored
 * path returns its bytes, anything else gets 404, and parse failures thrown as
 * IllegalArgumentException become a 400 JSON error.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Cloudinary's upload server, which can't be reached here. An HTTP server on
 * 127.0.0.1 that takes the client's signed multipart upload at POST /v1_1/<cloud_name>/<type>/upload,
 * stores the file part, and answers the JSON the client expects, with a "url" at which the stored
 * file is then served by GET. The public id is the SHA-1 of the bytes, the format read from them.
 * The client is pointed here through its upload prefix, {@link #prefix()}.
 */
public class CloudinaryServer {

    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public CloudinaryServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String prefix() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        try {
            if (exchange.getRequestMethod().equals("POST") && parts.length == 5 && parts[1].equals("v1_1")
                    && parts[4].equals("upload")) {
                upload(exchange, parts[2], parts[3]);
            } else if (exchange.getRequestMethod().equals("GET") && files.containsKey(path)) {
                respond(exchange, 200, "application/octet-stream", files.get(path));
            } else {
                respond(exchange, 404, "application/json", error("Not found: " + path));
            }
        } catch (IllegalArgumentException e) {
            respond(exchange, 400, "application/json", error(e.getMessage()));
        }
    }

    /**
     * Unlike Cloudinary, which rejects an upload whose signature or api_key is wrong, this reads
     * only the file part and never checks the other form fields.
     */
    private void upload(HttpExchange exchange, String cloudName, String resourceType) throws IOException {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            throw new IllegalArgumentException("Upload must be multipart/form-data");
        }
        String boundary = contentType.substring(b + "boundary=".length()).replace("\"", "");
        byte[] file = filePart(exchange.getRequestBody().readAllBytes(), boundary);
        String format = format(file);
        String publicId = sha1(file);
        long version = System.currentTimeMillis() / 1000;
        String type = resourceType.equals("auto") ? "image" : resourceType;
        String path = "/" + cloudName + "/" + type + "/upload/v" + version + "/" + publicId + "." + format;
        files.put(path, file);
        String url = prefix() + path;
        // The answer has fewer fields than Cloudinary's, which also include width, height,
        // created_at and signature, and secure_url here is the same plain http URL rather than
        // https.
        String json = "{\"public_id\":\"" + publicId + "\",\"version\":" + version + ",\"format\":\"" + format
                + "\",\"resource_type\":\"" + type + "\",\"type\":\"upload\",\"bytes\":" + file.length
                + ",\"url\":\"" + url + "\",\"secure_url\":\"" + url + "\"}";
        respond(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    /** The body of the part named "file" in a multipart/form-data body. */
    static byte[] filePart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headers = start + delimiter.length;
            int content = indexOf(body, headerEnd, headers);
            int next = indexOf(body, delimiter, headers);
            if (content < 0 || next < 0) {
                break;
            }
            String head = new String(body, headers, content - headers, StandardCharsets.ISO_8859_1);
            if (head.contains("name=\"file\"")) {
                // The part's content ends with the CRLF that comes before the next delimiter.
                return Arrays.copyOfRange(body, content + headerEnd.length, next - 2);
            }
            start = next;
        }
        throw new IllegalArgumentException("Missing required parameter - file");
    }

    private static String format(byte[] file) {
        if (file.length > 2 && (file[0] & 0xff) == 0xFF && (file[1] & 0xff) == 0xD8) {
            return "jpg";
        }
        if (file.length > 4 && file[0] == (byte) 0x89 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G') {
            return "png";
        }
        if (file.length > 12 && new String(file, 8, 4, StandardCharsets.ISO_8859_1).equals("WEBP")) {
            return "webp";
        }
        throw new IllegalArgumentException("Invalid image file");
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(data)) {
                hex.append(String.format("%02x", x));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] error(String message) {
        return ("{\"error\":{\"message\":\"" + message.replace("\"", "'") + "\"}}").getBytes(StandardCharsets.UTF_8);
    }

    private static void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
