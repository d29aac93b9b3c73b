package com.obvavan.admin.misheeldicandroid.misheelSearchView;

import android.content.Context;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmBasedRecyclerViewAdapter;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

/**
 * Fork of realm-searchview's adapter. Lists the rows of T whose filter key begins with (or, with
 * setUseContains(true), contains) the search text, ignoring case; an empty search shows the rows
 * matching the base predicate, or all rows when there is none. A Boolean base predicate instead
 * keeps the rows whose Boolean filter key equals it, and a search text then matches any of the
 * row's text fields. Rows are ordered by the sort key when one is set.
 */
public abstract class RealmSearchAdapter<T extends RealmObject, VH extends RealmSearchViewHolder>
        extends RealmBasedRecyclerViewAdapter<T, VH> {

    private final Realm realm;
    private final String filterKey;
    private final Class<T> clazz;
    private boolean useContains = true;
    private final Case casing = Case.INSENSITIVE;
    private Object basePredicate;
    private String sortKey;
    private Sort sortOrder = Sort.ASCENDING;

    public RealmSearchAdapter(Context context, Realm realm, String filterKey) {
        super(context, null);
        this.realm = realm;
        this.filterKey = filterKey;
        this.clazz = modelClass();
    }

    /** T as the concrete adapter class binds it, through any generic classes in between. */
    @SuppressWarnings("unchecked")
    private Class<T> modelClass() {
        Map<TypeVariable<?>, Type> bound = new HashMap<>();
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (!(t instanceof ParameterizedType)) continue;
            ParameterizedType p = (ParameterizedType) t;
            TypeVariable<?>[] vars = ((Class<?>) p.getRawType()).getTypeParameters();
            for (int i = 0; i < vars.length; i++) {
                Type arg = p.getActualTypeArguments()[i];
                bound.put(vars[i], bound.containsKey(arg) ? bound.get(arg) : arg);
            }
            if (p.getRawType() == RealmSearchAdapter.class && bound.get(vars[0]) instanceof Class) {
                return (Class<T>) bound.get(vars[0]);
            }
        }
        throw new IllegalStateException("The model class of " + getClass() + " is not known");
    }

    public void setUseContains(boolean useContains) {
        this.useContains = useContains;
    }

    public void setBasePredicate(String basePredicate) {
        this.basePredicate = basePredicate;
    }

    public void setBasePredicate(Boolean basePredicate) {
        this.basePredicate = basePredicate;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setSortOrder(Sort sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void filter(String input) {
        RealmQuery<T> query = realm.where(clazz);
        boolean empty = input == null || input.isEmpty();
        if (basePredicate instanceof Boolean) {
            query.equalTo(filterKey, (Boolean) basePredicate);
            if (!empty) {
                query.beginGroup();
                boolean first = true;
                for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
                    for (Field f : c.getDeclaredFields()) {
                        if (f.getType() != String.class || Modifier.isStatic(f.getModifiers())) continue;
                        if (!first) query.or();
                        first = false;
                        textCondition(query, f.getName(), input);
                    }
                }
                query.endGroup();
            }
        } else {
            String text = empty ? (String) basePredicate : input;
            if (text != null) {
                textCondition(query, filterKey, text);
            }
        }
        if (sortKey != null) {
            query.sort(sortKey, sortOrder);
        }
        updateRealmResults(query.findAll());
    }

    private void textCondition(RealmQuery<T> query, String key, String text) {
        if (useContains) {
            query.contains(key, text, casing);
        } else {
            query.beginsWith(key, text, casing);
        }
    }
}
