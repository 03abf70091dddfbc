package m4;

import java.util.Iterator;
import kotlin.sequences.Sequence;

/** A sequence wrapper under R8's name (which library class it was is not recoverable): the sequence it wraps. */
public final class i_2 implements Sequence<Object> {
    private final Sequence<?> sequence;

    public i_2(Sequence<?> sequence) { this.sequence = sequence; }

    @Override
    public Iterator<Object> iterator() { return (Iterator<Object>) sequence.iterator(); }
}
