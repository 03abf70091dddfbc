package f4;

import java.util.Iterator;
import kotlin.sequences.Sequence;

/** The iterator of a sequence (here a FileTreeWalk's, which is private) under R8's name. */
public final class e_2 implements Iterator<Object> {
    private final Iterator<?> iterator;

    public e_2(Sequence<?> sequence) { this.iterator = sequence.iterator(); }

    @Override
    public boolean hasNext() { return iterator.hasNext(); }

    @Override
    public Object next() { return iterator.next(); }
}
