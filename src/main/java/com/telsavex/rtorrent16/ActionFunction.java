/*
 * Kotlin-style lambda whose behaviour is chosen by kind, with arg holding the value each branch
 * needs. Kind 0 applies the app language to a Context and then registers a push token on a new
 * thread. Kind 1 formats a not-added message. Any other kind turns a list of probe steps into
 * LineEntry rows and hands them to a callback.
 */
package com.telsavex.rtorrent16;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.ixrilin.NotAdded;
import app.ixrilin.Route;
import app.ixrilin.Step;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.concurrent.ThreadsKt;

public final class ActionFunction implements Function1 {
    public final Object arg;
    public final int kind;

    public ActionFunction(int kind, Object arg) {
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final Object invoke(Object value) {
        Unit unit = Unit.INSTANCE;
        Object arg = this.arg;
        switch (this.kind) {
            case 0:
                Context context = (Context) arg;
                String token = (String) value;
                Intrinsics.checkNotNull(token);
                NasClient.applyLanguage(context);
                // ThreadsKt.thread with start true and daemon false runs ThemeOptionClickListener
                // kind 3 away from the calling thread, so its hashing and registration work do not
                // block the caller.
                ThreadsKt.thread(true, false, null, null, -1, new ThemeOptionClickListener(context, token, 3));
                return unit;
            case 1:
                // The item's name and error are the two format arguments of the not_added string.
                return ((Context) arg).getString(R.string.not_added, ((NotAdded) value).name, ((NotAdded) value).error);
            default:
                Function1 onRows = (Function1) arg;
                Iterable steps = (List) value;
                Intrinsics.checkNotNullParameter(steps, "steps");
                // collectionSizeOrDefault presizes the list to the size of steps when it is a
                // Collection, or to 10 otherwise. One row is built per step, in iteration order,
                // and the candidate's rank becomes the row index.
                ArrayList rows = new ArrayList(CollectionsKt.collectionSizeOrDefault(steps, 10));
                for (Step step : (Iterable<Step>) steps) {
                    rows.add(new LineEntry(((Route) step.candidate.item).host(), step.candidate.rank, step.total, step.outcome));
                }
                onRows.invoke(rows);
                return unit;
        }
    }
}
