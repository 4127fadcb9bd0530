/*
 * Holds the memory trimmables the Fresco image pipeline registers and forwards each trim call to
 * all of them. The copy-on-write set lets registration change during a trim pass without breaking
 * the loop, and a trimmable registered twice is held only once.
 */
package memory;

import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The image pipeline's trimmables; trim passes a trim request to all of them.
 */
public class MemoryTrimmableRegistry implements com.facebook.common.memory.MemoryTrimmableRegistry {
    public final Set<MemoryTrimmable> trimmables = new CopyOnWriteArraySet<>();

    @Override
    public void registerMemoryTrimmable(MemoryTrimmable trimmable) {
        trimmables.add(trimmable);
    }

    @Override
    public void unregisterMemoryTrimmable(MemoryTrimmable trimmable) {
        trimmables.remove(trimmable);
    }

    public void trim(MemoryTrimType type) {
        for (MemoryTrimmable trimmable : trimmables) {
            trimmable.trim(type);
        }
    }
}
