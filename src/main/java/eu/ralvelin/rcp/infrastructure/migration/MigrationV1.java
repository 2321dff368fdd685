/*
 * Imports workers and cards from a text file with one semicolon-separated line per worker: card
 * first, then first name, then last name. For each line it creates a worker and finds or creates
 * the card through WorkerFacade. The card is assigned only when worker creation returns Right. The
 * counts gathered in the loop become the MigrationStatus, and any IOException is rethrown as
 * MigrationException with the same message.
 */
package eu.ralvelin.rcp.infrastructure.migration;

import eu.ralvelin.rcp.workers.WorkerError;
import eu.ralvelin.rcp.workers.WorkerFacade;

import io.vavr.control.Either;
import io.vavr.control.Option;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Random;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MigrationV1 implements Migration {

    private final WorkerFacade workerFacade;

    @Autowired
    public MigrationV1(WorkerFacade workerFacade) {
        this.workerFacade = workerFacade;
    }

    @Override
    public MigrationStatus migrate(File location) {
        try (BufferedReader reader = new BufferedReader(new FileReader(location))) {

            String currentLine;

            int workersFound = 0;
            int workersAdded = 0;
            int cardAdded = 0;

            while ((currentLine = reader.readLine()) != null) {

                // A line with fewer than three fields throws ArrayIndexOutOfBoundsException, which
                // this method does not catch; for example "ab12;Ann;Sm$ith" gives card AB12 and
                // last name Smith.
                String[] split = currentLine.split(";");
                String card = split[0].toUpperCase();
                String firstName = Option.of(split[1]).getOrElse("Imie" + new Random().nextInt());
                String lastName = Option.of(split[2].replace("$","")).getOrElse("Nazwisko" + new Random().nextInt());

                Either<WorkerError, UUID> worker = workerFacade.createWorker(firstName, lastName);
                UUID cardId = workerFacade.getCardIdOrCreate(card);

                // Every line counts as one found worker and one card, whatever the creation
                // result.
                workersFound++;
                cardAdded++;

                if(worker.isRight()) {
                    workerFacade.assignCardToWorker(cardId, worker.get());
                    workersAdded++;
                }

            }

            return new MigrationStatus(workersFound, cardAdded, workersAdded, workersAdded);
        } catch (IOException e) {
            throw new MigrationException(e.getMessage());
        }
    }
}
