/*
 * Fixes a queue key, value class and expiry once and forwards every call to the client's
 * priority-queue operator. Only add carries the expiry; incr passes none.
 */
package io.gitee.tziye.core.kv.model;

import io.gitee.tziye.RenaiClient;

import java.util.List;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class RenaiPriorityQ<T> {

    private final RenaiClient renaiClient;
    private final String key;
    private final Class<T> clazz;
    private final Integer expireSeconds;

    public void add(T value, long score) {
        renaiClient.priorityQ().add(key, value, score, expireSeconds);
    }

    public List<T> range(int start, int end, boolean rev) {
        return renaiClient.priorityQ().range(key, start, end, rev, clazz);
    }

    public List<T> rangeByScore(long min, long max, boolean rev) {
        return renaiClient.priorityQ().rangeByScore(key, min, max, rev, clazz);
    }

    public Integer rank(T value, boolean rev) {
        return renaiClient.priorityQ().rank(key, value, rev);
    }

    public long incr(T value, long score) {
        return renaiClient.priorityQ().incr(key, value, score);
    }
}
