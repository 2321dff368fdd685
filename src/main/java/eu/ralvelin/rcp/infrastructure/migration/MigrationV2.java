/*
 * Imports workers and cards from an SQLite database file over JDBC. Every row of the workers table
 * is read first, and each creates a worker, with the result stored under the row's id. Then each
 * tokens row has its numeric rfid turned into a ten-character hex card number, and the card is
 * found or created. The card is assigned to the row's worker when that worker's creation
 * succeeded. Workers must be read before tokens, because the assignment looks them up in the map.
 * SQL failures become MigrationException, and the connection is closed in finally.
 */
package eu.ralvelin.rcp.infrastructure.migration;

import eu.ralvelin.rcp.workers.WorkerError;
import eu.ralvelin.rcp.workers.WorkerFacade;

import io.vavr.control.Either;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MigrationV2 implements Migration {

    private final WorkerFacade workerFacade;

    @Autowired
    public MigrationV2(WorkerFacade workerFacade) {
        this.workerFacade = workerFacade;
    }

    @Override
    public MigrationStatus migrate(File location) {
        try {
            // A missing driver class is only printed; getConnection below then finds no driver and
            // throws SQLException.
            Class.forName("org.sqlite.JDBC");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Connection connection = null;
        try {
            connection = DriverManager.getConnection("jdbc:sqlite:" + location.getAbsolutePath());
            Statement workersStatement = connection.createStatement();
            // JDBC query timeouts are in seconds.
            workersStatement.setQueryTimeout(30);

            ResultSet workersResults = workersStatement.executeQuery("select * from workers");

            Statement cardsStatement = connection.createStatement();
            cardsStatement.setQueryTimeout(30);

            ResultSet cardsResults = cardsStatement.executeQuery("select * from tokens");

            Map<String, Integer> cards = new HashMap<>();
            // Keyed by the source worker id, so a repeated id keeps only its last result and
            // counts once in workersFound.
            Map<Integer, Either<WorkerError, UUID>> workers = new HashMap<>();

            while (workersResults.next()) {
                int workerId = workersResults.getInt("id");
                String firstName = workersResults.getString("name");
                String lastName = workersResults.getString("surname");

                workers.put(workerId, workerFacade.createWorker(firstName, lastName));
            }

            while (cardsResults.next()) {

                String rfid = getRfidFromInt(cardsResults.getString("rfid"));
                if("0000000000".equals(rfid)) continue;

                UUID cardId = workerFacade.getCardIdOrCreate(rfid);

                // Keyed by hex rfid, so a repeated card counts once in cardsFound.
                cards.put(rfid, cardsResults.getInt("worker_id"));

                if (workers.containsKey(cardsResults.getInt("worker_id"))) {
                    // map runs the assignment only for a Right; a Left result is skipped.
                    workers.get(cardsResults.getInt("worker_id")).map(workerUuid -> {
                        workerFacade.assignCardToWorker(cardId, workerUuid);
                        return true;
                    });
                }
            }

            int workersFound = workers.size();
            int cardsFound = cards.size();
            int countWorkersAdded = (int) workers.entrySet().stream().filter(entry -> entry.getValue().isRight()).count();
            return new MigrationStatus(workersFound, cardsFound, countWorkersAdded, cardsFound);

        } catch (SQLException e) {
            throw new MigrationException(e.getMessage());
        } finally {
            try {
                if (connection != null)
                    connection.close();
            } catch (SQLException e) {
                System.err.println(e.getMessage());
            }
        }
    }

    /**
     * Parses the decimal string as a long and takes bytes 7 down to 3 of BitConverter.getBytes, in
     * that order. It hex-encodes them two characters per byte, so bytes 12 34 56 78 9A give
     * "123456789A". A non-numeric value ends in an unchecked RuntimeException that escapes
     * migrate, though finally still closes the connection.
     */
    private String getRfidFromInt(String rfidInt) {
        try {
            byte[] rfid = BitConverter.getBytes(new Long(rfidInt));
            byte[] bytes = new byte[5];
            bytes[0] = rfid[7];
            bytes[1] = rfid[6];
            bytes[2] = rfid[5];
            bytes[3] = rfid[4];
            bytes[4] = rfid[3];

            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes)
                sb.append(String.format("%02x", b));

            return sb.toString().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

}
