package registry;

/**
 * Something holding memory it can give back when the system runs low.
 */
public interface TrimmableRegistry {
    void trim(int level);
}
