/*
 * A Log whose getMessage always returns null.
 */
package eu.ralvelin.rcp.infrastructure.service.logging;

public class StatLog implements Log {
    @Override
    public String getMessage() {
        return null;
    }
}
