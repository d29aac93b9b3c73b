/*
 * Stand-in for Firestore's DocumentSnapshot: a copy of one document's fields at read time.
 * toObject maps the fields into a class through Gson (so the app's @SerializedName names apply);
 * timestamps map into java.util.Date fields. A missing document gives exists() false, getData()
 * null and toObject null, as in Firestore.
 */
package com.google.firebase.firestore;

import com.google.firebase.StandInData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;

public class DocumentSnapshot {
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, ctx) -> {
                JsonPrimitive p = json.getAsJsonPrimitive();
                if (p.isNumber()) return new Date(p.getAsLong());
                String s = p.getAsString();
                try {
                    return StandInData.isoFormat(s.contains(".")).parse(s);
                } catch (ParseException e) {
                    throw new com.google.gson.JsonParseException(e);
                }
            })
            .create();

    private final DocumentReference reference;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return reference.getId();
    }

    public Map<String, Object> getData() {
        return data == null ? null : (Map<String, Object>) StandInData.copy(data);
    }

    public Object get(String field) {
        return data == null ? null : StandInData.copy(field(data, field));
    }

    public Long getLong(String field) {
        Number n = (Number) get(field);
        return n == null ? null : n.longValue();
    }

    public <T> T toObject(Class<T> valueType) {
        if (data == null) return null;
        // Firestore maps with its own bean mapper, which honors @PropertyName and not Gson's
        // @SerializedName, so a class that maps here may map differently there.
        return GSON.fromJson(StandInData.toJson(data), valueType);
    }

    @SuppressWarnings("unchecked")
    static Object field(Map<String, Object> data, String fieldPath) {
        Object v = data;
        for (String part : fieldPath.split("\\.")) {
            if (!(v instanceof Map)) return null;
            v = ((Map<String, Object>) v).get(part);
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    static boolean has(Map<String, Object> data, String fieldPath) {
        Object v = data;
        for (String part : fieldPath.split("\\.")) {
            if (!(v instanceof Map) || !((Map<String, Object>) v).containsKey(part)) return false;
            v = ((Map<String, Object>) v).get(part);
        }
        return true;
    }

    @Override
    public String toString() {
        return "DocumentSnapshot{" + reference + ", data=" + data + "}";
    }
}
