package m4;

import java.util.List;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/** kotlin.sequences.SequencesKt under R8's name: y is toList. */
public final class d_2 {
    private d_2() {}

    public static List y(Sequence sequence) { return SequencesKt.toList(sequence); }
}
