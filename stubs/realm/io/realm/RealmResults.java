/*
 * Stand-in for Realm's RealmResults (see Realm.java): a live list that runs its query again after
 * each write, with change listeners called on the looper of the thread that added them.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final RealmQuery<E> query;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    private Handler handler;
    private List<E> rows;
    private int version;

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
    }

    /**
     * Results of a closed Realm still run their query here, whereas Realm throws
     * IllegalStateException when results of a closed instance are read.
     */
    private List<E> rows() {
        if (rows == null || version != Realm.version) {
            version = Realm.version;
            rows = query.run();
        }
        return rows;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    public boolean isValid() {
        return !realm.closed;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (handler == null) {
            handler = new Handler(Looper.myLooper());
            realm.watched.add(this);
        }
        listeners.add(listener);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
    }

    void notifyListeners() {
        handler.post(() -> {
            for (RealmChangeListener<RealmResults<E>> listener : listeners) {
                listener.onChange(this);
            }
        });
    }

    public boolean deleteAllFromRealm() {
        List<E> deleted = rows();
        realm.writableRows(query.type).removeAll(deleted);
        return !deleted.isEmpty();
    }
}
