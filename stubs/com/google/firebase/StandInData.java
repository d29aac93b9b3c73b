/*
 * Part of the Firebase stand-ins (not a Firebase class): the shared plumbing of the stand-ins in
 * com.google.firebase.*. It locates the data folder (system property "stubs.data", default
 * "stubs/data"), reads its JSON files into plain Java values (Map, List, Long, Double, String,
 * Boolean, and java.util.Date for ISO-8601 instants such as "2020-05-01T10:00:00Z"), posts work to
 * the main looper, and tells the stores when to reseed: whenever the Application instance changes
 * (Robolectric makes a new one per test but keeps statics).
 */
package com.google.firebase;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

public final class StandInData {
    private static final Pattern INSTANT =
            Pattern.compile("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d(\\.\\d{1,3})?Z");
    private static Object lastApplication;
    private static int generation;
    private static Handler mainHandler;

    private StandInData() {}

    /** The data folder: system property "stubs.data", default "stubs/data". */
    public static File dataDir() {
        return new File(System.getProperty("stubs.data", "stubs/data"));
    }

    /** A number that changes whenever the stores must reload their seed data. */
    public static synchronized int generation() {
        Object app = currentApplication();
        if (app != lastApplication) {
            lastApplication = app;
            generation++;
        }
        return generation;
    }

    private static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Throwable e) {
            return null;
        }
    }

    /** Runs r on the main looper, after the current message. */
    public static void post(Runnable r) {
        synchronized (StandInData.class) {
            if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(r);
    }

    /** A real Task computed now and completed on the main looper (failed if work throws). */
    public static <T> Task<T> task(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        T result;
        try {
            result = work.call();
        } catch (Exception e) {
            post(() -> source.setException(e));
            return source.getTask();
        }
        post(() -> source.setResult(result));
        return source.getTask();
    }

    /** Reads a JSON file into Java values; null when the file is missing. */
    public static Object readJson(File file) {
        if (!file.isFile()) return null;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return toJava(JsonParser.parseReader(reader));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    public static Object toJava(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> en : ((JsonObject) e).entrySet()) {
                map.put(en.getKey(), toJava(en.getValue()));
            }
            return map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : (JsonArray) e) list.add(toJava(item));
            return list;
        }
        JsonPrimitive p = (JsonPrimitive) e;
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) {
            String s = p.getAsString();
            if (s.contains(".") || s.contains("e") || s.contains("E")) return p.getAsDouble();
            return p.getAsLong();
        }
        String s = p.getAsString();
        if (INSTANT.matcher(s).matches()) {
            try {
                return isoFormat(s.contains(".")).parse(s);
            } catch (java.text.ParseException ignored) {
                return s;
            }
        }
        return s;
    }

    /** Java values back to JSON (dates as ISO-8601 instants); ints become longs as stored. */
    public static JsonElement toJson(Object v) {
        if (v == null) return com.google.gson.JsonNull.INSTANCE;
        if (v instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<?, ?> en : ((Map<?, ?>) v).entrySet()) {
                o.add(String.valueOf(en.getKey()), toJson(en.getValue()));
            }
            return o;
        }
        if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object item : (List<?>) v) a.add(toJson(item));
            return a;
        }
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Date) return new JsonPrimitive(isoFormat(true).format((Date) v));
        return new JsonPrimitive(String.valueOf(v));
    }

    /** Normalises a written value the way the stores keep it (ints as Long, floats as Double). */
    public static Object normalize(Object v) {
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Float) return ((Float) v).doubleValue();
        if (v instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> en : ((Map<?, ?>) v).entrySet()) {
                map.put(String.valueOf(en.getKey()), normalize(en.getValue()));
            }
            return map;
        }
        if (v instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) v) list.add(normalize(item));
            return list;
        }
        if (v == null || v instanceof Long || v instanceof Double || v instanceof String
                || v instanceof Boolean || v instanceof Date) {
            return v;
        }
        // Plain objects (POJOs, data classes) are stored as their Gson field map.
        return toJava(new com.google.gson.Gson().toJsonTree(v));
    }

    public static SimpleDateFormat isoFormat(boolean millis) {
        SimpleDateFormat f = new SimpleDateFormat(
                millis ? "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" : "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    /** Deep copy of stored values, so callers never change the store through a snapshot. */
    @SuppressWarnings("unchecked")
    public static Object copy(Object v) {
        if (v instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, Object> en : ((Map<String, Object>) v).entrySet()) {
                map.put(en.getKey(), copy(en.getValue()));
            }
            return map;
        }
        if (v instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<Object>) v) list.add(copy(item));
            return list;
        }
        if (v instanceof Date) return new Date(((Date) v).getTime());
        return v;
    }
}
