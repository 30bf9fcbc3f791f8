package app.ui;

import java.util.Locale;

import kotlin.text.MatchResult;
import kotlin.text.Regex;

/**
 * Near user ids: a UUID, stored lowercase. normalize/normalizeId/canonicalId all give the canonical
 * form of the first UUID found in the text (surrounding spaces and case do not matter), or null.
 */
public final class AliasUtil {
    public static final Regex ID_PATTERN = new Regex("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");

    private AliasUtil() {
    }

    public static String normalizeId(String raw) {
        if (raw == null) {
            return null;
        }
        MatchResult match = ID_PATTERN.find(raw.trim(), 0);
        return match == null ? null : match.getValue().toLowerCase(Locale.ROOT);
    }

    public static String normalize(String raw) {
        return normalizeId(raw);
    }

    public static String canonicalId(String id) {
        return normalizeId(id);
    }

    /** True when the whole text (trimmed) is one UUID. */
    public static boolean isValid(String raw) {
        return raw != null && ID_PATTERN.matches(raw.trim());
    }

    /** The canonical id for a name that holds a UUID in another spelling; null when there is none. */
    public static String aliasOf(String name) {
        String canonical = normalizeId(name);
        if (canonical == null || canonical.equals(name)) {
            return null;
        }
        return canonical;
    }
}
