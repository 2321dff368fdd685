/*
 * A Log whose getMessage always returns null.
 */
package eu.ralvelin.rcp.infrastructure.service.logging;

public class WarningLog implements Log {
    @Override
    public String getMessage() {
        return null;
    }
}
