package net.norvoto.commons.structure;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * A hash map whose entries expire after their lifetime. Expired entries are dropped on every
 * access, so they are never returned. All methods are synchronized.
 */
public class SelfExpiringHashMap<K, V> extends AbstractMap<K, V> implements SelfExpiringMap<K, V> {

    private final Map<K, V> map = new HashMap<>();
    private final Map<K, Expiry<K>> expiries = new HashMap<>();
    private final PriorityQueue<Expiry<K>> queue = new PriorityQueue<>();
    private final long defaultLifeTime;
    private final boolean renewOnGet;

    /**
     * @param defaultLifeTime lifetime in milliseconds of entries put without their own
     * @param renewOnGet whether get starts an entry's lifetime again
     */
    public SelfExpiringHashMap(long defaultLifeTime, boolean renewOnGet) {
        this.defaultLifeTime = defaultLifeTime;
        this.renewOnGet = renewOnGet;
    }

    /**
     * Entries put without their own lifetime never expire.
     */
    public SelfExpiringHashMap(boolean renewOnGet) {
        this(Long.MAX_VALUE, renewOnGet);
    }

    @Override
    public synchronized V get(Object key) {
        cleanUp();
        Expiry<K> expiry = expiries.get(key);
        if (renewOnGet && expiry != null) {
            expire(expiry.key, expiry.lifeTime);
        }
        return map.get(key);
    }

    @Override
    public synchronized boolean containsKey(Object key) {
        cleanUp();
        return map.containsKey(key);
    }

    @Override
    public synchronized V put(K key, V value) {
        return put(key, value, defaultLifeTime);
    }

    @Override
    public synchronized V put(K key, V value, long lifeTimeMillis) {
        cleanUp();
        expire(key, lifeTimeMillis);
        return map.put(key, value);
    }

    @Override
    public synchronized V remove(Object key) {
        cleanUp();
        queue.remove(expiries.remove(key));
        return map.remove(key);
    }

    @Override
    public synchronized void clear() {
        map.clear();
        expiries.clear();
        queue.clear();
    }

    @Override
    public synchronized int size() {
        cleanUp();
        return map.size();
    }

    /**
     * A view of the entries that are alive now.
     */
    @Override
    public synchronized Set<Map.Entry<K, V>> entrySet() {
        cleanUp();
        return map.entrySet();
    }

    private void expire(K key, long lifeTime) {
        long now = System.currentTimeMillis();
        Expiry<K> expiry = new Expiry<>(key, lifeTime, lifeTime > Long.MAX_VALUE - now ? Long.MAX_VALUE : now + lifeTime);
        queue.remove(expiries.put(key, expiry));
        queue.add(expiry);
    }

    /**
     * Drops the entries whose time is over.
     */
    private void cleanUp() {
        long now = System.currentTimeMillis();
        while (!queue.isEmpty() && queue.peek().time <= now) {
            Expiry<K> expiry = queue.poll();
            expiries.remove(expiry.key);
            map.remove(expiry.key);
        }
    }

    private static class Expiry<K> implements Comparable<Expiry<K>> {

        private final K key;
        private final long lifeTime;
        private final long time;

        Expiry(K key, long lifeTime, long time) {
            this.key = key;
            this.lifeTime = lifeTime;
            this.time = time;
        }

        @Override
        public int compareTo(Expiry<K> other) {
            return Long.compare(time, other.time);
        }
    }
}
