package com.telsavex.rtorrent16;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

import app.ixrilin.Room;
import kotlin.jvm.internal.Intrinsics;

public final class PanelInsetsListener implements View.OnApplyWindowInsetsListener {
    public final PanelActivity panel;

    public PanelInsetsListener(PanelActivity panel) {
        this.panel = panel;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        Intrinsics.checkNotNullParameter(v, "v");
        Intrinsics.checkNotNullParameter(insets, "insets");
        // Display cutouts are included with the system bars, so the padding also keeps content
        // clear of a notch.
        Insets systemBars = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
        Intrinsics.checkNotNullExpressionValue(systemBars, "getInsets(...)");
        Insets keyboard = insets.getInsets(WindowInsets.Type.ime());
        Intrinsics.checkNotNullExpressionValue(keyboard, "getInsets(...)");
        PanelActivity p = panel;
        // bottom paddings of the page and the cover, and the inset handed to the panel:
        // an open keyboard pads the page; otherwise the bar's inset goes to the page,
        // or to the cover when the panel is drawn under the bar.
        Room bottoms = keyboard.bottom > 0 ? new Room(keyboard.bottom, 0, 0) : p.darkMode
                ? new Room(0, systemBars.bottom, systemBars.bottom)
                : new Room(systemBars.bottom, 0, 0);
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, bottoms.page);
        
        ConnectionPanel cover = p.cover;
        if (cover == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cover");
            throw null;
        }
        cover.root.setPadding(0, 0, 0, bottoms.cover);
        // The inset is kept in dp. For example, 63 px at density 2.625 gives 24 dp.
        p.bottomInset = bottoms.inset / p.getResources().getDisplayMetrics().density;
        p.applyInset();

        // Returning CONSUMED keeps child views from applying the same insets a second time.
        return WindowInsets.CONSUMED;
    }
}
