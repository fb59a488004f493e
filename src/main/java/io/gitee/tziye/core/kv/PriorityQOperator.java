package io.gitee.tziye.core.kv;

import io.gitee.tziye.RenaiClient;

import java.util.List;

import lombok.AllArgsConstructor;

/** Each value once, with a long score; ordered lowest score first, highest first when rev */
@AllArgsConstructor
public abstract class PriorityQOperator {

    protected final RenaiClient renaiClient;

    public abstract <T> void add(String key, T value, long score, Integer expireSeconds);

    public abstract <T> List<T> range(String key, int start, int end, boolean rev, Class<T> clazz);

    public abstract <T> List<T> rangeByScore(String key, long min, long max, boolean rev, Class<T> clazz);

    /** The 0-based position, null when absent */
    public abstract <T> Integer rank(String key, T value, boolean rev);

    /** Adds score to the value's score (absent starts at 0) and returns the new score */
    public abstract <T> long incr(String key, T value, long score);
}
