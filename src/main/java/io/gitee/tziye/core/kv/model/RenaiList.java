/*
 * Fixes a list key, its element class and its expiry once, so callers pass only positions and
 * values. Each call goes straight to the client's list operator.
 */
package io.gitee.tziye.core.kv.model;

import io.gitee.tziye.RenaiClient;

import java.util.List;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class RenaiList<T> {

    private final RenaiClient renaiClient;
    private final String key;
    private final Class<T> clazz;
    private final Integer expireSeconds;

    public void insert(Integer idx, List<T> values) {
        renaiClient.list().insert(key, idx, values, expireSeconds);
    }

    public List<T> range(int start, int end) {
        return renaiClient.list().range(key, start, end, clazz);
    }
}
