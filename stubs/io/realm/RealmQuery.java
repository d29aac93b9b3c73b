// Stand-in for Realm's runtime: a query over the objects of one model class (or of a list), by Java
// field name (a dotted name follows links and lists). Conditions are ANDed unless or() is called;
// beginGroup()/endGroup() nest them and not() negates the next one. Results are live.
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.regex.Pattern;

public class RealmQuery<E> {
    private interface Condition {
        boolean test(Object value);
    }

    private interface RowTest {
        boolean test(Object row);
    }

    private final RealmStore store;
    private final Class<E> cls;
    private final List<Object> base;
    private final Deque<List<List<RowTest>>> groups = new ArrayDeque<>();
    private boolean negateNext;
    private String[] sortFields;
    private Sort[] sortOrders;
    private long limit = -1;

    RealmQuery(RealmStore store, Class<E> cls, List<Object> base) {
        this.store = store;
        this.cls = cls;
        this.base = base;
        groups.push(newGroup());
    }

    private static List<List<RowTest>> newGroup() {
        List<List<RowTest>> g = new ArrayList<>();
        g.add(new ArrayList<RowTest>());
        return g;
    }

    // ---- grouping -----------------------------------------------------------------------------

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

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    private void addRowTest(final RowTest t) {
        RowTest test = t;
        if (negateNext) {
            negateNext = false;
            test = new RowTest() {
                @Override
                public boolean test(Object row) {
                    return !t.test(row);
                }
            };
        }
        List<List<RowTest>> g = groups.peek();
        g.get(g.size() - 1).add(test);
    }

    private static boolean matches(List<List<RowTest>> group, Object row) {
        for (List<RowTest> branch : group) {
            boolean all = true;
            for (RowTest t : branch) {
                if (!t.test(row)) {
                    all = false;
                    break;
                }
            }
            if (all) return true;
        }
        return false;
    }

    /** A condition on a field: true when any value found along the field path meets it. */
    private RealmQuery<E> add(final String path, Class<?> kind, final Condition c) {
        checkType(path, kind);
        addRowTest(new RowTest() {
            @Override
            public boolean test(Object row) {
                for (Object v : values(row, path)) if (c.test(v)) return true;
                return false;
            }
        });
        return this;
    }

    private void checkType(String path, Class<?> kind) {
        if (cls == null) return;
        Class<?> c = cls;
        Class<?> t = null;
        for (String name : path.split("\\.")) {
            if (c == null) throw new IllegalArgumentException("Invalid query: '" + path + "' does not follow a link.");
            Field f = RealmStore.field(c, name);
            t = f.getType();
            if (List.class.isAssignableFrom(t)) {
                Type g = f.getGenericType();
                t = g instanceof ParameterizedType && ((ParameterizedType) g).getActualTypeArguments()[0] instanceof Class
                        ? (Class<?>) ((ParameterizedType) g).getActualTypeArguments()[0] : Object.class;
            }
            c = RealmModel.class.isAssignableFrom(t) ? t : null;
        }
        if (kind != null && t != null && kindOf(t) != kind) {
            throw new IllegalArgumentException("Field '" + path + "': type mismatch. Was " + kind.getSimpleName()
                    + ", expected " + t.getSimpleName() + ".");
        }
    }

    private static Class<?> kindOf(Class<?> t) {
        if (t == boolean.class || t == Boolean.class) return Boolean.class;
        if (t.isPrimitive() || Number.class.isAssignableFrom(t)) return Number.class;
        if (t == String.class) return String.class;
        if (t == Date.class) return Date.class;
        return t;
    }

