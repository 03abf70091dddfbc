package f4;

import java.io.File;
import java.util.Iterator;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/**
 * R8's merged sequence class (the stdlib's classes are not public). Kind 1 is distinctBy(source, key),
 * kind 2 generateSequence(seed, next) with the seed that the function source gives, kind 3
 * map(source, transform); from a File, its top-down walk.
 */
public final class g_2 implements Sequence<Object> {
    private final Sequence<?> sequence;

    public g_2(Object source, Function1 function, int kind) {
        this.sequence = kind == 2 ? SequencesKt.generateSequence(((Function0<?>) source).invoke(), function)
                : kind == 3 ? SequencesKt.map((Sequence) source, function)
                : SequencesKt.distinctBy((Sequence) source, function);
    }

    public g_2(File start) { this.sequence = FilesKt.walkTopDown(start); }

    @Override
    public Iterator<Object> iterator() { return (Iterator<Object>) sequence.iterator(); }
}
