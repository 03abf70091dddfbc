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

/**
 * Kind 0 handles a new push token, kind 1 formats a not-added message, and any other kind maps
 * route steps to LineEntry rows for the stored function.
 */
public final class ActionFunction implements Function1 {
    public final Object arg;
    public final int kind;

    public ActionFunction(int i, Object obj) {
        this.kind = i;
        this.arg = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        kotlin.Unit unit = Unit.INSTANCE;
        Object obj2 = this.arg;
        switch (i) {
            case 0:
                Context context = (Context) obj2;
                String str = (String) obj;
                Intrinsics.checkNotNull(str);
                NasClient nasClient = NasClient.INSTANCE;
                // The language is applied before the token handler starts. Kind 3 registers the
                // token away from the caller.
                NasClient.applyLanguage(context);
                ThreadsKt.thread(true, false, null, null, -1, new ThemeOptionClickListener(context, str, 3));
                return unit;
            case 1:
                return ((Context) obj2).getString(R.string.not_added, ((NotAdded) obj).name, ((NotAdded) obj).error);
            default:
                Function1 function = (Function1) obj2;
                Iterable iterable = (List) obj;
                Intrinsics.checkNotNullParameter(iterable, "steps");
                // The list is presized to the step count, and the step order is kept.
                ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                for (Step step : (Iterable<Step>) iterable) {
                    arrayList.add(new LineEntry(((Route) step.candidate.item).host(), step.candidate.rank, step.total, step.outcome));
                }
                function.invoke(arrayList);
                return unit;
        }
    }
}
