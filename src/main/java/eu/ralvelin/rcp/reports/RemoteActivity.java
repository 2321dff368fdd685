/*
 * Business-trip activity, labelled "Wyjście służbowe", that counts its span only as remote time.
 */
package eu.ralvelin.rcp.reports;

import java.time.Duration;
import java.time.LocalDateTime;

/**
 * Aktywność wyjścia służbowego.
 */
public final class RemoteActivity extends BaseActivity {
    RemoteActivity(LocalDateTime from) {
        super(from);
    }

    @Override
    public Duration remoteTime() {
        // Drops fractional seconds, so 45 min 10.9 s gives 45 min 10 s.
        return Duration.between(from, to).minusNanos(Duration.between(from, to).getNano());
    }

    @Override
    public String getType() {
        return "Wyjście służbowe";
    }
}
