/*
 * Stand-in for Realm's RealmQuery (see Realm.java): filters, sorts and de-duplicates the rows of
 * one class. A field path such as "category.categoryId" follows objects and lists, and a row
 * matches when any value at the end of the path does.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    final Class<E> type;
    private final List<Predicate<Object>> filters = new ArrayList<>();
    private final List<String> distinctFields = new ArrayList<>();
    private String sortField;

    RealmQuery(Realm realm, Class<E> type) {
        this.realm = realm;
        this.type = type;
    }

    public RealmQuery<E> equalTo(String path, Object value) {
        return filter(path, found -> Objects.equals(found, value));
    }

    public RealmQuery<E> contains(String path, String text, Case casing) {
        return filter(path, found -> found != null && (casing == Case.INSENSITIVE
                ? found.toString().toLowerCase().contains(text.toLowerCase())
                : found.toString().contains(text)));
    }

    public RealmQuery<E> in(String path, Object[] values) {
        return filter(path, Arrays.asList(values)::contains);
    }

    public RealmQuery<E> distinct(String path) {
        distinctFields.add(path);
        return this;
    }

    public RealmQuery<E> sort(String path) {
        sortField = path;
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, this);
    }

    public E findFirst() {
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public Number max(String path) {
        Number max = null;
        for (E row : run()) {
            for (Object value : values(row, path)) {
                if (value != null && (max == null || ((Number) value).doubleValue() > max.doubleValue())) {
                    max = (Number) value;
                }
            }
        }
        return max;
    }

    /**
     * An unknown field name fails here only when the query runs, in Realm.get with
     * IllegalArgumentException, whereas Realm rejects it when the condition is added.
     */
    private RealmQuery<E> filter(String path, Predicate<Object> test) {
        filters.add(row -> values(row, path).stream().anyMatch(test));
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    List<E> run() {
        List<E> rows = new ArrayList<>();
        for (Object row : realm.rows(type)) {
            if (filters.stream().allMatch(filter -> filter.test(row))) {
                rows.add(type.cast(row));
            }
        }
        for (String path : distinctFields) {
            Set<Object> seen = new HashSet<>();
            rows.removeIf(row -> !seen.add(values(row, path)));
        }
        if (sortField != null) {
            rows.sort(Comparator.comparing(row -> (Comparable) values(row, sortField).get(0),
                    Comparator.nullsFirst(Comparator.naturalOrder())));
        }
        return rows;
    }

    private static List<Object> values(Object row, String path) {
        List<Object> found = Collections.singletonList(row);
        for (String name : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object object : found) {
                Object value = object == null ? null : Realm.get(object, name);
                if (value instanceof RealmList) {
                    next.addAll((RealmList<?>) value);
                } else if (object != null) {
                    next.add(value);
                }
            }
            found = next;
        }
        return found;
    }
}
