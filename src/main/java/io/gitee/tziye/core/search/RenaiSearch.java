/*
 * Fixes a module and the value class for full-text storage, so callers pass only business ids,
 * texts and search types. Each call goes to the client's search operator.
 */
package io.gitee.tziye.core.search;

import io.gitee.tziye.RenaiClient;
import io.gitee.tziye.enums.SearchType;

import java.util.List;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class RenaiSearch<T> {

    private final RenaiClient renaiClient;
    private final String module;
    private final Class<T> clazz;

    public void save(String businessId, T value) {
        renaiClient.search().save(module, businessId, value);
    }

    public boolean delete(String businessId) {
        return renaiClient.search().delete(module, businessId);
    }

    public boolean drop() {
        return renaiClient.search().drop(module);
    }

    public List<T> search(String text, SearchType type) {
        return renaiClient.search().search(module, text, type, clazz);
    }
}
