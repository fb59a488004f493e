/*
 * Keeps, under one key, values addressed by sub-key, each serialized with RenaiUtil.string. Reads
 * parse them back, and incr keeps a numeric counter per sub-key.
 */
package io.gitee.tziye.core.kv;

import io.gitee.tziye.common.RenaiUtil;
import io.gitee.tziye.common.ValueResult;
import io.gitee.tziye.core.instance.DefaultRenaiClient;
import io.gitee.tziye.jdbc.JdbcProxy;

import static io.gitee.tziye.common.Constants.*;

public class DefaultMapOperator extends MapOperator {

    private final JdbcProxy jdbcProxy;

    public DefaultMapOperator(DefaultRenaiClient renaiClient) {
        super(renaiClient);

        this.jdbcProxy = renaiClient.getJdbcProxy();
    }

    @Override
    public <T> void set(String key, String subKey, T value, Integer expireSeconds) {
        // The value is stored as its string form, JSON unless it is already a String.
        jdbcProxy.call(KV_MAP_SET, RenaiUtil.params(KEY, key, SUB_KEY, subKey,
                VALUE, RenaiUtil.string(value), EXPIRE_SECONDS, expireSeconds));
    }

    @Override
    public <T> T get(String key, String subKey, Class<T> clazz) {
        ValueResult result = jdbcProxy.call(KV_MAP_GET, RenaiUtil.params(KEY, key,
                SUB_KEY, subKey)).get(ValueResult.class);
        // null when the call returns no row. Otherwise the stored text is parsed to clazz, and a
        // null stored value also gives null.
        return result == null ? null : RenaiUtil.parse(result.getSv(), clazz);
    }

    @Override
    public long incr(String key, String subKey, long value, Integer expireSeconds) {
        // Returns the new total. Negative steps work: 4 and then -3 give 1.
        return jdbcProxy.call(KV_MAP_INCR, RenaiUtil.params(KEY, key, SUB_KEY, subKey,
                VALUE, value, EXPIRE_SECONDS, expireSeconds)).get(ValueResult.class).getLv();
    }
}
