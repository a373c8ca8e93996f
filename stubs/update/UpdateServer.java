/*
 * Stand-in for the SelroTix update server, which can't be reached from here. A small HTTP server
 * on a loopback port that serves one jar file: a request with the query "f" gets the file's bytes,
 * any other request gets "<the file's name> | <MD5 of its bytes, hex>".
 * Usage: java -cp target/stubs.jar stubs.update.UpdateServer <port> <jar file>
 * Not part of SelroTix itself; built by the Maven build into target/stubs.jar.
 */
package stubs.update;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.sun.net.httpserver.HttpServer;

public class UpdateServer {
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path jar = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            byte[] file = Files.readAllBytes(jar);
            byte[] body = "f".equals(query) ? file
                    : (jar.getFileName() + " | " + md5(file)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("update server on http://127.0.0.1:" + port + "/ serving " + jar);
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
