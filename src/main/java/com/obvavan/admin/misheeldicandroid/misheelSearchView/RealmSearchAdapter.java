/*
 * Base adapter for Realm-backed lists that rebuild their results on every search. Each filter call
 * builds a fresh query from the current settings and hands its results to
 * RealmBasedRecyclerViewAdapter. The model class is found once, by reflection, in the constructor.
 * The setters only change state; nothing is re-queried until filter runs again.
 */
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
 * Fork of realm-searchview's adapter. Lists the rows of T whose filter key contains the search
 * text, ignoring case; an empty search shows all rows. A Boolean base predicate instead keeps the
 * rows whose Boolean filter key equals it, and a search text then matches any of the row's text
 * fields. Rows are ordered by the sort key when one is set.
 */
public abstract class RealmSearchAdapter<T extends RealmObject, VH extends RealmSearchViewHolder>
        extends RealmBasedRecyclerViewAdapter<T, VH> {

    private final Realm realm;
    private final String filterKey;
    private final Class<T> clazz;
    private Boolean basePredicate;
    private String sortKey;
    private Sort sortOrder = Sort.ASCENDING;

    public RealmSearchAdapter(Context context, Realm realm, String filterKey) {
        // The adapter starts with no results; rows appear only after the first filter call.
        super(context, null);
        this.realm = realm;
        this.filterKey = filterKey;
        this.clazz = modelClass();
    }

    /** T as the concrete adapter class binds it, through any generic classes in between. */
    @SuppressWarnings("unchecked")
    private Class<T> modelClass() {
        // Maps each type variable met so far to what a subclass bound it to. For a subclass
        // declared as RealmSearchAdapter<Word, ViewHolder>, the first step binds T to Word and
        // returns it. Take Leaf extends Mid<Word>, where Mid<X> extends RealmSearchAdapter<X, VH>:
        // X maps to Word first, and then T resolves to Word through X.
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
            // While T is still a type variable or a parameterized type the walk goes on. Reaching
            // the top without a Class throws below.
            if (p.getRawType() == RealmSearchAdapter.class && bound.get(vars[0]) instanceof Class) {
                return (Class<T>) bound.get(vars[0]);
            }
        }
        throw new IllegalStateException("The model class of " + getClass() + " is not known");
    }

    /**
     * Takes effect at the next filter call.
     */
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
        if (basePredicate != null) {
            // In this mode filterKey must name a Boolean field, while in the other mode it names a
            // text field.
            query.equalTo(filterKey, basePredicate);
            if (!empty) {
                query.beginGroup();
                boolean first = true;
                // Walks up from the model class to RealmObject and collects every non-static
                // String field. The ORs join these field tests, and the group keeps them apart
                // from the Boolean test. The result is: flag equals base AND (a contains input OR
                // b contains input).
                for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
                    for (Field f : c.getDeclaredFields()) {
                        if (f.getType() != String.class || Modifier.isStatic(f.getModifiers())) continue;
                        if (!first) query.or();
                        first = false;
                        query.contains(f.getName(), input, Case.INSENSITIVE);
                    }
                }
                query.endGroup();
            }
        } else if (!empty) {
            query.contains(filterKey, input, Case.INSENSITIVE);
        }
        if (sortKey != null) {
            // Without a sort key, rows keep Realm's own order.
            query.sort(sortKey, sortOrder);
        }
        updateRealmResults(query.findAll());
    }
}
