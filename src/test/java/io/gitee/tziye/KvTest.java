package io.gitee.tziye;

import io.gitee.tziye.core.kv.model.RenaiList;
import io.gitee.tziye.core.kv.model.RenaiMap;
import io.gitee.tziye.core.kv.model.RenaiPair;
import io.gitee.tziye.core.kv.model.RenaiPriorityQ;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import static io.gitee.tziye.common.RenaiUtil.sleepMS;
import static org.junit.jupiter.api.Assertions.*;

@SpringBootTest
class KvTest {

    record Fruit(String name, int weight) {
    }

    @Autowired
    RenaiClient client;

    final String k = "k" + System.nanoTime();

    @Test
    void pair() {
        client.pair().set(k, "v", null);
        assertEquals("v", client.pair().get(k, String.class));
        client.pair().set(k + "b", new Fruit("apple", 3), null);
        assertEquals(new Fruit("apple", 3), client.pair().get(k + "b", Fruit.class));
        assertEquals(5, client.pair().incr(k + "n", 5, null));
        assertEquals(8, client.pair().incr(k + "n", 3, null));
        assertTrue(client.pair().delete(k));
        assertNull(client.pair().get(k, String.class));
        assertFalse(client.pair().delete(k));

        RenaiPair<String> cached = client.pair(k, "a", String.class, null, 60);
        RenaiPair<String> plain = client.pair(k, null, String.class);
        assertEquals("a", cached.get());
        client.pair().set(k, "b", null);
        assertEquals("a", cached.get());
        assertEquals("b", plain.get());
    }

    @Test
    void expiry() {
        client.pair().set(k, "v", 1);
        client.pair().incr(k + "n", 5, 1);
        RenaiMap<String> map = client.map(k, String.class, 1);
        map.set("a", "x");
        RenaiList<String> list = client.list(k, String.class, 1);
        list.insert(null, List.of("a", "b"));
        RenaiPriorityQ<String> queue = client.priorityQ(k, String.class, 1);
        queue.add("a", 1);
        assertEquals("v", client.pair().get(k, String.class));
        assertEquals("x", map.get("a"));
        sleepMS(1100);
        assertNull(client.pair().get(k, String.class));
        assertEquals(1, client.pair().incr(k + "n", 1, null));
        assertNull(map.get("a"));
        assertEquals(List.of(), list.range(0, 5));
        assertNull(queue.rank("a", false));
        // A write starts the key afresh
        map.set("b", "y");
        assertNull(map.get("a"));
        list.insert(null, List.of("c"));
        assertEquals(List.of("c"), list.range(0, 5));
        assertEquals(2, queue.incr("b", 2));
        assertEquals(List.of("b"), queue.range(0, 5, false));
    }

    @Test
    void map() {
        RenaiMap<Fruit> map = client.map(k, Fruit.class);
        map.set("a", new Fruit("apple", 1));
        map.set("b", new Fruit("pear", 2));
        assertEquals(new Fruit("apple", 1), map.get("a"));
        assertEquals(new Fruit("pear", 2), map.get("b"));
        assertNull(map.get("c"));
        assertEquals(4, client.map().incr(k, "n", 4, null));
        assertEquals(1, client.map().incr(k, "n", -3, null));
    }

    @Test
    void list() {
        RenaiList<String> list = client.list(k, String.class);
        list.insert(null, List.of("a", "b"));
        list.insert(null, List.of("c"));
        assertEquals(List.of("a", "b", "c"), list.range(0, 2));
        list.insert(1, List.of("x", "y"));
        assertEquals(List.of("a", "x", "y", "b", "c"), list.range(0, 9));
        assertEquals(List.of("x", "y", "b"), list.range(1, 3));
    }

    @Test
    void priorityQ() {
        RenaiPriorityQ<String> queue = client.priorityQ(k, String.class);
        queue.add("a", 3);
        queue.add("b", 1);
        queue.add("c", 2);
        assertEquals(List.of("b", "c", "a"), queue.range(0, 2, false));
        assertEquals(List.of("a", "c"), queue.range(0, 1, true));
        assertEquals(List.of("b", "c"), queue.rangeByScore(1, 2, false));
        assertEquals(List.of("c", "b"), queue.rangeByScore(1, 2, true));
        assertEquals(2, queue.rank("a", false));
        assertEquals(0, queue.rank("a", true));
        assertNull(queue.rank("z", false));
        assertEquals(6, queue.incr("b", 5));
        assertEquals(List.of("c", "a", "b"), queue.range(0, 9, false));
        queue.add("a", 10);
        assertEquals(List.of("c", "b", "a"), queue.range(0, 9, false));
    }
}
