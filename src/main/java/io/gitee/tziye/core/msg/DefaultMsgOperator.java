/*
 * Messages are rows in renai_msg per topic. Sending is a plain insert, and consuming is a call
 * that tracks, per consumer group, what was handed out.
 */
package io.gitee.tziye.core.msg;

import io.gitee.tziye.common.RenaiUtil;
import io.gitee.tziye.common.ValueResult;
import io.gitee.tziye.core.instance.DefaultRenaiClient;
import io.gitee.tziye.jdbc.JdbcProxy;

import java.util.List;

import static io.gitee.tziye.common.Constants.*;

public class DefaultMsgOperator extends MsgOperator {

    private final JdbcProxy jdbcProxy;

    public DefaultMsgOperator(DefaultRenaiClient renaiClient) {
        super(renaiClient);

        this.jdbcProxy = renaiClient.getJdbcProxy();
    }

    @Override
    public <T> void send(String topic, T value) {
        // The value is stored as text: JSON, or the string itself.
        jdbcProxy.update("INSERT INTO renai_msg(topic, v) VALUES (?, ?)", topic, RenaiUtil.string(value));
    }

    @Override
    public <T> List<T> consume(String topic, String group, int size, Class<T> clazz) {
        // Each row's sv is parsed to clazz. In the test, 20 sent messages come back in send order
        // from one consume(30).
        return jdbcProxy.call(MSG_CONSUME, RenaiUtil.params(TOPIC, topic, GROUP, group,
                        SIZE, size)).list(ValueResult.class).stream()
                .map(r -> RenaiUtil.parse(r.getSv(), clazz)).toList();
    }
}
