package net.norvoto.commons.structure;

import java.util.Map;

/**
 * A map whose entries remove themselves when their lifetime is over.
 */
public interface SelfExpiringMap<K, V> extends Map<K, V> {

    /**
     * Puts the entry with its own lifetime in milliseconds.
     */
    public V put(K key, V value, long lifeTimeMillis);
}
