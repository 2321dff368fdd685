/*
 * Maps each factory method to its matching concrete activity. Each new activity starts at the
 * given time and has no end until finishAt is called.
 */
package eu.ralvelin.rcp.reports;

import java.time.LocalDateTime;

/**
 * Naiwna impementacja aktywności.
 */
public class MainActivityCreator implements ActivityCreator {

    @Override
    public Activity workActivity(LocalDateTime from) {
        return new WorkActivity(from);
    }

    @Override
    public Activity breakActivity(LocalDateTime from) {
        return new BreakActivity(from);
    }

    @Override
    public Activity remoteActivity(LocalDateTime from) {
        return new RemoteActivity(from);
    }

    @Override
    public Activity noWorkActivity(LocalDateTime from) {
        return new NoWorkActivity(from);
    }
}
