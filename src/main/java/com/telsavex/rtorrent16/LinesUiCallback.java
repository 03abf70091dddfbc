/*
 * Receives a list of text lines and passes it, together with requestId, to a CallbackRunnable of
 * kind 1 run on the panel's UI thread, returning Unit as a Kotlin function must.
 */
package com.telsavex.rtorrent16;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LinesUiCallback implements Function1 {
    public final PanelActivity activity;
    public final int requestId;

    public LinesUiCallback(PanelActivity activity, int requestId) {
        this.activity = activity;
        this.requestId = requestId;
    }

    @Override
    public final Object invoke(Object linesObj) {
        // An argument that is not a List fails on this cast, and a null one fails the check below.
        List<String> lines = (List<String>) linesObj;
        Intrinsics.checkNotNullParameter(lines, "lines");
        PanelActivity panel = activity;
        panel.runOnUiThread(new CallbackRunnable(requestId, panel, lines, 1));
        return Unit.INSTANCE;
    }
}
