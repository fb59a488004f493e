/*
 * Contract for Bloom filters keyed by a module name: put adds a value, mightContain tests for it,
 * and delete drops the whole filter. The client is kept for subclasses to reach its shared
 * resources.
 */
package io.gitee.tziye.core.bloom;

import io.gitee.tziye.RenaiClient;

public abstract class BloomOperator {

    protected final RenaiClient renaiClient;

    public BloomOperator(RenaiClient renaiClient) {
        this.renaiClient = renaiClient;
    }

    /**
     * 往module对应的布隆过滤器放入value
     */
    public abstract <T> boolean put(String module, T value);

    /**
     * 判断module对应的布隆过滤器是否可能含有value
     */
    public abstract <T> boolean mightContain(String module, T value);

    /**
     * 删除module对应的布隆过滤器
     */
    public abstract boolean delete(String module);
}
