// Stand-in for Realm's runtime: the list type of model fields. An unmanaged RealmList is a plain
// list; the elements of a stored object's list are stored objects.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
        super();
    }

    @SafeVarargs
    public RealmList(E... objects) {
        super(Arrays.asList(objects));
    }

    public RealmList(Collection<? extends E> objects) {
        super(objects);
    }

    public E first() {
        if (isEmpty()) throw new IndexOutOfBoundsException("The list is empty.");
        return get(0);
    }

    public E first(E defaultValue) {
        return isEmpty() ? defaultValue : get(0);
    }

    public E last() {
        if (isEmpty()) throw new IndexOutOfBoundsException("The list is empty.");
        return get(size() - 1);
    }

    public E last(E defaultValue) {
        return isEmpty() ? defaultValue : get(size() - 1);
    }

    public boolean isManaged() {
        return false;
    }

    public boolean isValid() {
        return true;
    }

    /** A query over the elements of this list. */
    @SuppressWarnings("unchecked")
    public RealmQuery<E> where() {
        Class<E> cls = isEmpty() ? null : (Class<E>) get(0).getClass();
        return new RealmQuery<>(null, cls, new ArrayList<Object>(this));
    }

    public boolean deleteFirstFromRealm() {
        if (isEmpty()) return false;
        RealmObject.deleteFromRealm((RealmModel) get(0));
        return true;
    }

    public boolean deleteLastFromRealm() {
        if (isEmpty()) return false;
        RealmObject.deleteFromRealm((RealmModel) get(size() - 1));
        return true;
    }

    public boolean deleteAllFromRealm() {
        if (isEmpty()) return false;
        for (Object o : new ArrayList<>(this)) RealmObject.deleteFromRealm((RealmModel) o);
        clear();
        return true;
    }
}
