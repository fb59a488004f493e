/*
 * Stores a list as serialized elements under one key. Writes send the whole batch as one JSON
 * array to a single call, and reads parse each returned row back into the element class.
 */
package io.gitee.tziye.core.kv;

import io.gitee.tziye.common.RenaiUtil;
import io.gitee.tziye.common.ValueResult;
import io.gitee.tziye.core.instance.DefaultRenaiClient;
import io.gitee.tziye.jdbc.JdbcProxy;

import java.util.List;

import static io.gitee.tziye.common.Constants.*;

public class DefaultListOperator extends ListOperator {

    private final JdbcProxy jdbcProxy;

    public DefaultListOperator(DefaultRenaiClient renaiClient) {
        super(renaiClient);

        this.jdbcProxy = renaiClient.getJdbcProxy();
    }

    @Override
    public <T> void insert(String key, Integer idx, List<T> values, Integer expireSeconds) {
        // Each element is first turned into its own string, and only then is the list of strings
        // encoded. ["a", {x:1}] is sent as ["a","{\"x\":1}"], so range can parse row by row.
        String json = RenaiUtil.string(values.stream().map(RenaiUtil::string).toList());
        jdbcProxy.call(KV_LIST_INSERT, RenaiUtil.params(KEY, key, IDX, idx,
                VALUE, json, EXPIRE_SECONDS, expireSeconds));
    }

    @Override
    public <T> List<T> range(String key, int start, int end, Class<T> clazz) {
        // Both ends are inclusive positions: on [a, x, y, b, c], range 1 to 3 gives x, y, b.
        return jdbcProxy.call(KV_LIST_RANGE, RenaiUtil.params(KEY, key, START, start,
                        END, end)).list(ValueResult.class).stream()
                .map(r -> RenaiUtil.parse(r.getSv(), clazz)).toList();
    }
}
