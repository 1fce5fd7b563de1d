/*
 * Binds port 0 so the system picks a free port, which url reads back. Each answer call adds a
 * handler that stores the request body, then sends the fixed status and text. The handlers run on
 * the server's thread, not the test's, so lastBody is volatile.
 */
package com.bz.bige;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** A server on 127.0.0.1 for the tests: each path answers a status and a text; it keeps the last body sent. */
class LocalHttpServer {
    private final HttpServer server;
    volatile String lastBody;

    LocalHttpServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    LocalHttpServer answer(String path, int status, String text) {
        server.createContext(path, exchange -> {
            lastBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            // The byte count is sent as the response length, so the body ends after exactly those
            // bytes.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        return this;
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void stop() {
        server.stop(0);
    }
}
