/*
 * Each get reads the database only when the local copy has lapsed; set and delete update the copy
 * themselves.
 */
package io.gitee.tziye.core.kv.model;

import io.gitee.tziye.RenaiClient;

/** A pair key; with localCacheSeconds, get() keeps what it read or set for that long */
public class RenaiPair<T> {

    private final RenaiClient renaiClient;
    private final String key;
    private final Class<T> clazz;
    private final Integer expireSeconds;
    /**
     * null turns the cache off: every get then reads the database.
     */
    private final Integer localCacheSeconds;
    private T cache;
    /**
     * Starts at 0, so the first get always reads.
     */
    private long cacheUntil;

    public RenaiPair(RenaiClient renaiClient, String key, T value, Class<T> clazz, Integer expireSeconds,
                     Integer localCacheSeconds) {
        this.renaiClient = renaiClient;
        this.key = key;
        this.clazz = clazz;
        this.expireSeconds = expireSeconds;
        this.localCacheSeconds = localCacheSeconds;
        // A non-null initial value is written at once, overwriting what is stored, and kept
        // locally. In the test, "a" is still returned for 60 s after another writer stored "b".
        if (value != null) {
            set(value);
        }
    }

    public T get() {
        if (System.currentTimeMillis() >= cacheUntil) {
            // A null result is cached as well, so an absent key is not re-read until the period
            // ends.
            keep(renaiClient.pair().get(key, clazz));
        }
        return cache;
    }

    public void set(T value) {
        renaiClient.pair().set(key, value, expireSeconds);
        keep(value);
    }

    public boolean delete() {
        // The local copy is cleared before the database delete.
        keep(null);
        return renaiClient.pair().delete(key);
    }

    private void keep(T value) {
        cache = value;
        // For 60 seconds the value is kept until now + 60000 ms. With null, cacheUntil is 0 and
        // the next get reads.
        cacheUntil = localCacheSeconds == null ? 0 : System.currentTimeMillis() + localCacheSeconds * 1000L;
    }
}
