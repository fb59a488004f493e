/*
 * Stores one Bloom filter per module as a row in renai_bloom_filter, where each column hN is a
 * 64-bit word of bits. GuavaBloomFilter.calculate turns a value into (column index, bit mask)
 * pairs, and the SQL is built from these pairs.
 */
package io.gitee.tziye.core.bloom;

import io.gitee.tziye.core.instance.DefaultRenaiClient;
import io.gitee.tziye.jdbc.JdbcProxy;
import io.vavr.Tuple2;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class DefaultBloomOperator extends BloomOperator {

    private final JdbcProxy jdbcProxy;

    public DefaultBloomOperator(DefaultRenaiClient renaiClient) {
        super(renaiClient);

        this.jdbcProxy = renaiClient.getJdbcProxy();
    }

    @Override
    public <T> boolean put(String module, T value) {
        assert StringUtils.isNotBlank(module) && value != null;

        // Each column index appears once in hashList, so each hN column is named once in the
        // insert and update lists.
        List<Tuple2<Integer, Long>> hashList = GuavaBloomFilter.calculate(value);

        String sql = "INSERT INTO renai_bloom_filter(module, %s) VALUES (?, %s) ON DUPLICATE KEY UPDATE %s, " +
                "update_time = NOW()";

        // For pairs (3, 16) and (17, 4), s1 is "h3,h17", s2 is "0 | 16,0 | 4" and s3 is "h3 = h3 |
        // 16,h17 = h17 | 4".
        String s1 = hashList.stream()
                .map(t -> "h" + t._1)
                .collect(Collectors.joining(","));

        String s2 = hashList.stream()
                .map(t -> "0 | " + t._2)
                .collect(Collectors.joining(","));

        String s3 = hashList.stream()
                .map(t -> String.format("h%s = h%s | %s", t._1, t._1, t._2))
                .collect(Collectors.joining(","));

        // A new module row gets exactly these bits set; on a duplicate-key conflict the bits are
        // ORed into the existing words, so earlier puts keep their bits.
        sql = String.format(sql, s1, s2, s3);
        if (jdbcProxy.update(sql, module) > 0) {
            return true;
        }

        return false;
    }

    @Override
    public <T> boolean mightContain(String module, T value) {
        assert StringUtils.isNotBlank(module) && value != null;

        List<Tuple2<Integer, Long>> hashList = GuavaBloomFilter.calculate(value);

        String sql = "SELECT id FROM renai_bloom_filter WHERE module = ? AND %s";

        List<String> s = new ArrayList<>();
        // "~hN & mask = 0" holds only when every bit of mask is already set in hN, and the
        // conditions are joined with AND, so a row must contain all bits.
        hashList.forEach(t -> s.add(String.format(" ~h%s & %s = 0 ", t._1, t._2)));

        sql = String.format(sql, String.join("AND", s));

        // A row found means the value may be present; no row means it was never put for this
        // module.
        return CollectionUtils.isNotEmpty(jdbcProxy.queryForList(sql, Integer.class, module));
    }

    @Override
    public boolean delete(String module) {
        String sql = "DELETE FROM renai_bloom_filter WHERE module = ?";
        // Returns true when at least one row for the module was deleted; false when none existed.
        if (jdbcProxy.update(sql, module) > 0) {
            return true;
        }
        return false;
    }
}
