/*
 * Integration tests that run each operator through the autowired RenaiClient against the database
 * of the Spring Boot context. Each test gets its own key k, so tests share no stored data. other
 * runs work on a pool thread, which locking treats as another owner. The expected values trace the
 * contracts: replace on write, inclusive ranges, expiry, per-group delivery and lock expiry and
 * waiting.
 */
package io.gitee.tziye;

import io.gitee.tziye.core.kv.model.RenaiList;
import io.gitee.tziye.core.kv.model.RenaiMap;
import io.gitee.tziye.core.kv.model.RenaiPriorityQ;
import io.gitee.tziye.core.msg.RenaiTopic;
import io.gitee.tziye.core.search.RenaiSearch;
import io.gitee.tziye.enums.InstanceStatus;
import io.gitee.tziye.enums.TimePattern;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.dao.DataAccessException;
import org.springframework.test.annotation.DirtiesContext;

import static io.gitee.tziye.common.RenaiUtil.sleepMS;
import static io.gitee.tziye.enums.SearchType.*;
import static org.junit.jupiter.api.Assertions.*;

@SpringBootTest
class RenaiClientTest {

    @Autowired
    RenaiClient client;

    /**
     * JUnit creates a test instance per method by default, so every test gets a fresh key, and
     * rows from earlier runs do not interfere.
     */
    final String k = "k" + System.nanoTime();

    /** Another thread: another lock owner */
    static <T> CompletableFuture<T> other(Supplier<T> supplier) {
        // Runs on the common ForkJoinPool; join() rethrows a failure from the supplier.
        return CompletableFuture.supplyAsync(supplier);
    }

    @Test
    @DirtiesContext
    void registry() {
        String id = client.instance.getId(), service = client.instance.getService(), group = client.instance.getGroup();
        // Must match the service configured for the test context.
        assertEquals("renai-example", service);
        assertEquals(InstanceStatus.Live, client.realStatus().getStatus());
        // The own instance is found by service and group, while a service with no instances gives
        // an empty list.
        assertTrue(client.lookup(service, group).stream().anyMatch(i -> i.getId().equals(id)));
        assertTrue(client.lookup(service + "-other", group).isEmpty());
        client.shutdown();
        // After shutdown the row still exists, now Dead.
        assertEquals(InstanceStatus.Dead, client.realStatus().getStatus());
    }

    @Test
    void bloom() {
        client.bloom().put(k, "apple");
        assertTrue(client.bloom().mightContain(k, "apple"));
        // "pear" was never added; a bloom filter can report false positives, so this expects none
        // for this key.
        assertFalse(client.bloom().mightContain(k, "pear"));
        // Another key has its own filter.
        assertFalse(client.bloom().mightContain(k + "x", "apple"));
        assertTrue(client.bloom().delete(k));
        assertFalse(client.bloom().mightContain(k, "apple"));
    }

    @Test
    void pair() {
        client.pair().set(k, List.of(1, 2), null);
        assertEquals(List.of(1, 2), client.pair().get(k, List.class));
        // Absent counts as 0: 0 + 5 = 5, then 5 + 3 = 8.
        assertEquals(5, client.pair().incr(k + "n", 5, null));
        assertEquals(8, client.pair().incr(k + "n", 3, null));
        assertTrue(client.pair().delete(k));
        assertNull(client.pair().get(k, List.class));
        // Writes "a" and keeps it locally for 60 s, so the "b" written next is not seen by
        // cached.get(), while an uncached pair reads "b".
        var cached = client.pair(k, "a", String.class, null, 60);
        client.pair().set(k, "b", null);
        assertEquals("a", cached.get());
        assertEquals("b", client.pair(k, null, String.class).get());
        // A lasting failure is not retried
        assertTimeout(java.time.Duration.ofSeconds(1), () -> assertThrows(DataAccessException.class,
                () -> client.pair().set("k".repeat(300), 1, null)));
    }

