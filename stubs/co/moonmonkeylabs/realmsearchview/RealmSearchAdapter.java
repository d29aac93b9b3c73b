// Stand-in for realm-searchview's RealmSearchAdapter: lists the objects of its model class whose
// filter key begins with (or, with setUseContains(true), contains) the search text, ignoring Latin
// case; with empty text it lists those matching the base predicate, or all when there is none.
package co.moonmonkeylabs.realmsearchview;

import android.content.Context;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmBasedRecyclerViewAdapter;
import io.realm.RealmObject;
import io.realm.RealmQuery;

public abstract class RealmSearchAdapter<T extends RealmObject, VH extends RealmSearchViewHolder>
        extends RealmBasedRecyclerViewAdapter<T, VH> {
    private final Realm realm;
    private final String filterKey;
    private final Class<T> clazz;
    private boolean useContains = true;
    private final Case casing = Case.INSENSITIVE;
    private String basePredicate;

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

    public void filter(String input) {
        String text = input == null || input.isEmpty() ? basePredicate : input;
        RealmQuery<T> query = realm.where(clazz);
        if (text != null) {
            if (useContains) query.contains(filterKey, text, casing);
            else query.beginsWith(filterKey, text, casing);
        }
        updateRealmResults(query.findAll());
    }
}
