package io.gitee.tziye;

import io.gitee.tziye.core.lock.RenaiLock;
import io.gitee.tziye.core.msg.RenaiTopic;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import static io.gitee.tziye.common.RenaiUtil.sleepMS;
import static org.junit.jupiter.api.Assertions.*;

@SpringBootTest
class MsgLockTest {

    @Autowired
    RenaiClient client;

    final String k = "k" + System.nanoTime();

    /** Runs in another thread, so with another lock owner */
    static <T> T other(Supplier<T> supplier) {
        return CompletableFuture.supplyAsync(supplier).join();
    }

    @Test
    void topic() {
        RenaiTopic<Integer> topic = client.topic(k, "g1", Integer.class);
        assertEquals(List.of(), topic.consume(10));
        List<Integer> sent = IntStream.range(0, 20).boxed().toList();
        sent.forEach(topic::send);
        assertEquals(sent, topic.consume(30));
        assertEquals(List.of(), topic.consume(30));
        // Two consumers of group g2, together, get each message once
        RenaiTopic<Integer> topic2 = client.topic(k, "g2", Integer.class);
        List<CompletableFuture<List<Integer>>> consumers = IntStream.range(0, 2).mapToObj(i -> CompletableFuture
                .supplyAsync(() -> {
                    List<Integer> got = new ArrayList<>();
                    for (List<Integer> batch; !(batch = topic2.consume(3)).isEmpty(); ) {
                        got.addAll(batch);
                    }
                    return got;
                })).toList();
        List<Integer> all = new ArrayList<>();
        consumers.forEach(c -> all.addAll(c.join()));
        assertEquals(sent, all.stream().sorted().toList());
    }

    @Test
    void lock() {
        RenaiLock lock = client.lock(k, 10);
        assertTrue(lock.isLocked());
        assertFalse(other(() -> client.lock(k, 10).isLocked()));
        assertTrue(client.lock(k, 10).isLocked());
        lock.unlock();
        assertTrue(other(() -> client.lock(k, 1).isLocked()));
        sleepMS(1100);
        assertTrue(client.lock(k, 10).isLocked());
        // With a timeout the other thread waits until the holder unlocks
        CompletableFuture<Boolean> waiting = CompletableFuture.supplyAsync(() -> client.lock(k, 10, 5).isLocked());
        sleepMS(500);
        assertFalse(waiting.isDone());
        lock.unlock();
        assertTrue(waiting.join());
    }

    @Test
    void execute() {
        assertEquals("done", client.execute(k, 10, () -> "done"));
        assertEquals(1, client.executeNoRelease(k, 10, () -> 1));
        assertNull(other(() -> client.execute(k, 10, () -> fail("ran without the lock"))));
        assertTrue(client.lock(k, 10).unlock());
        assertEquals(2, other(() -> client.execute(k, 10, () -> 2)));
        assertTrue(client.lock(k, 10).isLocked());
    }
}
