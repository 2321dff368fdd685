/*
 * Activity kind that counts its whole span as work, truncated to whole seconds (so 1h 0m 5.9s
 * counts as 1h 0m 5s), and labelled "Praca" in reports.
 */
package eu.ralvelin.rcp.reports;

import java.time.Duration;
import java.time.LocalDateTime;

public final class WorkActivity extends BaseActivity{

    WorkActivity(final LocalDateTime from){
        super(from);
    }

    @Override
    public Duration workTime(){
        return Duration.between(from, to).minusNanos(Duration.between(from, to).getNano());
    }

    @Override
    public String getType(){
        return "Praca";
    }

}