    @Test
    void expiry() {
        // Every write here expires after 1 s; the 1.1 s sleep passes that.
        client.pair().set(k, "v", 1);
        client.pair().incr(k + "n", 5, 1);
        RenaiMap<String> map = client.map(k, String.class, 1);
        map.set("a", "x");
        RenaiList<String> list = client.list(k, String.class, 1);
        list.insert(null, List.of("a"));
        client.priorityQ().add(k, "a", 1, 1);
        sleepMS(1100);
        assertNull(client.pair().get(k, String.class));
        assertNull(map.get("a"));
        assertEquals(List.of(), list.range(0, 5));
        // A write starts an expired key afresh
        assertEquals(1, client.pair().incr(k + "n", 1, null));
        map.set("b", "y");
        // Writing "b" does not bring back the expired "a".
        assertNull(map.get("a"));
        list.insert(null, List.of("c"));
        assertEquals(List.of("c"), list.range(0, 5));
        client.priorityQ().incr(k, "b", 2);
        // b starts from score 0, and the expired a is gone.
        assertEquals(List.of("b"), client.priorityQ().range(k, 0, 5, false, String.class));
    }

    @Test
    void map() {
        RenaiMap<String> map = client.map(k, String.class);
        map.set("a", "x");
        map.set("b", "y");
        assertEquals(List.of("x", "y"), List.of(map.get("a"), map.get("b")));
        assertEquals(4, map.incr("n", 4));
        // Negative steps are allowed: 4 - 3 = 1.
        assertEquals(1, map.incr("n", -3));
    }

    @Test
    void list() {
        RenaiList<String> list = client.list(k, String.class);
        list.insert(null, List.of("a", "b"));
        list.insert(null, List.of("c"));
        list.insert(1, List.of("x", "y"));
        // Trace: [a, b], appending c gives [a, b, c], and x, y before position 1 give [a, x, y, b,
        // c]. An end of 9, past the size, returns just those five.
        assertEquals(List.of("a", "x", "y", "b", "c"), list.range(0, 9));
        // Both ends are inclusive: positions 1, 2 and 3.
        assertEquals(List.of("x", "y", "b"), list.range(1, 3));
    }

    @Test
    void priorityQ() {
        RenaiPriorityQ<String> queue = client.priorityQ(k, String.class);
        queue.add("a", 3);
        queue.add("b", 1);
        queue.add("c", 2);
        // Scores b 1, c 2, a 3 give b, c, a ascending; reversed positions 0 to 1 are a, c.
        assertEquals(List.of("b", "c", "a"), queue.range(0, 2, false));
        assertEquals(List.of("a", "c"), queue.range(0, 1, true));
        // Score bounds 1 and 2 are inclusive.
        assertEquals(List.of("c", "b"), queue.rangeByScore(1, 2, true));
        // a is at position 2 ascending and 0 descending.
        assertEquals(List.of(2, 0), List.of(queue.rank("a", false), queue.rank("a", true)));
        assertNull(queue.rank("z", false));
        // 1 + 5 = 6.
        assertEquals(6, queue.incr("b", 5));
        queue.add("a", 10);
        // Adding a again replaces its score: c 2, b 6, a 10.
        assertEquals(List.of("c", "b", "a"), queue.range(0, 9, false));
    }

    @Test
    void topic() {
        RenaiTopic<Integer> topic = client.topic(k, "g1", Integer.class);
        assertEquals(List.of(), topic.consume(10));
        List<Integer> sent = IntStream.range(0, 20).boxed().toList();
        sent.forEach(topic::send);
        // Asking for 30 of 20 returns all 20, in send order.
        assertEquals(sent, topic.consume(30));
        // Two consumers of another group, at once, get each message once between them
        RenaiTopic<Integer> topic2 = client.topic(k, "g2", Integer.class);
        // g2 starts from the first message although g1 has read them all. Each consumer takes
        // batches of 3 until a batch comes back empty.
        Supplier<Stream<Integer>> consumer = () -> Stream.generate(() -> topic2.consume(3))
                .takeWhile(batch -> !batch.isEmpty()).flatMap(List::stream).toList().stream();
        var first = other(consumer);
        // The sorted union equals sent, so no message was lost or given to both consumers.
        assertEquals(sent, Stream.concat(consumer.get(), first.join()).sorted().toList());
    }

