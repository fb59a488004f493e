/*
 * Declares a map-style store: values under a key, addressed by sub-key, with a numeric incr per
 * sub-key and optional expiry.
 */
package io.gitee.tziye.core.kv;

import io.gitee.tziye.RenaiClient;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public abstract class MapOperator {

    protected final RenaiClient renaiClient;

    public abstract <T> void set(String key, String subKey, T value, Integer expireSeconds);

    public abstract <T> T get(String key, String subKey, Class<T> clazz);

    public abstract long incr(String key, String subKey, long value, Integer expireSeconds);
}
