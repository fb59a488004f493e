/*
 * Computes which bits a value sets in a 131072-bit Bloom filter by hashing its string form with
 * 128-bit Murmur3. Each bit is returned as a (64-bit word index, mask) pair for
 * DefaultBloomOperator to turn into SQL.
 */
package io.gitee.tziye.core.bloom;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;
import com.google.common.primitives.Longs;

import io.gitee.tziye.common.RenaiUtil;
import io.vavr.Tuple2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GuavaBloomFilter {

    /**
     * A long has 2^6 = 64 bits, so shifting a bit index right by 6 gives its word: 131072 bits
     * give word indexes 0 to 2047.
     */
    private static final int LONG_ADDRESSABLE_BITS = 6;

    // One table column a long: MariaDB refuses a table of 4044 BIGINT columns ("Table definition is too large",
    // about 2,500 is the ceiling), so 2048 columns of renai_bloom_filter (MyISAM) hold the bits
    private static final int bitSize = 131072;

    /**
     * Each value sets at most 10 bits; fewer pairs are returned when several bits fall in the same
     * word.
     */
    private static final int numHashFunctions = 10;

    /**
     * 计算value需要命中的布隆过滤桶
     */
    public static <T> List<Tuple2<Integer, Long>> calculate(T value) {
        byte[] bytes = hash(value);

        long hash1 = lowerEight(bytes);
        long hash2 = upperEight(bytes);

        List<Tuple2<Integer, Long>> list = new ArrayList<>();
        Set<Integer> set = new HashSet<>();

        // Double hashing: bit i is derived from hash1 + i * hash2, with the sign bit cleared and
        // the result reduced mod 131072.
        long combinedHash = hash1;
        for (int i = 0; i < numHashFunctions; i++) {
            // Make the combined hash positive and indexable
            long bitIndex = (combinedHash & Long.MAX_VALUE) % bitSize;

            int longIndex = (int) (bitIndex >>> LONG_ADDRESSABLE_BITS);
            // Java uses only the low 6 bits of a long shift count, so bit index 200 gives word 3
            // and mask 1L << 8 = 256.
            long mask = 1L << bitIndex;

            if (!set.contains(longIndex)) {
                list.add(new Tuple2<>(longIndex, mask));
                set.add(longIndex);
            } else {
                // Another bit in a word already listed is ORed into that word's mask, so each word
                // index appears only once.
                list.replaceAll(t -> t._1 == longIndex ? t.update2(t._2 | mask) : t);
            }
            combinedHash += hash2;
        }

        return list;
    }

    public static <T> byte[] hash(T value) {

        // Values whose RenaiUtil.string forms are equal hash identically, since only that UTF-8
        // string is fed to the hash.
        return Hashing.murmur3_128()
                .hashObject(value, (v, into) -> into.putString(RenaiUtil.string(v), Charsets.UTF_8))
                .asBytes();
    }

    private static long lowerEight(byte[] bytes) {
        // Reads bytes 0 to 7 with byte 0 as the least significant, i.e. as a little-endian long;
        // upperEight does the same for bytes 8 to 15.
        return Longs.fromBytes(bytes[7], bytes[6], bytes[5], bytes[4], bytes[3], bytes[2], bytes[1], bytes[0]);
    }

    private static long upperEight(byte[] bytes) {
        return Longs.fromBytes(bytes[15], bytes[14], bytes[13], bytes[12], bytes[11], bytes[10], bytes[9], bytes[8]);
    }
}
