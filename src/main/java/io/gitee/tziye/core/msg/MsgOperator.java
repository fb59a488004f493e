package io.gitee.tziye.core.msg;

import io.gitee.tziye.RenaiClient;

import java.util.List;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public abstract class MsgOperator {

    protected final RenaiClient renaiClient;

    public abstract <T> void send(String topic, T value);

    /** The next messages of the topic, at most size, oldest first, that this group has not yet received */
    public abstract <T> List<T> consume(String topic, String group, int size, Class<T> clazz);
}
