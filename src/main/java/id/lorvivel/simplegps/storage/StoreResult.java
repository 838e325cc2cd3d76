package id.lorvivel.simplegps.storage;

/**
 * Result holder for storage operations.
 * Provide i18n error keys for user-facing messages.
 */
public record StoreResult(boolean ok, String key, String displayName, String errorKey) {

    /**
     * Success carries the key and plain display name with a null errorKey; fail is the reverse.
     */
    public static StoreResult ok(GpsLocation loc) {
        return new StoreResult(true, loc.key(), loc.displayNamePlain(), null);
    }

    public static StoreResult fail(String errorKey) {
        return new StoreResult(false, null, null, errorKey);
    }
}
