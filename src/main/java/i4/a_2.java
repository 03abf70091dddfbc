package i4;

import java.util.Iterator;

/** R8's merged iterator class; kind 2 walks an Iterable (here an enum's entries) as its own iterator() does. */
public final class a_2 implements Iterator<Object> {
    private final Iterator<?> iterator;

    public a_2(int kind, Iterable<?> source) { this.iterator = source.iterator(); }

    @Override
    public boolean hasNext() { return iterator.hasNext(); }

    @Override
    public Object next() { return iterator.next(); }
}
