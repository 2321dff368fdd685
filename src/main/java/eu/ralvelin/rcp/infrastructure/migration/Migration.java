/*
 * Imports workers and cards from a source file and reports the counts.
 */
package eu.ralvelin.rcp.infrastructure.migration;

import java.io.File;

public interface Migration {
    MigrationStatus migrate(File location);
}
