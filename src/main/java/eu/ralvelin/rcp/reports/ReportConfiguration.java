/*
 * Registers one ReportFacade bean in the Spring context, wired to a ReportManager built from the
 * event and worker facades. The manager creates its file generators when it is constructed.
 */
package eu.ralvelin.rcp.reports;

import eu.ralvelin.rcp.events.EventFacade;
import eu.ralvelin.rcp.workers.WorkerFacade;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ReportConfiguration{

    @Bean
    public ReportFacade reportFacade(final EventFacade eventFacade, final WorkerFacade workerFacade){
        final ReportManager reportManager = new ReportManager(eventFacade, workerFacade);
        return new ReportFacade(reportManager);
    }

}
