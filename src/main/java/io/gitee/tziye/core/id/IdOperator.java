package io.gitee.tziye.core.id;

import io.gitee.tziye.RenaiClient;
import io.gitee.tziye.enums.TimePattern;

import java.util.List;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public abstract class IdOperator {

    protected final RenaiClient renaiClient;

    /** step new ids: prefix + pattern.format() + a number counting up from 1 for that prefix and time */
    public abstract List<String> generate(String prefix, TimePattern pattern, int step);
}
