package io.gitee.tziye;

import io.gitee.tziye.core.search.RenaiSearch;
import io.gitee.tziye.enums.TimePattern;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import static io.gitee.tziye.enums.SearchType.*;
import static org.junit.jupiter.api.Assertions.*;

@SpringBootTest
class SearchFsIdTest {

    @Autowired
    RenaiClient client;

    final String k = "k" + System.nanoTime();

    @Test
    void search() {
        RenaiSearch<String> search = client.search(k, String.class);
        search.save("1", "apple banana cherry");
        search.save("2", "apple grape");
        search.save("3", "melon orange");
        assertEquals(List.of("apple banana cherry"), search.search("banana", natural));
        assertEquals(List.of("apple grape"), search.search("apple grape", bool_must));
        assertEquals(List.of(), search.search("banana", bool_mustNot));
        assertEquals(List.of("apple banana cherry"), search.search("ban", bool_startWith));
        assertEquals(List.of("melon orange"), search.search("melon", expansion));
        search.save("3", "kiwi");
        assertEquals(List.of(), search.search("melon", natural));
        assertTrue(search.delete("1"));
        assertEquals(List.of(), search.search("banana", natural));
        assertTrue(search.drop());
        assertEquals(List.of(), search.search("apple", natural));
        assertFalse(search.drop());
    }

    @Test
    void fs() {
        byte[] content = {0, 1, -1, 10, 13};
        client.fs().write(k, content);
        assertArrayEquals(content, client.fs().read(k));
        client.fs().write(k, new byte[]{7});
        assertArrayEquals(new byte[]{7}, client.fs().read(k));
        assertTrue(client.fs().delete(k));
        assertNull(client.fs().read(k));
        assertFalse(client.fs().delete(k));
    }

    @Test
    void id() {
        String year = TimePattern.YY.format();
        assertEquals(List.of(k + year + 1, k + year + 2), client.id().generate(k, TimePattern.YY, 2));
        assertEquals(List.of(k + year + 3), client.id().generate(k, TimePattern.YY, 1));
        assertEquals(List.of("o" + k + year + 1), client.id().generate("o" + k, TimePattern.YY, 1));
        long now = System.currentTimeMillis() / 1000;
        long epoch = Long.parseLong(client.id().generate(k, TimePattern.EPOCHS, 1).get(0).substring(k.length(), 
                k.length() + 10));
        assertTrue(Math.abs(epoch - now) <= 1);
        String day = new java.text.SimpleDateFormat("yyyyMMdd").format(new Date());
        assertEquals(k + day + 1, client.id().generate(k, TimePattern.YYMD, 1).get(0));
    }
}
