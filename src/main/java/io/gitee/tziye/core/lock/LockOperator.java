package io.gitee.tziye.core.lock;

import io.gitee.tziye.RenaiClient;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public abstract class LockOperator {

    protected final RenaiClient renaiClient;

    /** true when the lock was free, expired or already held by this owner (its expiry is then renewed) */
    public abstract boolean lock(String key, String owner, int expireSeconds);

    public abstract boolean unlock(String key, String owner);
}
