package com.telsavex.rtorrent16;

/**
 * One page of the welcome guide: its picture (the launcher icon shown plain, or a glyph tinted on a
 * band square), title, body and note.
 */
public final class WelcomePage {
    public final boolean plainImage;
    public final int iconRes;
    public final int titleRes;
    public final int bodyRes;
    public final int noteRes;

    public WelcomePage(boolean plainImage, int iconRes, int titleRes, int bodyRes, int noteRes) {
        this.plainImage = plainImage;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.bodyRes = bodyRes;
        this.noteRes = noteRes;
    }
}