    private static List<Object> values(Object row, String path) {
        List<Object> current = new ArrayList<>();
        current.add(row);
        String[] names = path.split("\\.");
        for (int i = 0; i < names.length; i++) {
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                if (o == null) continue;
                Object v = RealmStore.get(RealmStore.field(o.getClass(), names[i]), o);
                if (v instanceof List && i < names.length - 1) next.addAll((List<?>) v);
                else next.add(v);
            }
            current = next;
        }
        return current;
    }

    // ---- string conditions --------------------------------------------------------------------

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

    public RealmQuery<E> equalTo(String field, String value) {
        return equalTo(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String field, final String value, final Case casing) {
        return add(field, String.class, new Condition() {
            @Override
            public boolean test(Object v) {
                if (v == null || value == null) return v == value;
                return fold((String) v, casing).equals(fold(value, casing));
            }
        });
    }

    public RealmQuery<E> notEqualTo(String field, String value) {
        return notEqualTo(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String field, String value, Case casing) {
        negateNext = !negateNext;
        return equalTo(field, value, casing);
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

    public RealmQuery<E> beginsWith(String field, String value) {
        return beginsWith(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> beginsWith(String field, final String value, final Case casing) {
        return add(field, String.class, new Condition() {
            @Override
            public boolean test(Object v) {
                return v != null && fold((String) v, casing).startsWith(fold(value, casing));
            }
        });
    }

    public RealmQuery<E> endsWith(String field, String value) {
        return endsWith(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> endsWith(String field, final String value, final Case casing) {
        return add(field, String.class, new Condition() {
            @Override
            public boolean test(Object v) {
                return v != null && fold((String) v, casing).endsWith(fold(value, casing));
            }
        });
    }

    /** '*' matches any text and '?' one character. */
    public RealmQuery<E> like(String field, String value) {
        return like(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> like(String field, String value, final Case casing) {
        StringBuilder re = new StringBuilder();
        for (char ch : fold(value, casing).toCharArray()) {
            if (ch == '*') re.append(".*");
            else if (ch == '?') re.append('.');
            else re.append(Pattern.quote(String.valueOf(ch)));
        }
        final Pattern p = Pattern.compile(re.toString(), Pattern.DOTALL);
        return add(field, String.class, new Condition() {
            @Override
            public boolean test(Object v) {
                return v != null && p.matcher(fold((String) v, casing)).matches();
            }
        });
    }

    public RealmQuery<E> in(String field, String[] values) {
        return in(field, values, Case.SENSITIVE);
    }

    public RealmQuery<E> in(String field, final String[] values, final Case casing) {
        return add(field, String.class, new Condition() {
            @Override
            public boolean test(Object v) {
                for (String s : values) {
                    if (v == null ? s == null : s != null && fold((String) v, casing).equals(fold(s, casing))) return true;
                }
                return false;
            }
        });
    }

    // ---- other value conditions ---------------------------------------------------------------

    private static int compare(Object a, Object b) {
        if (a instanceof Date) return ((Date) a).compareTo((Date) b);
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof String) return ((String) a).compareTo((String) b);
        if (a instanceof Float || a instanceof Double || b instanceof Float || b instanceof Double) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
    }

    private RealmQuery<E> compareTo(String field, final Object value, final int low, final int high) {
        return add(field, value == null ? null : kindOf(value.getClass()), new Condition() {
            @Override
            public boolean test(Object v) {
                if (v == null || value == null) return v == value && low <= 0 && high >= 0;
                int c = Integer.signum(compare(v, value));
                return c >= low && c <= high;
            }
        });
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return compareTo(field, value, 0, 0);
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return compareTo(field, value, 0, 0);
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return compareTo(field, value, 0, 0);
    }

    public RealmQuery<E> equalTo(String field, Double value) {
        return compareTo(field, value, 0, 0);
    }

    public RealmQuery<E> equalTo(String field, Float value) {
        return compareTo(field, value, 0, 0);
    }

    public RealmQuery<E> equalTo(String field, Date value) {
        return compareTo(field, value, 0, 0);
    }

    public RealmQuery<E> notEqualTo(String field, Boolean value) {
        negateNext = !negateNext;
        return equalTo(field, value);
    }

    public RealmQuery<E> notEqualTo(String field, Integer value) {
        negateNext = !negateNext;
        return equalTo(field, value);
    }

    public RealmQuery<E> notEqualTo(String field, Long value) {
        negateNext = !negateNext;
        return equalTo(field, value);
    }

    public RealmQuery<E> in(String field, Integer[] values) {
        beginGroup();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) or();
            equalTo(field, values[i]);
        }
        if (values.length == 0) add(field, null, new Condition() {
            @Override
            public boolean test(Object v) {
                return false;
            }
        });
        return endGroup();
    }

    public RealmQuery<E> greaterThan(String field, long value) {
        return compareTo(field, value, 1, 1);
    }

    public RealmQuery<E> greaterThan(String field, double value) {
        return compareTo(field, value, 1, 1);
    }

    public RealmQuery<E> greaterThan(String field, Date value) {
        return compareTo(field, value, 1, 1);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, long value) {
        return compareTo(field, value, 0, 1);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, Date value) {
        return compareTo(field, value, 0, 1);
    }

    public RealmQuery<E> lessThan(String field, long value) {
        return compareTo(field, value, -1, -1);
    }

    public RealmQuery<E> lessThan(String field, double value) {
        return compareTo(field, value, -1, -1);
    }

    public RealmQuery<E> lessThan(String field, Date value) {
        return compareTo(field, value, -1, -1);
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, long value) {
        return compareTo(field, value, -1, 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, Date value) {
        return compareTo(field, value, -1, 0);
    }

    public RealmQuery<E> between(String field, long from, long to) {
        compareTo(field, from, 0, 1);
        return compareTo(field, to, -1, 0);
    }

    public RealmQuery<E> isNull(String field) {
        return add(field, null, new Condition() {
            @Override
            public boolean test(Object v) {
                return v == null;
            }
        });
    }

    public RealmQuery<E> isNotNull(String field) {
        negateNext = !negateNext;
        return isNull(field);
    }

    /** An empty string or list (or null). */
    public RealmQuery<E> isEmpty(String field) {
        return add(field, null, new Condition() {
            @Override
            public boolean test(Object v) {
                return v == null || (v instanceof String && ((String) v).isEmpty())
                        || (v instanceof List && ((List<?>) v).isEmpty());
            }
        });
    }

    public RealmQuery<E> isNotEmpty(String field) {
        negateNext = !negateNext;
        return isEmpty(field);
    }

    // ---- order and results --------------------------------------------------------------------

    public RealmQuery<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String field, Sort order) {
        return sort(new String[]{field}, new Sort[]{order});
    }

    public RealmQuery<E> sort(String field1, Sort order1, String field2, Sort order2) {
        return sort(new String[]{field1, field2}, new Sort[]{order1, order2});
    }

    public RealmQuery<E> sort(String[] fields, Sort[] orders) {
        if (fields.length != orders.length) throw new IllegalArgumentException("Number of fields and sort orders do not match.");
        for (String f : fields) checkType(f, null);
        sortFields = fields;
        sortOrders = orders;
        return this;
    }

    public RealmQuery<E> limit(long count) {
        if (count < 1) throw new IllegalArgumentException("Only positive numbers above 0 are allowed.");
        limit = count;
        return this;
    }

    public RealmResults<E> findAll() {
        if (groups.size() != 1) throw new IllegalStateException("beginGroup() without endGroup().");
        return new RealmResults<>(this);
    }

    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    public E findFirst() {
        List<E> rows = findAll();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        return findAll().size();
    }

    public boolean isValid() {
        return true;
    }

    long sourceVersion() {
        return store == null ? 0 : store.version;
    }

    @SuppressWarnings("unchecked")
    List<E> evaluate() {
        List<Object> source = base != null ? base : store.snapshot(cls);
        final List<List<RowTest>> group = groups.peekLast();
        List<E> out = new ArrayList<>();
        Object lock = store != null ? store : this;
        synchronized (lock) {
            for (Object row : source) {
                if (row instanceof RealmObject && ((RealmObject) row).deleted) continue;
                if (matches(group, row)) out.add((E) row);
            }
            if (sortFields != null) {
                Collections.sort(out, new Comparator<E>() {
                    @Override
                    public int compare(E a, E b) {
                        for (int i = 0; i < sortFields.length; i++) {
                            Object va = values(a, sortFields[i]).get(0);
                            Object vb = values(b, sortFields[i]).get(0);
                            int c = va == null ? (vb == null ? 0 : -1) : vb == null ? 1 : RealmQuery.compare(va, vb);
                            if (c != 0) return sortOrders[i] == Sort.DESCENDING ? -c : c;
                        }
                        return 0;
                    }
                });
            }
        }
        if (limit > 0 && out.size() > limit) out = new ArrayList<>(out.subList(0, (int) limit));
        return out;
    }

    RealmStore store() {
        return store;
    }

    Class<E> modelClass() {
        return cls;
    }
}
