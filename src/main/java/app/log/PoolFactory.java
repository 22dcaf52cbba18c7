package app.log;

/**
 * The shared factory that ErrorLogger names its log after.
 */
public final class PoolFactory {
    /**
     * Shared instance; ErrorLogger's entries appear under the tag "unknown:PoolFactory".
     */
    public static final PoolFactory INSTANCE = new PoolFactory();
}
