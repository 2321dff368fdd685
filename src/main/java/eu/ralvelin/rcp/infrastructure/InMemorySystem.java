/*
 * Builds the worker, event and report facades without a Spring container and exposes them through
 * Lombok-generated getters.
 */
package eu.ralvelin.rcp.infrastructure;

import eu.ralvelin.rcp.events.EventConfiguration;
import eu.ralvelin.rcp.events.EventFacade;
import eu.ralvelin.rcp.reports.ReportConfiguration;
import eu.ralvelin.rcp.reports.ReportFacade;
import eu.ralvelin.rcp.workers.WorkerConfiguration;
import eu.ralvelin.rcp.workers.WorkerFacade;

import lombok.Getter;

@Getter
public class InMemorySystem {

    private WorkerFacade workerFacade;
    private EventFacade eventFacade;
    private ReportFacade reportFacade;

    /**
     * Order matters: the event facade is built from the worker facade, and the report facade needs
     * both, so each must exist before the next line runs.
     */
    public InMemorySystem() {
        this.workerFacade = new WorkerConfiguration().workerFacade();
        this.eventFacade = new EventConfiguration().eventFacade(workerFacade);
        this.reportFacade = new ReportConfiguration().reportFacade(this.eventFacade, this.workerFacade);
    }
}
