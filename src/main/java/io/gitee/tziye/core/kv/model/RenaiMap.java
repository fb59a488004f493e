/*
 * Fixes a map key, value class and expiry once, so callers pass only sub-keys. Every call reaches
 * the client's map operator, and both set and incr reapply the same expiry.
 */
package io.gitee.tziye.core.kv.model;

import io.gitee.tziye.RenaiClient;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class RenaiMap<T> {

    private final RenaiClient renaiClient;
    private final String key;
    private final Class<T> clazz;
    private final Integer expireSeconds;

    public void set(String subKey, T value) {
        renaiClient.map().set(key, subKey, value, expireSeconds);
    }

    public T get(String subKey) {
        return renaiClient.map().get(key, subKey, clazz);
    }

    public long incr(String subKey, long value) {
        return renaiClient.map().incr(key, subKey, value, expireSeconds);
    }
}
