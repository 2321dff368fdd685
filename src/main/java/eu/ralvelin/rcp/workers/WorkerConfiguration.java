/*
 * Wires the workers module: the bean method wraps the Spring Data repositories in adapters, builds
 * a manager for each and hands both to a new WorkerFacade. The second method builds the same graph
 * over in-memory repositories and is not registered as a bean.
 */
package eu.ralvelin.rcp.workers;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class WorkerConfiguration {

    @Bean
    public WorkerFacade workerFacade(
        SpringWorkerRepository springWorkerRepository,
        SpringCardRepository springCardRepository) {
        CardRepository cardRepository = new SpringCardRepositoryAdapter(springCardRepository);
        CardManager cardManager = new CardManager(cardRepository);
        WorkerRepository repository = new SpringWorkerRepositoryAdapter(springWorkerRepository);
        WorkerManager workerManager = new WorkerManager(repository);
        return new WorkerFacade(workerManager, cardManager);
    }

    public WorkerFacade workerFacade() {
        CardRepository cardRepository = new InMemoryCardRepository();
        CardManager cardManager = new CardManager(cardRepository);
        WorkerRepository repository = new InMemoryWorkerRepository();
        WorkerManager workerManager = new WorkerManager(repository);
        return new WorkerFacade(workerManager, cardManager);
    }
}
