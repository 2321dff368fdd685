/*
 * Break activity, labelled "Przerwa", that counts its span only as break time.
 */
package eu.ralvelin.rcp.reports;

import java.time.Duration;
import java.time.LocalDateTime;

/**
 * Aktywność przerwy.
 */
public final class BreakActivity extends BaseActivity {
    BreakActivity(LocalDateTime from) {
        super(from);
    }

    @Override
    public Duration breakTime() {
        // Drops fractional seconds, so a span of 15 min 30.7 s gives 15 min 30 s.
        return Duration.between(from, to).minusNanos(Duration.between(from, to).getNano());
    }

    @Override
    public String getType() {
        return "Przerwa";
    }
}
