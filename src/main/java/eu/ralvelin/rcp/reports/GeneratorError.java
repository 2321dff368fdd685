package eu.ralvelin.rcp.reports;

/** Kody błędów dla generatorów. */
public enum GeneratorError {
    /** Funkcjonalność niezaimplementowana. */
    NOT_IMPLEMENTED,

    /** Problem z plikiem */
    FILE_EXCEPTION,

    /** Problem z dokumentem */
    DOCUMENT_EXCEPTION
}