    @Test
    void lock() {
        // The test thread locks, another thread is refused, and locking again as the same owner
        // succeeds before unlock releases.
        assertTrue(client.lock(k, 10).isLocked());
        assertFalse(other(() -> client.lock(k, 10).isLocked()).join());
        assertTrue(client.lock(k, 10).unlock());
        // Another thread holds the lock for 1 s and never unlocks. After 1.1 s it has expired, so
        // executeNoRelease takes it, returns 1 and keeps it.
        assertTrue(other(() -> client.lock(k, 1).isLocked()).join());
        sleepMS(1100);
        assertEquals(1, client.executeNoRelease(k, 10, () -> 1));
        // With a 5 s timeout, this thread retries every 100 ms while the test thread holds the
        // lock.
        var waiting = other(() -> client.lock(k, 10, 5).isLocked());
        // A third owner cannot lock, so execute returns null without running the supplier.
        assertNull(other(() -> client.execute(k, 10, () -> fail("ran without the lock"))).join());
        sleepMS(500);
        // Still waiting after 500 ms.
        assertFalse(waiting.isDone());
        // The holder runs execute, gets 2 and releases, after which the waiting thread is expected
        // to get the lock within its 5 s.
        assertEquals(2, client.execute(k, 10, () -> 2));
        assertTrue(waiting.join());
    }

    @Test
    void search() {
        RenaiSearch<String> search = client.search(k, String.class);
        search.save("1", "apple banana cherry");
        search.save("2", "apple grape");
        search.save("3", "melon orange");
        // Only text 1 contains banana.
        assertEquals(List.of("apple banana cherry"), search.search("banana", natural));
        assertEquals(List.of("apple grape"), search.search("apple grape", bool_must));
        // A single excluded word matches nothing.
        assertEquals(List.of(), search.search("banana", bool_mustNot));
        // The prefix "ban" matches banana.
        assertEquals(List.of("apple banana cherry"), search.search("ban", bool_startWith));
        assertEquals(List.of("melon orange"), search.search("melon", expansion));
        search.save("3", "kiwi");
        // Saving id 3 again replaced "melon orange" with "kiwi".
        assertEquals(List.of(), search.search("melon", natural));
        assertTrue(search.delete("1"));
        assertTrue(search.drop());
        // After drop, the module holds nothing.
        assertEquals(List.of(), search.search("apple", natural));
    }

    @Test
    void fs() {
        client.fs().write(k, new byte[]{0, -1});
        // The second write replaces the first; the -1 checks that signed bytes read back
        // unchanged.
        client.fs().write(k, new byte[]{7, -1});
        assertArrayEquals(new byte[]{7, -1}, client.fs().read(k));
        assertTrue(client.fs().delete(k));
        assertNull(client.fs().read(k));
    }

    @Test
    void id() {
        String year = TimePattern.YY.format();
        // A new prefix counts 1 and 2, the next call continues with 3, and another prefix starts
        // again at 1.
        assertEquals(List.of(k + year + 1, k + year + 2), client.id().generate(k, TimePattern.YY, 2));
        assertEquals(List.of(k + year + 3), client.id().generate(k, TimePattern.YY, 1));
        assertEquals(List.of("o" + k + year + 1), client.id().generate("o" + k, TimePattern.YY, 1));
        // The regex expects the EPOCHS time part to be "1" and nine digits, and the counter is 1
        // because this prefix and time pair is new.
        assertTrue(client.id().generate(k, TimePattern.EPOCHS, 1).get(0).matches(k + "1\\d{9}1"));
    }
}
