/*
 * Stand-in for Realm's Java database (io.realm), whose native library is built for Android only
 * and cannot run on a desktop JVM: a small in-memory store shared by every instance, with only the
 * members this project calls. Each RealmObject in a copied graph becomes a row of its class. A
 * write transaction works on a copy of the store that its commit publishes and a failure drops.
 * Async callbacks and change listeners run on the looper of the thread that set them.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    private static volatile Map<Class<?>, List<Object>> store = new HashMap<>();
    /** Bumped on every write, so that results know when to query again. */
    static volatile int version;
    private static final ReentrantLock WRITE = new ReentrantLock();
    private static final List<Realm> OPEN = new CopyOnWriteArrayList<>();
    private static Context context;

    final List<RealmResults<?>> watched = new CopyOnWriteArrayList<>();
    private Map<Class<?>, List<Object>> transaction;
    boolean closed;

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    public static void init(Context context) {
        Realm.context = context.getApplicationContext();
    }

    public static Realm getDefaultInstance() {
        if (context == null) {
            throw new IllegalStateException("Call Realm.init(Context) first");
        }
        // Each call makes a new instance here, whereas Realm returns the instance already open on
        // the calling thread and counts references, so that only the matching number of close()
        // calls closes it.
        Realm realm = new Realm();
        OPEN.add(realm);
        return realm;
    }

    public void close() {
        closed = true;
        watched.clear();
        OPEN.remove(this);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
        return new RealmQuery<>(this, type);
    }

    List<Object> rows(Class<?> type) {
        return (transaction != null ? transaction : store).getOrDefault(type, Collections.emptyList());
    }

    List<Object> writableRows(Class<?> type) {
        return writable().computeIfAbsent(type, key -> new ArrayList<>());
    }

    private Map<Class<?>, List<Object>> writable() {
        if (transaction == null) {
            throw new IllegalStateException("Not in a write transaction");
        }
        version++;
        return transaction;
    }

    public void beginTransaction() {
        // A second call on a thread already in a write transaction is not refused here: the lock
        // is reentrant and a fresh copy replaces the open one. Realm throws IllegalStateException
        // in that case.
        WRITE.lock();
        transaction = new HashMap<>();
        // Only the lists are copied, not the rows, so a setter called on a stored row changes it
        // at once, inside or outside a transaction, and cancelTransaction does not undo it. Realm
        // throws when a managed object is changed outside a write transaction and rolls such
        // changes back on cancel.
        store.forEach((type, rows) -> transaction.put(type, new ArrayList<>(rows)));
    }

    public void commitTransaction() {
        Set<Object> kept = Collections.newSetFromMap(new IdentityHashMap<>());
        transaction.values().forEach(kept::addAll);
        for (List<Object> rows : store.values()) {
            for (Object row : rows) {
                ((RealmObject) row).deleted |= !kept.contains(row);
            }
        }
        store = transaction;
        transaction = null;
        version++;
        WRITE.unlock();
        for (Realm realm : OPEN) {
            for (RealmResults<?> results : realm.watched) {
                results.notifyListeners();
            }
        }
    }

    public void cancelTransaction() {
        transaction = null;
        version++;
        WRITE.unlock();
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess,
                                        Transaction.OnError onError) {
        Handler caller = new Handler(Looper.myLooper());
        new Thread(() -> {
            Realm realm = getDefaultInstance();
            realm.beginTransaction();
            try {
                transaction.execute(realm);
                realm.commitTransaction();
                caller.post(onSuccess::onSuccess);
            } catch (Throwable e) {
                realm.cancelTransaction();
                caller.post(() -> onError.onError(e));
            } finally {
                realm.close();
            }
        }).start();
    }

    public void deleteAll() {
        writable().clear();
    }

    public void delete(Class<? extends RealmObject> type) {
        writable().remove(type);
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        return copy(object, true, false);
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return copy(object, true, true);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copy(object, false, false));
        }
        return copies;
    }

    /** Copies an object graph; with addRows each RealmObject in it becomes a row of its class. */
    @SuppressWarnings("unchecked")
    private <E> E copy(E object, boolean addRows, boolean update) {
        try {
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            Field key = null;
            for (Field field : fields(object.getClass())) {
                Object value = field.get(object);
                if (value instanceof RealmObject) {
                    value = copy(value, addRows, update);
                } else if (value instanceof RealmList) {
                    RealmList<Object> list = new RealmList<>();
                    for (Object item : (RealmList<?>) value) {
                        list.add(item instanceof RealmObject ? copy(item, addRows, update) : item);
                    }
                    value = list;
                }
                field.set(copy, value);
                key = field.isAnnotationPresent(PrimaryKey.class) ? field : key;
            }
            if (addRows) {
                List<Object> rows = writableRows(object.getClass());
                for (int i = 0; key != null && i < rows.size(); i++) {
                    if (Objects.equals(key.get(rows.get(i)), key.get(copy))) {
                        if (!update) {
                            throw new IllegalArgumentException("Primary key exists: " + key.get(copy));
                        }
                        rows.remove(i);
                    }
                }
                rows.add(copy);
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Object get(Object object, String name) {
        try {
            for (Field field : fields(object.getClass())) {
                if (field.getName().equals(name)) {
                    return field.get(object);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("No field " + name + " in " + object.getClass());
    }
}
