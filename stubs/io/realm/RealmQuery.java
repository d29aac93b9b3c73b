// Stand-in for Realm's runtime: a query over the objects of one model class, by Java field name.
// Conditions are ANDed; or() and beginGroup()/endGroup() combine them as in Realm. A condition on a
// field of another type, or on a field the class lacks, throws as in Realm. Results are live.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.List;

public class RealmQuery<E> {
    private interface Condition {
        boolean test(Object value);
    }

    private interface RowTest {
        boolean test(Object row);
    }

    private final RealmStore store;
    private final Class<E> cls;
    /** Groups being built; each is a list of OR-ed branches of AND-ed tests. */
    private final Deque<List<List<RowTest>>> groups = new ArrayDeque<>();
    private String sortField;
    private Sort sortOrder;

    RealmQuery(RealmStore store, Class<E> cls) {
        this.store = store;
        this.cls = cls;
        groups.push(newGroup());
    }

    private static List<List<RowTest>> newGroup() {
        List<List<RowTest>> g = new ArrayList<>();
        g.add(new ArrayList<RowTest>());
        return g;
    }

    public RealmQuery<E> beginGroup() {
        groups.push(newGroup());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) throw new IllegalStateException("endGroup() without beginGroup().");
        final List<List<RowTest>> g = groups.pop();
        addRowTest(new RowTest() {
            @Override
            public boolean test(Object row) {
                return matches(g, row);
            }
        });
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<RowTest>());
        return this;
    }

    private void addRowTest(RowTest test) {
        List<List<RowTest>> g = groups.peek();
        g.get(g.size() - 1).add(test);
    }

    private static boolean matches(List<List<RowTest>> group, Object row) {
        for (List<RowTest> branch : group) {
            boolean all = true;
            for (RowTest t : branch) all = all && t.test(row);
            if (all) return true;
        }
        return false;
    }

    private static Class<?> kindOf(Class<?> t) {
        if (t == boolean.class || t == Boolean.class) return Boolean.class;
        if (t.isPrimitive() || Number.class.isAssignableFrom(t)) return Number.class;
        return t;
    }

    private RealmQuery<E> add(String fieldName, Class<?> kind, final Condition c) {
        final Field f = RealmStore.field(cls, fieldName);
        if (kind != null && kindOf(f.getType()) != kind) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was " + kind.getSimpleName()
                    + ", expected " + f.getType().getSimpleName() + ".");
        }
        addRowTest(new RowTest() {
            @Override
            public boolean test(Object row) {
                return c.test(RealmStore.get(f, row));
            }
        });
        return this;
    }

    /** Realm folds case for Latin-1 letters only. */
    static String fold(String s, Case casing) {
        if (casing != Case.INSENSITIVE) return s;
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            b.append(ch < 256 ? Character.toLowerCase(ch) : ch);
        }
        return b.toString();
    }

    public RealmQuery<E> equalTo(String field, final String value) {
        return add(field, String.class, new Condition() {
            @Override
            public boolean test(Object v) {
                return v == null ? value == null : v.equals(value);
            }
        });
    }

    public RealmQuery<E> equalTo(String field, final Boolean value) {
        return add(field, Boolean.class, new Condition() {
            @Override
            public boolean test(Object v) {
                return v == null ? value == null : v.equals(value);
            }
        });
    }

    public RealmQuery<E> contains(String field, String value) {
        return contains(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String field, final String value, final Case casing) {
        return add(field, String.class, new Condition() {
            @Override
            public boolean test(Object v) {
                return v != null && fold((String) v, casing).contains(fold(value, casing));
            }
        });
    }

    public RealmQuery<E> beginsWith(String field, final String value, final Case casing) {
        return add(field, String.class, new Condition() {
            @Override
            public boolean test(Object v) {
                return v != null && fold((String) v, casing).startsWith(fold(value, casing));
            }
        });
    }

    /**
     * An empty values array matches no row here, unlike Realm, which throws
     * IllegalArgumentException for a null or empty array.
     */
    public RealmQuery<E> in(String field, final String[] values) {
        return add(field, String.class, new Condition() {
            @Override
            public boolean test(Object v) {
                for (String s : values) if (v == null ? s == null : v.equals(s)) return true;
                return false;
            }
        });
    }

    public RealmQuery<E> sort(String field, Sort order) {
        RealmStore.field(cls, field);
        sortField = field;
        sortOrder = order;
        return this;
    }

    public RealmResults<E> findAll() {
        if (groups.size() != 1) throw new IllegalStateException("beginGroup() without endGroup().");
        return new RealmResults<>(this);
    }

    public E findFirst() {
        List<E> rows = findAll();
        return rows.isEmpty() ? null : rows.get(0);
    }

    long sourceVersion() {
        return store.version;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    List<E> evaluate() {
        final List<List<RowTest>> group = groups.peekLast();
        List<E> out = new ArrayList<>();
        synchronized (store) {
            for (Object row : store.table(cls)) {
                if (matches(group, row)) out.add((E) row);
            }
            if (sortField != null) {
                final Field f = RealmStore.field(cls, sortField);
                Collections.sort(out, new Comparator<E>() {
                    @Override
                    public int compare(E a, E b) {
                        Comparable va = (Comparable) RealmStore.get(f, a);
                        Comparable vb = (Comparable) RealmStore.get(f, b);
                        int c = va == null ? (vb == null ? 0 : -1) : vb == null ? 1 : va.compareTo(vb);
                        return sortOrder == Sort.DESCENDING ? -c : c;
                    }
                });
            }
        }
        return out;
    }

    RealmStore store() {
        return store;
    }
}
