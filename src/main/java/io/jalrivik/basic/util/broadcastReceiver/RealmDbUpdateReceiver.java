/*
 * Maps three local broadcast actions to one listener: UPDATE to updateProgress, COMPLETE to
 * updateComplete and FAILED to updateFailed. Broadcasts that arrive while no listener is set are
 * dropped, not queued.
 */
package io.jalrivik.basic.util.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the cache update broadcasts of BusinessCacheHelper to the current listener.
 */
public class RealmDbUpdateReceiver extends BroadcastReceiver {

    public static final String UPDATE = "io.jalrivik.realm.db.update";
    public static final String COMPLETE = "io.jalrivik.realm.db.complete";
    public static final String FAILED = "io.jalrivik.realm.db.failed";

    public interface RealmDbUpdateListener {
        void updateProgress();

        void updateComplete();

        void updateFailed();
    }

    private RealmDbUpdateListener listener;

    public void setListener(RealmDbUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null) {
            return;
        }
        // Any action other than these three matches no case and is ignored.
        switch (intent.getAction()) {
            case UPDATE:
                listener.updateProgress();
                break;
            case COMPLETE:
                listener.updateComplete();
                break;
            case FAILED:
                listener.updateFailed();
                break;
        }
    }
}
