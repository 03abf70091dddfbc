package n4;

import java.util.Iterator;
import kotlin.text.StringsKt;

/** The stdlib's LinesIterator (private) under R8's name: the lines of a text, as lineSequence gives them. */
public final class c implements Iterator<String> {
    private final Iterator<String> lines;

    public c(CharSequence text) { this.lines = StringsKt.lineSequence(text).iterator(); }

    @Override
    public boolean hasNext() { return lines.hasNext(); }

    @Override
    public String next() { return lines.next(); }
}
