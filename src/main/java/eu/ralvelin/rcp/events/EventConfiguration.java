/*
 * Wires EventFacade over an EventManager. The Spring bean uses the JPA repository through an
 * adapter, and a second factory builds the same graph over an in-memory repository.
 */
package eu.ralvelin.rcp.events;

import eu.ralvelin.rcp.infrastructure.InMemoryRepository;
import eu.ralvelin.rcp.infrastructure.Repository;
import eu.ralvelin.rcp.infrastructure.SpringRepositoryAdapter;
import eu.ralvelin.rcp.workers.WorkerFacade;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class EventConfiguration {

    @Bean
    EventFacade eventFacade(EventRepository eventRepository, WorkerFacade workerFacade) {
        Repository<Event> repository = new SpringRepositoryAdapter<>(eventRepository);
        EventManager eventManager =  new EventManager(repository);
        return new EventFacade(eventManager, workerFacade);
    }

    public EventFacade eventFacade(WorkerFacade workerFacade) {
        Repository<Event> repository = new InMemoryRepository<>();
        EventManager eventManager =  new EventManager(repository);
        return new EventFacade(eventManager, workerFacade);
    }
}
