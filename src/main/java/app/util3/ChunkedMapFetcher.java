package app.util3;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ChunkedMapFetcher {
    /**
     * Walks the keys of the given map in chunks of up to 999 entries and
     * invokes [fetchBlock] with each chunk. When [destroyContent] is true the
     * chunk carries the map's values; otherwise it carries null values and,
     * after [fetchBlock] has run, is copied back into the map.
     */
    public static final <K, V> void forEachChunk(HashMap<K, V> map, boolean destroyContent, Function1<? super HashMap<K, V>, Unit> fetchBlock) {
        int count = 0;
        HashMap<K, V> chunk = new HashMap<>(CHUNK_SIZE);
        for (K key : map.keySet()) {
            if (destroyContent) {
                chunk.put(key, map.get(key));
            } else {
                chunk.put(key, null);
            }
            // The chunk is cleared after each call, so fetchBlock must not keep it. fetchBlock
            // must also not add keys, because putAll would then change the map while it is being
            // iterated.
            if (++count == CHUNK_SIZE) {
                fetchBlock.invoke(chunk);
                if (!destroyContent) {
                    map.putAll(chunk);
                }
                chunk.clear();
                count = 0;
            }
        }
        // Flushes the last partial chunk. For example, 2500 keys give 999, 999 and 502. An empty
        // map never invokes fetchBlock.
        if (count > 0) {
            fetchBlock.invoke(chunk);
            if (!destroyContent) {
                map.putAll(chunk);
            }
        }
    }

    private static final int CHUNK_SIZE = 999;
}
