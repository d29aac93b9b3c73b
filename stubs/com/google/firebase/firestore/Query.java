/*
 * Stand-in for Firestore's Query: orderBy (documents lacking the field are left out,
 * as in Firestore; ties go by document id), startAfter(DocumentSnapshot), limit and get, run over
 * the stand-in's in-memory documents.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StandInData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<Object[]> orders;
    private final long limit;
    private final DocumentSnapshot startAfter;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this(firestore, collectionPath, new ArrayList<>(), -1, null);
    }

    private Query(FirebaseFirestore firestore, String collectionPath, List<Object[]> orders, long limit,
                  DocumentSnapshot startAfter) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.orders = orders;
        this.limit = limit;
        this.startAfter = startAfter;
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        List<Object[]> o = new ArrayList<>(orders);
        o.add(new Object[]{field, direction});
        return new Query(firestore, collectionPath, o, limit, startAfter);
    }

    public Query limit(long limit) {
        if (limit <= 0) throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid.");
        return new Query(firestore, collectionPath, orders, limit, startAfter);
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        if (snapshot == null || !snapshot.exists()) {
            throw new IllegalArgumentException("Can't use a DocumentSnapshot that doesn't exist for startAfter().");
        }
        return new Query(firestore, collectionPath, orders, limit, snapshot);
    }

    public Task<QuerySnapshot> get() {
        return StandInData.task(this::run);
    }

    private QuerySnapshot run() {
        List<DocumentSnapshot> result = new ArrayList<>();
        for (String path : FirestoreStore.children(collectionPath)) {
            Map<String, Object> data = FirestoreStore.read(path);
            if (data == null || !matches(data)) continue;
            result.add(new DocumentSnapshot(new DocumentReference(firestore, path), data));
        }
        Comparator<DocumentSnapshot> order = comparator();
        Collections.sort(result, order);
        if (startAfter != null) {
            Iterator<DocumentSnapshot> it = result.iterator();
            while (it.hasNext()) {
                if (order.compare(it.next(), startAfter) <= 0) it.remove();
            }
        }
        if (limit >= 0 && result.size() > limit) result = new ArrayList<>(result.subList(0, (int) limit));
        return new QuerySnapshot(this, result);
    }

    private boolean matches(Map<String, Object> data) {
        for (Object[] o : orders) {
            if (!DocumentSnapshot.has(data, (String) o[0])) return false;
        }
        return true;
    }

    private Comparator<DocumentSnapshot> comparator() {
        return (a, b) -> {
            Direction last = Direction.ASCENDING;
            for (Object[] o : orders) {
                String field = (String) o[0];
                last = (Direction) o[1];
                int c = compareValues(a.get(field), b.get(field));
                if (c != 0) return last == Direction.ASCENDING ? c : -c;
            }
            int c = a.getId().compareTo(b.getId());
            return last == Direction.ASCENDING ? c : -c;
        };
    }

    /** Firestore's value order: null, booleans, numbers, timestamps, strings, arrays, maps. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        switch (ra) {
            case 0: return 0;
            case 1: return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                if ((a instanceof Long) && (b instanceof Long)) return Long.compare((Long) a, (Long) b);
                // Double.compare puts NaN after every other number, whereas Firestore sorts NaN
                // before all numbers.
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3: return ((Date) a).compareTo((Date) b);
            case 4: return ((String) a).compareTo((String) b);
            case 5: {
                List<?> la = (List<?>) a, lb = (List<?>) b;
                for (int i = 0; i < Math.min(la.size(), lb.size()); i++) {
                    int c = compareValues(la.get(i), lb.get(i));
                    if (c != 0) return c;
                }
                return Integer.compare(la.size(), lb.size());
            }
            // Maps, and also any bytes, references or geo points, fall in this last rank and are
            // ordered by their string form; Firestore puts those three kinds between strings and
            // arrays, and orders maps by key, then value.
            default: return Objects.equals(a, b) ? 0 : String.valueOf(a).compareTo(String.valueOf(b));
        }
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Date) return 3;
        if (v instanceof String) return 4;
        if (v instanceof List) return 5;
        return 6;
    }
}
