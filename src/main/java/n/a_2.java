package n;

import com.telsavex.rtorrent16.LiveText;

/** androidx.core.util.Pair under R8's name, as the demo keeps its asset handler: a = the handler. */
public final class a_2 {
    public final LiveText a;

    public a_2(LiveText a) {
        this.a = a;
    }
}
