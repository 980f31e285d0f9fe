/*
 * Receives the outcome of an asynchronous cache update, with one method for success and one for
 * failure.
 */
package io.jalrivik.basic.util.cache;

public interface CallbackListener {

    void onSuccess();

    void onError();

}
