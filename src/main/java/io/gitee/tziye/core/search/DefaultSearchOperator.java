/*
 * Full-text storage per module and business id, done through calls. search turns the text into a
 * query by marking each word with the symbol of its SearchType, and passes the mode from
 * SearchType.mode with it.
 */
package io.gitee.tziye.core.search;

import io.gitee.tziye.common.RenaiUtil;
import io.gitee.tziye.common.ValueResult;
import io.gitee.tziye.core.instance.DefaultRenaiClient;
import io.gitee.tziye.enums.SearchType;
import io.gitee.tziye.jdbc.JdbcProxy;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static io.gitee.tziye.common.Constants.*;

public class DefaultSearchOperator extends SearchOperator {

    private final JdbcProxy jdbcProxy;

    public DefaultSearchOperator(DefaultRenaiClient renaiClient) {
        super(renaiClient);

        this.jdbcProxy = renaiClient.getJdbcProxy();
    }

    @Override
    public <T> void save(String module, String businessId, T value) {
        // The value is stored in its string form; saving the same id again replaces the text, so
        // "melon orange" is no longer found after id 3 becomes "kiwi".
        jdbcProxy.call(TEXT_SAVE, RenaiUtil.params(MODULE, module, BUSINESS_ID,
                businessId, VALUE, RenaiUtil.string(value)));
    }

    @Override
    public boolean delete(String module, String businessId) {
        // true when the call reports rows removed.
        return jdbcProxy.call(TEXT_DELETE, RenaiUtil.params(MODULE, module,
                BUSINESS_ID, businessId)).result() > 0;
    }

    @Override
    public boolean drop(String module) {
        // Removes every text of the module; true when any was removed.
        return jdbcProxy.call(TEXT_DROP, RenaiUtil.params(MODULE, module)).result() > 0;
    }

    @Override
    public <T> List<T> search(String module, String text, SearchType type, Class<T> clazz) {
        String symbol = SearchType.symbol(type);
        // bool_startWith puts * after the word, the other symbols go before it
        String words = Arrays.stream(text.trim().split("\\s+"))
                .map(w -> type == SearchType.bool_startWith ? w + symbol : symbol + w)
                .collect(Collectors.joining(" "));
        // Each returned sv is parsed to clazz.
        return jdbcProxy.call(TEXT_SEARCH, RenaiUtil.params(MODULE, module, VALUE,
                        words, SCRIPT, SearchType.mode(type))).list(ValueResult.class).stream()
                .map(r -> RenaiUtil.parse(r.getSv(), clazz)).toList();
    }
}
