/*
 * Part of the backend stand-in (see BackendServer). The background jobs 44-50: push binding, app update, the offline H5 package.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Push: each device token is bound to the account of the request's token header, or to none (a
 * request without a login, as the app sends at logout). App update: the version in site/config
 * (BackendServer.versionInfo) is set by release(). Offline H5 package: one package, the files of the
 * static folder zipped at start, offered by site/get-plug to a client of another version and served
 * under static/plug/. There is only one package version here, so no diff (patchUrl is empty).
 */
public final class BackgroundArea implements Area {
    static final String PLUG_VERSION = "v1.2.0";

    private final BackendServer server;
    /** Device token -> binding record (deviceToken, deviceBrand, imei, appVersion, uid or null). */
    private final Map<String, Map<String, Object>> devices = new HashMap<>();
    private byte[] plug;
    private String plugMd5;

    BackgroundArea(BackendServer server) {
        this.server = server;
    }

    /** The area of a server (for callers outside this package, such as tests). */
    public static BackgroundArea of(BackendServer server) {
        for (Area area : server.areas) {
            if (area instanceof BackgroundArea) {
                return (BackgroundArea) area;
            }
        }
        throw new IllegalStateException("no BackgroundArea");
    }

    /** Publishes a new app version; constraint: clients must update. */
    public void release(String version, boolean constraint) {
        synchronized (server) {
            server.latestVersion = version;
            server.constraint = constraint;
        }
    }

    /** The uid that the device token is bound to; null when unbound or unknown. */
    public String boundUid(String deviceToken) {
        synchronized (server) {
            Map<String, Object> record = devices.get(deviceToken);
            return record == null ? null : (String) record.get("uid");
        }
    }

    public boolean knowsDevice(String deviceToken) {
        synchronized (server) {
            return devices.containsKey(deviceToken);
        }
    }

    public String plugVersion() {
        return PLUG_VERSION;
    }

    public synchronized String plugMd5() {
        plug();
        return plugMd5;
    }

    @Override
    public Map<String, Object> api(String path, Map<String, String> form, BackendServer.Account user) {
        switch (path) {
            case "push/api/rwp/device/token/binding":
                return bind(form, user);
            case "site/get-plug":
                return getPlug(form.get("version"));
            default:
                return null;
        }
    }

    private Map<String, Object> bind(Map<String, String> form, BackendServer.Account user) {
        String deviceToken = form.get("deviceToken");
        if (deviceToken == null || deviceToken.isEmpty()) {
            return BackendServer.fail(1, "deviceToken不能为空");
        }
        Map<String, Object> record = BackendServer.map("deviceToken", deviceToken,
                "deviceBrand", form.get("deviceBrand"), "deviceSystem", form.get("deviceSystem"),
                "imei", form.get("imei"), "appVersion", form.get("appVersion"),
                "uid", user == null ? null : user.uid);
        devices.put(deviceToken, record);
        return BackendServer.ok(record);
    }

    /** flag 1: the client's version differs, download the package; 0: it is up to date. */
    private Map<String, Object> getPlug(String clientVersion) {
        plug();
        boolean update = !PLUG_VERSION.equals(clientVersion);
        return BackendServer.ok(BackendServer.map("version", PLUG_VERSION, "flag", update ? 1 : 0,
                "url", "http://" + BackendServer.HOST + ":" + BackendServer.HTTP_PORT + "/static/plug/" + PLUG_VERSION + ".zip",
                "md5", plugMd5, "patchUrl", ""));
    }

    @Override
    public byte[] file(String relative) {
        if (relative.equals("plug/" + PLUG_VERSION + ".zip")) {
            return plug();
        }
        return null;
    }

    /** Zips the static folder (sorted, fixed times, so the bytes and MD5 are the same each start). */
    private synchronized byte[] plug() {
        if (plug != null) {
            return plug;
        }
        Path root = server.staticRoot;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(root)) {
            List<Path> files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            for (Path file : files) {
                ZipEntry entry = new ZipEntry(root.relativize(file).toString().replace('\\', '/'));
                entry.setTime(0L);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        plug = bytes.toByteArray();
        try {
            plugMd5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(plug)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return plug;
    }
}
