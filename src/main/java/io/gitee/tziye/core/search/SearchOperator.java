package io.gitee.tziye.core.search;

import io.gitee.tziye.RenaiClient;
import io.gitee.tziye.enums.SearchType;

import java.util.List;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public abstract class SearchOperator {

    protected final RenaiClient renaiClient;

    /** One text per business id in a module; saved again it is replaced */
    public abstract <T> void save(String module, String businessId, T value);

    public abstract boolean delete(String module, String businessId);

    public abstract boolean drop(String module);

    public abstract <T> List<T> search(String module, String text, SearchType type, Class<T> clazz);
}
