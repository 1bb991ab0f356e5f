/*
 * Stand-in for the app's own server (the host of aitask/NetUtils and ApiRequests), for its cloud storage (OSS, see
 * OssUploader) and for its AI services, none of which can be had here. A plain HTTP server on the loopback address
 * of this machine, run in the app's own process:
 * - /app/<path>: the answer of that endpoint is the JSON file server-data/app/<path>.json, AES-encrypted with the
 *   app's default key through the app's own AesUtil, as the client decrypts it. An answer whose "code" is not "0"
 *   goes out with status 406 (the client then shows its "desc"); a path with no file gets 404.
 *   In the files, ${base} stands for this server's address and ${upload} for the address of the latest file stored
 *   through /oss/ (the input an AI endpoint works on), or the shipped image while none is stored.
 *   POST bodies come RSA-encrypted for the real server's private key, which no stand-in has: they are not read;
 *   those of feedback, report and the VIP campaign are kept as received (posts/<name>.txt).
 * - /assets/<name>: the small files of server-data/assets that the lists name.
 * - http://<host>.example/<path>: the app's file server, on the hosts the code names (files.cdn.example for the
 *   built-in stickers, files.example for the text bubbles): the file server-data/<host>/<path>, else 404. The JVM's proxy selector, which OkHttp and
 *   HttpURLConnection ask, sends plain HTTP for the .example hosts through this server (so the request line holds
 *   the whole address); other addresses go where the selector there was sends them.
 * start() writes the server's address into the app's settings entry "serverBaseUrl", which NetUtils reads, and
 * points the .example hosts at the server; stop() removes both. Port: system property appserver.port (default 0, any free port); data folder: system property
 * appserver.data (default stubs/server-data, relative to the working folder).
 */
package com.aldatro.video.server;

import android.content.Context;

import com.aldatro.video.base.JFTBaseApplication;
import com.base.networkmodule.AesUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AppServerStandIn {

    /** The settings entry NetUtils.buildUrl reads the server's address from. */
    public static final String SETTING = "serverBaseUrl";

    /** Endpoints whose posted body is kept. */
    private static final List<String> KEPT_POSTS = Arrays.asList("/app/user/feedback", "/app/user/report", "/app/activity/vip/add");

    /** The running server that the .example hosts go to; null while none runs. */
    private static volatile InetSocketAddress fileServer;
    private static boolean routed;

    private final HttpServer server;
    private final File dataDir;
    private final File storeDir;
    private volatile String lastUpload;

    private AppServerStandIn(File dataDir, File storeDir, int port) throws IOException {
        this.dataDir = dataDir;
        this.storeDir = storeDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/app/", orHostFile(this::api));
        server.createContext("/assets/", orHostFile(exchange -> sendFile(exchange, new File(dataDir, "assets/" + name(exchange, "/assets/")))));
        server.createContext("/oss/", orHostFile(this::oss));
        server.createContext("/", orHostFile(exchange -> send(exchange, 404, new byte[0])));
        server.start();
    }

    /** Starts the server and points the app's settings at it. */
    public static AppServerStandIn start(Context context) throws IOException {
        File data = new File(System.getProperty("appserver.data", "stubs/server-data"));
        AppServerStandIn standIn = new AppServerStandIn(data, new File(context.getCacheDir(), "appserver"),
                Integer.getInteger("appserver.port", 0));
        JFTBaseApplication.instance.getSettings().putString(SETTING, standIn.baseUrl());
        fileServer = standIn.server.getAddress();
        routeFileHosts();
        return standIn;
    }

    public void stop() {
        server.stop(0);
        JFTBaseApplication.instance.getSettings().remove(SETTING);
        if (server.getAddress().equals(fileServer)) {
            fileServer = null;
        }
    }

    /** Once: plain HTTP to a .example host goes through the running server as its proxy. */
    private static synchronized void routeFileHosts() {
        if (routed) {
            return;
        }
        routed = true;
        ProxySelector others = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                InetSocketAddress to = fileServer;
                return to != null && "http".equalsIgnoreCase(uri.getScheme()) && String.valueOf(uri.getHost()).endsWith(".example")
                        ? Collections.singletonList(new Proxy(Proxy.Type.HTTP, to)) : others.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                others.connectFailed(uri, address, e);
            }
        });
    }

    /** A request through the proxy (its line holds the whole address) gets server-data/<host>/<path>; others, own's answer. */
    private HttpHandler orHostFile(HttpHandler own) {
        return exchange -> {
            URI address = exchange.getRequestURI();
            if (address.getHost() == null) {
                own.handle(exchange);
                return;
            }
            String path = address.getHost() + address.getPath();
            sendFile(exchange, new File(dataDir, path.contains("..") ? "" : path));
        };
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** The bodies posted to an endpoint the server keeps, one a line, oldest first. */
    public List<String> posted(String endpoint) throws IOException {
        File file = postsFile(endpoint);
        return file.isFile() ? Files.readAllLines(file.toPath()) : Arrays.asList();
    }

    private File postsFile(String endpoint) {
        return new File(storeDir, "posts/" + endpoint.substring(endpoint.lastIndexOf('/') + 1) + ".txt");
    }

    private void api(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        if (KEPT_POSTS.contains(path) && "POST".equals(exchange.getRequestMethod())) {
            File file = postsFile(path);
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file, true)) {
                out.write(body);
                out.write('\n');
            }
        }
        File answer = new File(dataDir, path.substring(1) + ".json");
        if (!answer.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        String upload = lastUpload != null ? lastUpload : "${base}/assets/image.png";
        String json = new String(Files.readAllBytes(answer.toPath()), StandardCharsets.UTF_8)
                .replace("${upload}", upload).replace("${base}", baseUrl());
        JsonElement code = JsonParser.parseString(json).getAsJsonObject().get("code");
        send(exchange, code == null || "0".equals(code.getAsString()) ? 200 : 406, AesUtil.encryptWithDefaultKey(json).getBytes(StandardCharsets.UTF_8));
    }

    private void oss(HttpExchange exchange) throws IOException {
        String key = name(exchange, "/oss/");
        File file = new File(storeDir, "oss/" + key);
        if ("PUT".equals(exchange.getRequestMethod())) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), readAll(exchange.getRequestBody()));
            lastUpload = baseUrl() + "/oss/" + key;
            send(exchange, 200, new byte[0]);
        } else {
            sendFile(exchange, file);
        }
    }

    /** The request path after prefix; a path that climbs out of its folder gives "". */
    private static String name(HttpExchange exchange, String prefix) {
        String name = exchange.getRequestURI().getPath().substring(prefix.length());
        return name.contains("..") ? "" : name;
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            return input.readAllBytes();
        }
    }
}
