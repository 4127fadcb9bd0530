package listeners;

/**
 * Told when the live stream statistics changed.
 */
public interface StatsListener {

    void onStatsUpdated();
}
