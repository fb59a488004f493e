package io.gitee.tziye.core.kv;

import io.gitee.tziye.RenaiClient;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public abstract class PairOperator {

    protected final RenaiClient renaiClient;

    public abstract <T> void set(String key, T value, Integer expireSeconds);

    public abstract <T> T get(String key, Class<T> clazz);

    public abstract boolean delete(String key);

    /** Adds value to the number stored (absent counts as 0) and returns the sum */
    public abstract long incr(String key, long value, Integer expireSeconds);
}
