// Stand-in for Realm's runtime: the fields of one class in a Realm file. Adding a field gives every
// stored object its default value there ("", 0 or false when required, else null).
package io.realm;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public class RealmObjectSchema {
    private final RealmStore store;
    private final String className;

    RealmObjectSchema(RealmStore store, String className) {
        this.store = store;
        this.className = className;
    }

    public boolean hasField(String fieldName) {
        synchronized (store) {
            return store.fileSchema.get(className).contains(fieldName);
        }
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        synchronized (store) {
            if (!store.fileSchema.get(className).add(fieldName)) {
                throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
            }
            boolean required = fieldType.isPrimitive() || Arrays.asList(attributes).contains(FieldAttribute.REQUIRED)
                    || Arrays.asList(attributes).contains(FieldAttribute.PRIMARY_KEY);
            Class<?> cls = store.classBySimpleName(className);
            if (cls != null) {
                Field f = RealmStore.field(cls, fieldName);
                Object value = RealmStore.defaultValue(fieldType, required);
                List<Object> rows = store.rows(cls);
                for (Object o : rows) RealmStore.set(f, o, value);
            }
            store.version++;
            return this;
        }
    }
}
