/*
 * Fixes a topic, a consumer group and the message class, so send and consume need only the value
 * or the batch size. Each call goes to the client's msg operator.
 */
package io.gitee.tziye.core.msg;

import io.gitee.tziye.RenaiClient;

import java.util.List;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class RenaiTopic<T> {

    private final RenaiClient renaiClient;
    private final String topic;
    private final String group;
    private final Class<T> clazz;

    public void send(T value) {
        renaiClient.msg().send(topic, value);
    }

    public List<T> consume(int size) {
        return renaiClient.msg().consume(topic, group, size, clazz);
    }
}
