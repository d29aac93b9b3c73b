// Stand-in for Realm's runtime: the live result of a query. It runs its query again whenever the
// Realm has changed since it last looked, so it always shows the current contents; iteration goes
// over a snapshot, as in Realm.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private List<E> rows;
    private long seen = -1;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    private synchronized List<E> rows() {
        long v = query.sourceVersion();
        if (rows == null || v != seen) {
            seen = v;
            rows = query.evaluate();
        }
        return rows;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(rows()).iterator();
    }

    public E first() {
        List<E> r = rows();
        if (r.isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return r.get(0);
    }

    /** Deletes the first object from the Realm; needs a write transaction. */
    public boolean deleteFirstFromRealm() {
        List<E> r = rows();
        if (r.isEmpty()) return false;
        delete(r.get(0));
        return true;
    }

    public boolean deleteAllFromRealm() {
        List<E> r = new ArrayList<>(rows());
        for (E e : r) delete(e);
        return !r.isEmpty();
    }

    private void delete(Object o) {
        Realm.checkInTransaction(query.store());
        query.store().remove(o);
    }
}
