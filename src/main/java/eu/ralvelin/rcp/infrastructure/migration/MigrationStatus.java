/*
 * Immutable result of a migration: how many workers and cards the source held and how many were
 * created.
 */
package eu.ralvelin.rcp.infrastructure.migration;

public class MigrationStatus {

    public final int workersFound;
    public final int cardsFound;
    public final int workersAdded;
    public final int cardsAdded;

    /**
     * Takes four ints in field order, so swapped arguments still compile.
     */
    public MigrationStatus(int workersFound, int cardsFound, int workersAdded, int cardsAdded) {
        this.workersFound = workersFound;
        this.cardsFound = cardsFound;
        this.workersAdded = workersAdded;
        this.cardsAdded = cardsAdded;
    }
}
