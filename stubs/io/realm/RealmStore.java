// Stand-in for Realm's runtime (storage part): the objects of one Realm file, kept in memory as the
// model instances themselves and saved as plain JSON (Gson) at every commit. File shape:
//   {"schemaVersion": 1,
//    "schema": {"Word": ["wordId", ...], ...},                 (fields per class that the file holds)
//    "tables": {"pkg.model.Word": [{"@id": 1, "wordId": "1", "definitions": [2, 3], ...}, ...], ...}}
// A link field holds the "@id" of the linked object, a list field an array of ids (or plain values),
// a Date its epoch milliseconds. One store per absolute file path; it is read again when the file on
// disk changes (another copy, a new files dir). Opening a file of an older schema version runs the
// configuration's migration; a class whose fields the file lacks needs one, as in Realm.
package io.realm;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    final File file;
    final ReentrantLock writeLock = new ReentrantLock();
    /** Bumped at every change, so that live results know to run their query again. */
    volatile long version;
    long schemaVersion;
    private long stampTime = -2, stampLength = -2;
    private final Map<Class<?>, List<Object>> tables = new LinkedHashMap<>();
    /** Fields that the file holds, per class simple name (Realm's class names). */
    final Map<String, Set<String>> fileSchema = new LinkedHashMap<>();
    private final Map<Object, Boolean> managed = new IdentityHashMap<>();
    private final Set<Class<?>> checked = new HashSet<>();

    private RealmStore(File file) {
        this.file = file;
    }

    /** The store of a configuration's file, created, reloaded or migrated as needed. */
    static RealmStore open(RealmConfiguration config, File dir) {
        File f = new File(dir, config.getRealmFileName()).getAbsoluteFile();
        RealmStore store;
        synchronized (STORES) {
            store = STORES.get(f.getPath());
            if (store == null) {
                store = new RealmStore(f);
                STORES.put(f.getPath(), store);
            }
        }
        synchronized (store) {
            long wanted = config.getSchemaVersion();
            if (!f.exists()) {
                store.clear();
                store.schemaVersion = wanted;
                store.save();
            } else {
                store.reloadIfChanged();
            }
            if (store.schemaVersion > wanted) {
                throw new IllegalArgumentException("Provided schema version " + wanted
                        + " is less than last set version " + store.schemaVersion + ".");
            }
            if (store.schemaVersion < wanted) {
                // An older file is brought up to the wanted version even when the configuration
                // has no migration: the version is simply raised. Realm instead throws
                // RealmMigrationNeededException when the version on disk is lower and no migration
                // is set.
                if (config.getMigration() != null) {
                    config.getMigration().migrate(new DynamicRealm(store), store.schemaVersion, wanted);
                }
                store.schemaVersion = wanted;
                store.version++;
                store.save();
            }
        }
        return store;
    }

    synchronized void reloadIfChanged() {
        if (writeLock.isHeldByCurrentThread()) return;
        if (file.lastModified() == stampTime && file.length() == stampLength) return;
        clear();
        if (file.exists()) load();
        version++;
    }

    private void clear() {
        for (Object o : managed.keySet()) {
            if (o instanceof RealmObject) ((RealmObject) o).store = null;
        }
        tables.clear();
        checked.clear();
        managed.clear();
        fileSchema.clear();
    }

    /** The objects of a class; the first use of a class checks it against the file's schema. */
    synchronized List<Object> table(Class<?> cls) {
        // Realm checks every class of the schema against the file when the Realm is opened. This
        // stub checks a class only on its first use through table(), and only once until the store
        // is cleared. So a mismatch shows up at the first query or insert, not at open.
        if (!checked.contains(cls)) {
            Set<String> held = fileSchema.get(cls.getSimpleName());
            List<String> names = new ArrayList<>();
            for (Field f : fields(cls)) names.add(f.getName());
            if (held == null) {
                fileSchema.put(cls.getSimpleName(), new LinkedHashSet<>(names));
            } else if (!held.containsAll(names)) {
                names.removeAll(held);
                // Realm throws RealmMigrationNeededException, not IllegalStateException, and also
                // reports removed fields and changed types. Here only fields that the file lacks
                // are caught, and only the first such name is named. Fields that the file holds
                // but the class no longer has pass unnoticed.
                throw new IllegalStateException("Migration is required due to the following errors: "
                        + "Property '" + cls.getSimpleName() + "." + names.get(0) + "' has been added.");
            }
            checked.add(cls);
        }
        return rows(cls);
    }

    /** The objects of a class, without the schema check (for migrations). */
    synchronized List<Object> rows(Class<?> cls) {
        List<Object> t = tables.get(cls);
        if (t == null) {
            t = new ArrayList<>();
            tables.put(cls, t);
        }
        return t;
    }

    synchronized Class<?> classBySimpleName(String name) {
        for (Class<?> c : tables.keySet()) if (c.getSimpleName().equals(name)) return c;
        return null;
    }

    /** Adds an object, and every unmanaged object that it links to, to the store. */
    synchronized void add(Object o) {
        if (o == null || managed.containsKey(o)) return;
        table(o.getClass()).add(o);
        managed.put(o, Boolean.TRUE);
        if (o instanceof RealmObject) ((RealmObject) o).store = this;
        for (Field f : fields(o.getClass())) {
            Object v = get(f, o);
            if (v instanceof RealmModel) {
                add(v);
            } else if (v instanceof List) {
                for (Object e : new ArrayList<>((List<?>) v)) if (e instanceof RealmModel) add(e);
            }
        }
        version++;
    }

    /** Removes an object; links to it become null and lists drop it, as in Realm. */
    synchronized void remove(Object o) {
        if (!managed.containsKey(o)) return;
        List<Object> t = tables.get(o.getClass());
        for (int i = 0; t != null && i < t.size(); i++) {
            if (t.get(i) == o) {
                t.remove(i);
                break;
            }
        }
        managed.remove(o);
        if (o instanceof RealmObject) ((RealmObject) o).store = null;
        for (Object other : managed.keySet()) {
            for (Field f : fields(other.getClass())) {
                Object v = get(f, other);
                if (v == o) {
                    set(f, other, null);
                } else if (v instanceof List) {
                    List<?> l = (List<?>) v;
                    for (int i = l.size() - 1; i >= 0; i--) if (l.get(i) == o) l.remove(i);
                }
            }
        }
        version++;
    }

    /** At commit: objects newly linked from stored ones join the store, as Realm copies them in. */
    synchronized void adoptLinked() {
        for (Object o : new ArrayList<>(managed.keySet())) {
            for (Field f : fields(o.getClass())) {
                Object v = get(f, o);
                if (v instanceof RealmModel) {
                    add(v);
                } else if (v instanceof List) {
                    for (Object e : new ArrayList<>((List<?>) v)) if (e instanceof RealmModel) add(e);
                }
            }
        }
        version++;
    }

    /** Waits for the file's write lock, as a second writer waits in Realm. */
    void lockForWrite() {
        try {
            // Realm's beginTransaction blocks until the other writer is done. This stub gives up
            // after 30 seconds with an IllegalStateException. Because the lock is reentrant, a
            // thread that already holds it gets it again at once.
            if (!writeLock.tryLock(30, TimeUnit.SECONDS)) {
                throw new IllegalStateException("Timed out waiting for the write transaction of " + file);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    // ---- reflection ---------------------------------------------------------------------------

    /** The persisted fields of a model class: not static, transient or @Ignore'd. */
    static List<Field> fields(Class<?> cls) {
        List<Field> list = FIELDS.get(cls);
        if (list != null) return list;
        list = new ArrayList<>();
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || f.isAnnotationPresent(io.realm.annotations.Ignore.class)) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        FIELDS.put(cls, list);
        return list;
    }

    static Field field(Class<?> cls, String name) {
        for (Field f : fields(cls)) if (f.getName().equals(name)) return f;
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '"
                + cls.getSimpleName() + "'.");
    }

    static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field f, Object o, Object v) {
        try {
            f.set(o, v);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <E> E instantiate(Class<E> cls) {
        try {
            Constructor<E> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Class " + cls.getName() + " needs a no-argument constructor", e);
        }
    }

    /** The value a new row holds in a field that nothing set: "", 0 or false when it is required. */
    static Object defaultValue(Class<?> t, boolean required) {
        if (t == boolean.class || (required && t == Boolean.class)) return false;
        if (t == int.class || (required && t == Integer.class)) return 0;
        if (t == long.class || (required && t == Long.class)) return 0L;
        if (t == double.class || (required && t == Double.class)) return 0d;
        if (t == float.class || (required && t == Float.class)) return 0f;
        if (required && t == String.class) return "";
        if (required && t == Date.class) return new Date(0);
        if (RealmList.class.isAssignableFrom(t)) return new RealmList<>();
        return null;
    }

    static void fillRequired(Object o) {
        for (Field f : fields(o.getClass())) {
            if (get(f, o) == null) {
                Object v = defaultValue(f.getType(), f.isAnnotationPresent(io.realm.annotations.Required.class));
                if (v != null) set(f, o, v);
            }
        }
    }

    static boolean hasPrimaryKey(Class<?> cls) {
        for (Field f : fields(cls)) if (f.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) return true;
        return false;
    }

    // ---- file ---------------------------------------------------------------------------------

    private void load() {
        JsonObject root;
        try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Not a readable Realm file: " + file, e);
        }
        schemaVersion = root.has("schemaVersion") ? root.get("schemaVersion").getAsLong() : 0;
        JsonObject schema = root.has("schema") ? root.getAsJsonObject("schema") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : schema.entrySet()) {
            Set<String> names = new LinkedHashSet<>();
            for (JsonElement n : e.getValue().getAsJsonArray()) names.add(n.getAsString());
            fileSchema.put(e.getKey(), names);
        }
        JsonObject jsonTables = root.has("tables") ? root.getAsJsonObject("tables") : new JsonObject();
        Map<Long, Object> byId = new HashMap<>();
        List<Object[]> pending = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : jsonTables.entrySet()) {
            Class<?> cls;
            try {
                cls = Class.forName(e.getKey(), false, RealmStore.class.getClassLoader());
            } catch (ClassNotFoundException ex) {
                // A table whose class cannot be loaded is skipped here. Since save writes only the
                // loaded tables, its rows leave the file at the next save. Realm keeps tables in
                // the file that the current schema does not name.
                continue;
            }
            List<Object> t = rows(cls);
            Set<String> held = fileSchema.get(cls.getSimpleName());
            if (held == null) fileSchema.put(cls.getSimpleName(), held = new LinkedHashSet<>());
            for (JsonElement row : e.getValue().getAsJsonArray()) {
                JsonObject jo = row.getAsJsonObject();
                Object o = instantiate(cls);
                if (jo.has("@id")) byId.put(jo.get("@id").getAsLong(), o);
                for (String k : jo.keySet()) if (!k.startsWith("@")) held.add(k);
                t.add(o);
                managed.put(o, Boolean.TRUE);
                if (o instanceof RealmObject) ((RealmObject) o).store = this;
                pending.add(new Object[]{o, jo});
            }
        }
        for (Object[] p : pending) {
            JsonObject jo = (JsonObject) p[1];
            for (Field f : fields(p[0].getClass())) {
                if (jo.has(f.getName())) {
                    set(f, p[0], fromJson(jo.get(f.getName()), f.getType(), f.getGenericType(), byId));
                } else if (RealmList.class.isAssignableFrom(f.getType()) && get(f, p[0]) == null) {
                    set(f, p[0], new RealmList<>());
                }
            }
        }
        stampTime = file.lastModified();
        stampLength = file.length();
    }

    private static Object fromJson(JsonElement j, Class<?> t, Type generic, Map<Long, Object> byId) {
        if (j.isJsonNull()) return t.isPrimitive() ? defaultValue(t, false) : null;
        if (t == String.class) return j.getAsString();
        if (t == boolean.class || t == Boolean.class) return j.getAsBoolean();
        if (t == int.class || t == Integer.class) return j.getAsInt();
        if (t == long.class || t == Long.class) return j.getAsLong();
        if (t == double.class || t == Double.class) return j.getAsDouble();
        if (t == float.class || t == Float.class) return j.getAsFloat();
        if (t == Date.class) return new Date(j.getAsLong());
        if (RealmModel.class.isAssignableFrom(t)) return byId.get(j.getAsLong());
        if (List.class.isAssignableFrom(t)) {
            Type a = generic instanceof ParameterizedType ? ((ParameterizedType) generic).getActualTypeArguments()[0] : null;
            Class<?> et = a instanceof Class ? (Class<?>) a : Object.class;
            RealmList<Object> list = new RealmList<>();
            for (JsonElement e : j.getAsJsonArray()) {
                Object v = fromJson(e, et, null, byId);
                if (v != null) list.add(v);
            }
            return list;
        }
        throw new IllegalStateException("Unsupported field type " + t);
    }

    /** Writes the whole store to its file (through a temporary file, then a rename). */
    synchronized void save() {
        Map<Object, Long> ids = new IdentityHashMap<>();
        long next = 1;
        for (List<Object> t : tables.values()) for (Object o : t) ids.put(o, next++);
        JsonObject root = new JsonObject();
        root.addProperty("schemaVersion", schemaVersion);
        JsonObject schema = new JsonObject();
        for (Map.Entry<String, Set<String>> e : fileSchema.entrySet()) {
            JsonArray a = new JsonArray();
            for (String n : e.getValue()) a.add(n);
            schema.add(e.getKey(), a);
        }
        root.add("schema", schema);
        JsonObject jsonTables = new JsonObject();
        for (Map.Entry<Class<?>, List<Object>> e : tables.entrySet()) {
            JsonArray rows = new JsonArray();
            for (Object o : e.getValue()) {
                JsonObject jo = new JsonObject();
                jo.addProperty("@id", ids.get(o));
                for (Field f : fields(o.getClass())) {
                    JsonElement v = toJson(get(f, o), ids);
                    if (!v.isJsonNull()) jo.add(f.getName(), v);
                }
                rows.add(jo);
            }
            jsonTables.add(e.getKey().getName(), rows);
        }
        root.add("tables", jsonTables);
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        File tmp = new File(file.getPath() + ".tmp");
        try (Writer w = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            w.write(root.toString());
        } catch (IOException e) {
            throw new IllegalStateException("Could not write " + file, e);
        }
        if (!tmp.renameTo(file)) throw new IllegalStateException("Could not write " + file);
        stampTime = file.lastModified();
        stampLength = file.length();
    }

    private static JsonElement toJson(Object v, Map<Object, Long> ids) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Date) return new JsonPrimitive(((Date) v).getTime());
        if (v instanceof RealmModel) {
            Long id = ids.get(v);
            return id == null ? JsonNull.INSTANCE : new JsonPrimitive(id);
        }
        if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object e : (List<?>) v) {
                JsonElement je = toJson(e, ids);
                if (!je.isJsonNull()) a.add(je);
            }
            return a;
        }
        throw new IllegalStateException("Unsupported value " + v.getClass());
    }
}
