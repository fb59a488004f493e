/*
 * Hands out ids in blocks: one database call moves the counter for a prefix and time part forward
 * by step, and the block is rebuilt locally from the returned value.
 */
package io.gitee.tziye.core.id;

import io.gitee.tziye.common.RenaiUtil;
import io.gitee.tziye.common.ValueResult;
import io.gitee.tziye.core.instance.DefaultRenaiClient;
import io.gitee.tziye.enums.TimePattern;
import io.gitee.tziye.jdbc.JdbcProxy;

import java.util.List;
import java.util.stream.LongStream;

import static io.gitee.tziye.common.Constants.*;

public class DefaultIdOperator extends IdOperator {

    private final JdbcProxy jdbcProxy;

    public DefaultIdOperator(DefaultRenaiClient renaiClient) {
        super(renaiClient);

        this.jdbcProxy = renaiClient.getJdbcProxy();
    }

    @Override
    public List<String> generate(String prefix, TimePattern pattern, int step) {
        // The time part is computed once, so every id in the block shares it.
        String time = pattern.format();
        long last = jdbcProxy.call(ID_GENERATE, RenaiUtil.params(PREFIX, prefix,
                PATTERN, time, STEP, step)).get(ValueResult.class).getLv();
        // last is the counter after adding step. With step 2 on a new prefix, last is 2, giving
        // numbers 1 and 2. A following step 1 returns 3. With step 0 the range is empty.
        return LongStream.rangeClosed(last - step + 1, last).mapToObj(i -> prefix + time + i).toList();
    }
}
