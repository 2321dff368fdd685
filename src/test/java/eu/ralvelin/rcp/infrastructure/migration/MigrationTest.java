/*
 * Runs both migrations on small inputs built in a temporary folder and checks the counts they
 * report and the workers and cards they leave. A random surname per test instance ties the workers
 * found by full name to the test that created them.
 */
package eu.ralvelin.rcp.infrastructure.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import eu.ralvelin.rcp.SpringTest;
import eu.ralvelin.rcp.workers.WorkerFacade;
import eu.ralvelin.rcp.workers.dto.CardDto;
import eu.ralvelin.rcp.workers.dto.WorkerDto;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;

class MigrationTest extends SpringTest {

    @Autowired
    private MigrationV1 migrationV1;

    @Autowired
    private MigrationV2 migrationV2;

    @Autowired
    private WorkerFacade workerFacade;

    @TempDir
    Path folder;

    private final String name = UUID.randomUUID().toString().substring(0, 8);

    /**
     * Finds this test's worker by first name and the random surname, and returns the token of one
     * of its cards, or an empty string when it has none.
     */
    private String tokenOf(String firstName) {
        WorkerDto worker = workerFacade.getWorkers().stream()
                .filter(w -> w.getFullName().equals(firstName + " " + name)).findFirst().get();
        return worker.getCards().stream().map(CardDto::getToken).findFirst().orElse("");
    }

    @Test
    void v1UsersFileBecomesWorkersWithTheirCards() throws Exception {
        Path users = folder.resolve("users.txt");
        Files.write(users, ("ab12cd34ef;Jan;" + name + "$\n"
                + "0011223344;Ewa;" + name + "\n"
                + "5566778899;Jan;" + name + "\n").getBytes());

        MigrationStatus status = migrationV1.migrate(users.toFile());

        assertEquals(3, status.workersFound);
        assertEquals(3, status.cardsFound);
        // Three lines give only two workers: the trailing $ on the first surname is dropped, so
        // both Jan lines are one worker. The lower-case token is stored upper-cased.
        assertEquals(2, status.workersAdded);
        assertEquals("AB12CD34EF", tokenOf("Jan"));
        assertEquals("0011223344", tokenOf("Ewa"));
    }

    @Test
    void v2DatabaseBecomesWorkersWithTheirCards() throws Exception {
        Path database = folder.resolve("Database.db");
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + database);
             Statement statement = connection.createStatement()) {
            statement.executeUpdate("create table workers (id integer, name text, surname text)");
            statement.executeUpdate("create table tokens (rfid text, worker_id integer)");
            statement.executeUpdate("insert into workers values (1, 'Ola', '" + name + "'), (2, 'Ola', '" + name + "')");
            // Tokens are stored as decimal text. Token '0' is expected not to count as a card, and
            // the last token belongs to worker 3, which does not exist.
            statement.executeUpdate("insert into tokens values ('" + 0x0504030201L + "', 1), ('0', 1), "
                    + "('" + 0x0A0B0C0D0EL + "', 3)");
        }

        MigrationStatus status = migrationV2.migrate(database.toFile());

        assertEquals(2, status.workersFound);
        assertEquals(2, status.cardsFound);
        assertEquals(1, status.workersAdded);
        // 0x0504030201 becomes 0102030405, its five low bytes written as hex from the least
        // significant up; 0x0A0B0C0D0E likewise becomes 0E0D0C0B0A, a card with no worker.
        assertEquals("0102030405", tokenOf("Ola"));
        assertEquals(null, workerFacade.getCard("0E0D0C0B0A").get().getWorkerId());
    }
}
