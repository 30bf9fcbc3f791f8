package app.ui;

/**
 * Near user ids under the name several callers use: the same rules as {@link NameResolver} (a UUID,
 * stored lowercase). normalize/normalizeId/canonicalId give the canonical form of the first UUID
 * found in the text, or null; isValid is NameResolver.isValidId.
 */
public final class AliasUtil {
    public static final kotlin.text.Regex ID_PATTERN = NameResolver.ID_PATTERN;

    private AliasUtil() {
    }

    public static String normalizeId(String raw) {
        return NameResolver.extractUuid(raw);
    }

    public static String normalize(String raw) {
        return NameResolver.extractUuid(raw);
    }

    public static String canonicalId(String id) {
        return NameResolver.extractUuid(id);
    }

    public static boolean isValid(String raw) {
        return NameResolver.isValidId(raw);
    }

    /** The canonical id for a name that holds a UUID in another spelling; null when there is none. */
    public static String aliasOf(String name) {
        String canonical = NameResolver.extractUuid(name);
        if (canonical == null || canonical.equals(name)) {
            return null;
        }
        return canonical;
    }
}
