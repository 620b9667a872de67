package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Play services Task: here only an already completed, successful task.
 * Completion listeners are posted to the main looper, as the real one calls them asynchronously.
 */
public final class Task<T> {

    private final T result;

    private Task(T result) {
        this.result = result;
    }

    /** A task that has already completed successfully with result. */
    public static <T> Task<T> forResult(T result) {
        return new Task<>(result);
    }

    public boolean isSuccessful() {
        return true;
    }

    public T getResult() {
        return result;
    }

    /** Calls listener on the main looper; the activity is not watched here. */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    /** Stand-in for OnCompleteListener. */
    public interface OnCompleteListener<T> {
        void onComplete(Task<T> task);
    }
}
