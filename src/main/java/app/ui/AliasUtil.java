package app.ui;

/**
 * Near user ids: the canonical form of a name that holds a UUID in another spelling, by the rules of
 * {@link NameResolver} (a UUID, stored lowercase).
 */
public final class AliasUtil {
    private AliasUtil() {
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
