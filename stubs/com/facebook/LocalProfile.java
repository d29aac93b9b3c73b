/*
 * Part of the Facebook login stand-in (not a Facebook class): the one local account that a login
 * gives, read from <data>/facebook/profile.json ({"id", "name", "email"}), and its picture
 * <data>/facebook/picture.png served over HTTP on 127.0.0.1 (a small server started on first use)
 * at http://127.0.0.1:<port>/<id>/picture, unless the system property "stubs.facebook.pictureUrl"
 * names another URL. Tokens issued by the stand-in are "local-fb:<id>:<random>".
 */
package com.facebook;

import com.google.firebase.StandInData;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class LocalProfile {
    private static HttpServer server;
    private final String id, name, email;

    private LocalProfile(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    /** The profile of the data folder, or null when there is none. */
    public static LocalProfile load() {
        Object json = StandInData.readJson(new File(StandInData.dataDir(), "facebook/profile.json"));
        if (!(json instanceof Map)) return null;
        Map<?, ?> m = (Map<?, ?>) json;
        Object id = m.get("id"), name = m.get("name"), email = m.get("email");
        if (id == null) return null;
        return new LocalProfile(String.valueOf(id), name == null ? null : String.valueOf(name),
                email == null ? null : String.valueOf(email));
    }

    /** The profile behind a token that this stand-in issued, or null. */
    public static LocalProfile forToken(String token) {
        LocalProfile p = load();
        if (p == null || token == null || !token.startsWith("local-fb:" + p.id + ":")) return null;
        return p;
    }

    /** A new token for this profile, valid until the given date. */
    public AccessToken issueToken(java.util.Date expires) {
        return new AccessToken("local-fb:" + id + ":" + UUID.randomUUID().toString().replace("-", ""), id, expires);
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getEmail() { return email; }

    public String getPictureUrl() {
        String url = System.getProperty("stubs.facebook.pictureUrl");
        if (url != null && !url.isEmpty()) return url;
        return "http://127.0.0.1:" + serverPort() + "/" + id + "/picture";
    }

    private static synchronized int serverPort() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot start the profile picture server", e);
            }
            server.createContext("/", exchange -> {
                File picture = new File(StandInData.dataDir(), "facebook/picture.png");
                try (OutputStream out = exchange.getResponseBody()) {
                    if (picture.isFile() && exchange.getRequestURI().getPath().endsWith("/picture")) {
                        byte[] bytes = Files.readAllBytes(picture.toPath());
                        exchange.getResponseHeaders().set("Content-Type", "image/png");
                        exchange.sendResponseHeaders(200, bytes.length);
                        out.write(bytes);
                    } else {
                        exchange.sendResponseHeaders(404, -1);
                    }
                }
            });
            server.setExecutor(Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "facebook-picture-stand-in");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        return server.getAddress().getPort();
    }
}
