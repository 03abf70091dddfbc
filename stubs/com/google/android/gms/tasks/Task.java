package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Stand-in for Google Play services' Task: only completed, successful tasks (what the Firebase
 * stand-in hands out). Success listeners run on the main looper unless an executor is given.
 */
public class Task<TResult> {
    private final TResult result;

    Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(new Handler(Looper.getMainLooper())::post, listener);
    }

    public Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener) {
        executor.execute(() -> listener.onSuccess(result));
        return this;
    }
}
