package io.jalrivik.basic.util.cache;

/**
 * The state of the last cache update, saved by ContextHelper.saveRealmDbUpdateStatus.
 */
public enum RealmDbUpdateStatus {
    PENDING, SUCCESS, FAILED
}
