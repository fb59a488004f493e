/*
 * Wraps a stored procedure's output map. It reads the status and updated-row count as ints that
 * default to 0, and parses a result set stored as text into objects of a given class.
 */
package io.gitee.tziye.jdbc;

import io.gitee.tziye.common.Constants;
import io.gitee.tziye.common.RenaiUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

public class ProcedureResult {
    private final Map<String, Object> result;

    public ProcedureResult(Map<String, Object> result) {
        this.result = result;
    }

    /** result 执行结果 */
    public int result() {
        Object rs = result.get(Constants.RESULT);
        if (rs == null) {
            return 0;
        }
        // The cast throws ClassCastException if the driver returns a different numeric type, such
        // as Long.
        return (int) rs;
    }

    /** updated 对多条记录进行插入、更新、删除操作时，成功执行的记录数 */
    public int updated() {
        Object up = result.get(Constants.UPDATED);
        if (up == null) {
            return 0;
        }
        return (int) up;
    }

    public <T> T get(Class<T> clazz) {
        List<T> list = list(clazz);
        // Returns null when the result set is absent or parses to an empty list.
        return CollectionUtils.isEmpty(list) ? null : list.get(0);
    }

    public <T> List<T> list(Class<T> clazz) {
        Object resultSet = result.get(Constants.RESULT_SET);
        if (resultSet == null) {
            return Collections.emptyList();
        }
        return RenaiUtil.parseList(RenaiUtil.string(resultSet), clazz);
    }
}
