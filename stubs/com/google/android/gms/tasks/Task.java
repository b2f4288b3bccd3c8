// Plain stand-in for Google Play services' Task: a task that is already complete with its result.
package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * A finished task; a success listener hears the result as soon as it is added.
 */
public class Task<TResult> {

    private final TResult mResult;

    public Task(TResult result) {
        mResult = result;
    }

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        // Called synchronously; the library posts it to the main thread.
        listener.onSuccess(mResult);
        return this;
    }
}
