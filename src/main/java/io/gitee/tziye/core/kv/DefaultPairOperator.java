/*
 * Single values per key, in the table Pair.getKTable(). Writes and deletes go to that table, reads
 * go through Pair.getKView(), and the counter uses a call.
 */
package io.gitee.tziye.core.kv;

import io.gitee.tziye.common.RenaiUtil;
import io.gitee.tziye.common.ValueResult;
import io.gitee.tziye.core.instance.DefaultRenaiClient;
import io.gitee.tziye.jdbc.JdbcProxy;

import static io.gitee.tziye.enums.KvType.Pair;

import static io.gitee.tziye.common.Constants.*;

public class DefaultPairOperator extends PairOperator {

    private final JdbcProxy jdbcProxy;

    public DefaultPairOperator(DefaultRenaiClient renaiClient) {
        super(renaiClient);

        this.jdbcProxy = renaiClient.getJdbcProxy();
    }

    @Override
    public <T> void set(String key, T value, Integer expireSeconds) {
        // NOW(3) adds milliseconds to the expiry. With a null expireSeconds, the interval
        // expression and so expire_time are NULL. The upsert replaces both v and expire_time, so a
        // later set also resets the expiry.
        String sql = "INSERT INTO %s(k, v, expire_time) VALUES (?, ?, NOW(3) + INTERVAL ? SECOND) " +
                "ON DUPLICATE KEY UPDATE v = VALUES(v), expire_time = VALUES(expire_time)";
        jdbcProxy.update(String.format(sql, Pair.getKTable()), key, RenaiUtil.string(value), expireSeconds);
    }

    @Override
    public <T> T get(String key, Class<T> clazz) {
        String sql = String.format("SELECT v FROM %s WHERE k = ?", Pair.getKView());
        // The first matching row parsed to clazz, or null when none. In the expiry test this read
        // returns null once a 1-second key is 1.1 s old.
        return jdbcProxy.queryForList(sql, String.class, key).stream().findFirst()
                .map(v -> RenaiUtil.parse(v, clazz)).orElse(null);
    }

    @Override
    public boolean delete(String key) {
        // true only when a row was removed.
        return jdbcProxy.update(String.format("DELETE FROM %s WHERE k = ?", Pair.getKTable()), key) > 0;
    }

    @Override
    public long incr(String key, long value, Integer expireSeconds) {
        // Returns the sum after adding; 5 then 3 on a new key give 5 and 8.
        return jdbcProxy.call(KV_PAIR_INCR, RenaiUtil.params(KEY, key, VALUE, value,
                EXPIRE_SECONDS, expireSeconds)).get(ValueResult.class).getLv();
    }
}
