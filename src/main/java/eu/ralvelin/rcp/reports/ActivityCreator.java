package eu.ralvelin.rcp.reports;

import java.time.LocalDateTime;

/**
 * Factory methods dla aktywności.
 */
public interface ActivityCreator {
    /**
     * Tworzy aktywność pracy.
     * @param from od kiedy
     * @return nowa aktywność
     */
    Activity workActivity(LocalDateTime from);

    /**
     * Tworzy aktywność przerwy.
     * @param from od kiedy
     * @return nowa aktywność
     */
    Activity breakActivity(LocalDateTime from);

    /**
     * Tworzy aktywność wyjścia służbowego.
     * @param from od kiedy
     * @return nowa aktywność
     */
    Activity remoteActivity(LocalDateTime from);

    /**
     * Tworzy aktywność bycia poza pracą.
     * @param from od kiedy
     * @return nowa aktywność
     */
    Activity noWorkActivity(LocalDateTime from);
}
