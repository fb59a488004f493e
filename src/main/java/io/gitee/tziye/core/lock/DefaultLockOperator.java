/*
 * Locks are rows in renai_lock keyed by k with an owner. Taking one goes through a call, and
 * releasing deletes the row only for the same owner.
 */
package io.gitee.tziye.core.lock;

import io.gitee.tziye.common.RenaiUtil;
import io.gitee.tziye.core.instance.DefaultRenaiClient;
import io.gitee.tziye.jdbc.JdbcProxy;

import static io.gitee.tziye.common.Constants.*;

public class DefaultLockOperator extends LockOperator {

    private final JdbcProxy jdbcProxy;

    public DefaultLockOperator(DefaultRenaiClient renaiClient) {
        super(renaiClient);

        this.jdbcProxy = renaiClient.getJdbcProxy();
    }

    @Override
    public boolean lock(String key, String owner, int expireSeconds) {
        // The call's result count decides: any positive count means the lock is now held by owner.
        return jdbcProxy.call(LOCK_LOCK, RenaiUtil.params(KEY, key, INSTANCE, owner,
                EXPIRE_SECONDS, expireSeconds)).result() > 0;
    }

    @Override
    public boolean unlock(String key, String owner) {
        // Another owner's lock is left in place, and false is returned when this owner holds
        // nothing.
        return jdbcProxy.update("DELETE FROM renai_lock WHERE k = ? AND owner = ?", key, owner) > 0;
    }
}
