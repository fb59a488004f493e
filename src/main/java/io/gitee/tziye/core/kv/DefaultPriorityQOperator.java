/*
 * A scored set per key, held in the database and reached only through calls. Values are compared
 * by their serialized string, so add, rank and incr must serialize the same value to the same text
 * to address the same entry.
 */
package io.gitee.tziye.core.kv;

import io.gitee.tziye.common.RenaiUtil;
import io.gitee.tziye.common.ValueResult;
import io.gitee.tziye.core.instance.DefaultRenaiClient;
import io.gitee.tziye.jdbc.JdbcProxy;

import java.util.List;

import static io.gitee.tziye.common.Constants.*;

public class DefaultPriorityQOperator extends PriorityQOperator {

    private final JdbcProxy jdbcProxy;

    public DefaultPriorityQOperator(DefaultRenaiClient renaiClient) {
        super(renaiClient);

        this.jdbcProxy = renaiClient.getJdbcProxy();
    }

    @Override
    public <T> void add(String key, T value, long score, Integer expireSeconds) {
        // The serialized value identifies the entry: adding it again replaces its score, 3
        // becoming 10 in the tests.
        jdbcProxy.call(KV_QUEUE_ADD, RenaiUtil.params(KEY, key, VALUE,
                RenaiUtil.string(value), SCORE, score, EXPIRE_SECONDS, expireSeconds));
    }

    @Override
    public <T> List<T> range(String key, int start, int end, boolean rev, Class<T> clazz) {
        // Positions are widened to long so both range kinds share one helper.
        return range(KV_QUEUE_RANGE, key, start, end, rev, clazz);
    }

    @Override
    public <T> List<T> rangeByScore(String key, long min, long max, boolean rev, Class<T> clazz) {
        // min and max travel under the same START and END names as positions. Both bounds are
        // inclusive: scores 1 to 2, reversed, give c then b for b 1, c 2, a 3.
        return range(KV_QUEUE_RANGE_SCORE, key, min, max, rev, clazz);
    }

    private <T> List<T> range(String procedure, String key, long start, long end, boolean rev, Class<T> clazz) {
        // Each returned row carries a serialized value in sv, parsed back to clazz.
        return jdbcProxy.call(procedure, RenaiUtil.params(KEY, key, START, start,
                        END, end, REV, rev)).list(ValueResult.class).stream()
                .map(r -> RenaiUtil.parse(r.getSv(), clazz)).toList();
    }

    @Override
    public <T> Integer rank(String key, T value, boolean rev) {
        ValueResult result = jdbcProxy.call(KV_QUEUE_RANK, RenaiUtil.params(KEY, key,
                VALUE, RenaiUtil.string(value), REV, rev)).get(ValueResult.class);
        // No row means the value is absent, so rank is null.
        return result == null ? null : result.getIv();
    }

    @Override
    public <T> long incr(String key, T value, long score) {
        // Returns the new score: b at 1 plus 5 gives 6.
        return jdbcProxy.call(KV_QUEUE_INCR, RenaiUtil.params(KEY, key, VALUE,
                RenaiUtil.string(value), SCORE, score)).get(ValueResult.class).getLv();
    }
}
