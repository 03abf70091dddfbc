package text;

import java.util.AbstractList;
import java.util.List;

/** The group-values list of a kotlin.text.MatchResult under a made-up name (the stdlib's class is private). */
public final class Groups extends AbstractList<String> {
    private final List<String> values;

    public Groups(List<String> values) { this.values = values; }

    @Override
    public String get(int index) { return values.get(index); }

    @Override
    public int size() { return values.size(); }
}
