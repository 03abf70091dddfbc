package app.ixrilin;

import java.util.List;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * The appearance chosen in Settings, stored under "look"/"appearance" as its key. The order is
 * fixed: ThemedActivity maps ordinal 1 to light and 2 to dark.
 */
public enum ThemeMode {
    SYSTEM("system"),
    LIGHT("light"),
    DARK("dark");

    public static final EnumEntries<ThemeMode> ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final EnumEntries<ThemeMode> entries = ENTRIES;
    public static final List<ThemeMode> all = ENTRIES;
    /** Kotlin's companion instance, which callers only null-check. */
    public static final Companion Companion = new Companion();
    public static final Companion companion = Companion;

    public final String key;

    ThemeMode(String key) {
        this.key = key;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
