/*
 * Stand-in for the Aliyun OSS service, which can't be had here: serves only what the OSS Java SDK sends for
 * ALIOssServiceImpl's jobs, path-style (/bucket/key) on 127.0.0.1: put, get and delete an object, and list a bucket
 * by prefix in OSS's own XML, a page of max-keys (100 unless asked) after the marker. Objects are kept in memory;
 * any bucket name is taken; signatures are not checked.
 * Start it alone with: java -cp stubs/target/classes com.garneno.yvan.stubs.OssStandInServer [port]
 */
package com.garneno.yvan.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HexFormat;
import java.util.Map;
import java.util.NavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;

public class OssStandInServer {

    private record StoredObject(byte[] data, String contentType, String etag, Instant lastModified) {
    }

    /** objects by "bucket/key" */
    private final NavigableMap<String, StoredObject> objects = new ConcurrentSkipListMap<>();
    private final HttpServer server;

    public OssStandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        OssStandInServer server = new OssStandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("OSS stand-in listening on http://127.0.0.1:" + server.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath().substring(1);
            int slash = path.indexOf('/');
            String bucket = slash < 0 ? path : path.substring(0, slash);
            String key = slash < 0 ? "" : path.substring(slash + 1);
            switch (exchange.getRequestMethod()) {
                // A PUT with no key stores an object under "bucket/" in this stub, whereas OSS
                // treats it as creating the bucket.
                case "PUT":
                    byte[] data = exchange.getRequestBody().readAllBytes();
                    String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                    StoredObject stored = new StoredObject(data, contentType == null ? "application/octet-stream" : contentType,
                            "\"" + md5(data) + "\"", Instant.now());
                    objects.put(bucket + "/" + key, stored);
                    exchange.getResponseHeaders().set("ETag", stored.etag());
                    exchange.sendResponseHeaders(200, -1);
                    break;
                // The whole object is always sent and a Range header is ignored, unlike OSS, which
                // answers a valid range with 206 and only those bytes.
                case "GET":
                    if (key.isEmpty()) {
                        String maxKeys = queryParameter(exchange, "max-keys");
                        list(exchange, bucket, queryParameter(exchange, "prefix"), queryParameter(exchange, "marker"),
                                maxKeys.isEmpty() ? 100 : Integer.parseInt(maxKeys));
                    } else {
                        get(exchange, objects.get(bucket + "/" + key));
                    }
                    break;
                case "DELETE":
                    objects.remove(bucket + "/" + key);
                    exchange.sendResponseHeaders(204, -1);
                    break;
                // HEAD gets 405 in this stub, unlike OSS, which answers it with the object's
                // metadata headers.
                default:
                    error(exchange, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
            }
        }
    }

    private void get(HttpExchange exchange, StoredObject object) throws IOException {
        if (object == null) {
            error(exchange, 404, "NoSuchKey", "The specified key does not exist.");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", object.contentType());
        exchange.getResponseHeaders().set("ETag", object.etag());
        exchange.getResponseHeaders().set("Last-Modified",
                DateTimeFormatter.RFC_1123_DATE_TIME.format(object.lastModified().atOffset(ZoneOffset.UTC)));
        exchange.sendResponseHeaders(200, object.data().length == 0 ? -1 : object.data().length);
        exchange.getResponseBody().write(object.data());
    }

    private void list(HttpExchange exchange, String bucket, String prefix, String marker, int maxKeys) throws IOException {
        // The delimiter parameter is ignored and echoed back empty, so keys are never grouped into
        // CommonPrefixes as OSS does when a delimiter is given.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ListBucketResult>")
                .append("<Name>").append(escape(bucket)).append("</Name>")
                .append("<Prefix>").append(escape(prefix)).append("</Prefix>")
                .append("<Marker>").append(escape(marker)).append("</Marker><MaxKeys>").append(maxKeys)
                .append("</MaxKeys><Delimiter></Delimiter>");
        String from = bucket + "/" + prefix;
        String after = bucket + "/" + marker;
        String last = null;
        boolean truncated = false;
        StringBuilder contents = new StringBuilder();
        for (Map.Entry<String, StoredObject> entry : objects.tailMap(from, true).entrySet()) {
            if (!entry.getKey().startsWith(from)) {
                break;
            }
            if (entry.getKey().compareTo(after) <= 0) {
                continue;
            }
            if (maxKeys-- == 0) {
                truncated = true;
                break;
            }
            last = entry.getKey().substring(bucket.length() + 1);
            StoredObject object = entry.getValue();
            contents.append("<Contents><Key>").append(escape(last)).append("</Key>")
                    .append("<LastModified>").append(DateTimeFormatter.ISO_INSTANT.format(object.lastModified())).append("</LastModified>")
                    .append("<ETag>").append(escape(object.etag())).append("</ETag>")
                    .append("<Type>Normal</Type><Size>").append(object.data().length).append("</Size>")
                    .append("<StorageClass>Standard</StorageClass>")
                    .append("<Owner><ID>stand-in</ID><DisplayName>stand-in</DisplayName></Owner></Contents>");
        }
        xml.append("<IsTruncated>").append(truncated).append("</IsTruncated>");
        if (truncated) {
            xml.append("<NextMarker>").append(escape(last)).append("</NextMarker>");
        }
        sendXml(exchange, 200, xml.append(contents).append("</ListBucketResult>").toString());
    }

    private void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        sendXml(exchange, status, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>"
                + message + "</Message><RequestId>stand-in</RequestId><HostId>127.0.0.1</HostId></Error>");
    }

    private void sendXml(HttpExchange exchange, int status, String xml) throws IOException {
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    private static String queryParameter(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] nameValue = pair.split("=", 2);
                if (nameValue[0].equals(name) && nameValue.length > 1) {
                    return URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String md5(byte[] data) {
        try {
            return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
