/*
 * A Log that holds the text given at construction and returns it from getMessage.
 */
package eu.ralvelin.rcp.infrastructure.service.logging;

public class InfoLog implements Log {

    private String message;

    public InfoLog(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return this.message;
    }
}
