package io.gitee.tziye.core.kv;

import io.gitee.tziye.RenaiClient;

import java.util.List;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public abstract class ListOperator {

    protected final RenaiClient renaiClient;

    /** Inserts values, in their order, before the element at 0-based position idx, or at the end when idx is null */
    public abstract <T> void insert(String key, Integer idx, List<T> values, Integer expireSeconds);

    public abstract <T> List<T> range(String key, int start, int end, Class<T> clazz);
}
