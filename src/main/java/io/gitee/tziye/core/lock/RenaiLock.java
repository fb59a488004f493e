/*
 * Binds a lock key to an owner made from this instance's id and the creating thread. lock retries
 * until its deadline, and unlock releases only for that same owner.
 */
package io.gitee.tziye.core.lock;

import io.gitee.tziye.RenaiClient;
import io.gitee.tziye.common.Constants;
import io.gitee.tziye.common.RenaiUtil;

import lombok.Getter;

public class RenaiLock {

    private final RenaiClient renaiClient;
    private final String key;
    private final int expireSeconds;
    private final Integer timeout;
    private final String owner;
    @Getter
    private boolean locked;

    public RenaiLock(RenaiClient renaiClient, String key, int expireSeconds, Integer timeout) {
        this.renaiClient = renaiClient;
        this.key = key;
        this.expireSeconds = expireSeconds;
        this.timeout = timeout;
        // Two threads of one instance are different owners. The owner is fixed to the thread that
        // builds the lock, not the one that later calls lock.
        this.owner = renaiClient.instance.getId() + Constants.DELIMITER + Thread.currentThread().getId();
    }

    /** One try when timeout is null, otherwise tries every 100 ms for timeout seconds */
    public boolean lock() {
        // With a null timeout the deadline is now, so the loop condition fails after the first
        // attempt. With 5, attempts repeat about every 100 ms for 5 s.
        long deadline = System.currentTimeMillis() + (timeout == null ? 0 : timeout * 1000L);
        // locked is reassigned on each try, so it always holds the last attempt's outcome.
        while (!(locked = renaiClient.lock().lock(key, owner, expireSeconds))
                && System.currentTimeMillis() < deadline) {
            RenaiUtil.sleepMS(100);
        }
        return locked;
    }

    public boolean unlock() {
        return renaiClient.lock().unlock(key, owner);
    }
}
