/*
 * Activity for time outside work, labelled "Poza pracą", that counts its span only as no-work
 * time.
 */
package eu.ralvelin.rcp.reports;

import java.time.Duration;
import java.time.LocalDateTime;

/**
 * Aktywność bycia poza pracą.
 */
public final class NoWorkActivity extends BaseActivity {
    NoWorkActivity(LocalDateTime from) {
        super(from);
    }

    @Override
    public Duration noWorkTime() {
        // Drops fractional seconds, so 2 h 0.4 s gives exactly 2 h.
        return Duration.between(from, to).minusNanos(Duration.between(from, to).getNano());
    }

    @Override
    public String getType() {
        return "Poza pracą";
    }
}
