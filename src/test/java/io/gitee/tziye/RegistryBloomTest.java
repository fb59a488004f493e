package io.gitee.tziye;

import io.gitee.tziye.enums.InstanceStatus;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.annotation.DirtiesContext;

import static org.junit.jupiter.api.Assertions.*;

@SpringBootTest
class RegistryBloomTest {

    @Autowired
    RenaiClient client;

    @Test
    @DirtiesContext
    void registry() {
        String id = client.instance.getId(), service = client.instance.getService(), g = client.instance.getG();
        // renai.service is not set: the application name stands in
        assertEquals("renai-example", service);
        assertEquals(InstanceStatus.Live, client.realStatus().getStatus());
        assertTrue(client.lookup(service, g).stream().anyMatch(i -> i.getId().equals(id)));
        assertTrue(client.lookup(service + "-other", g).stream().noneMatch(i -> i.getId().equals(id)));
        client.shutdown();
        assertEquals(InstanceStatus.Dead, client.realStatus().getStatus());
        assertTrue(client.lookup(service, g).stream().noneMatch(i -> i.getId().equals(id)));
    }

    @Test
    void bloom() {
        String module = "bloom" + System.nanoTime();
        client.bloom().put(module, "apple");
        client.bloom().put(module, 42);
        assertTrue(client.bloom().mightContain(module, "apple"));
        assertTrue(client.bloom().mightContain(module, 42));
        assertFalse(client.bloom().mightContain(module, "pear"));
        assertFalse(client.bloom().mightContain(module + "x", "apple"));
        assertTrue(client.bloom().delete(module));
        assertFalse(client.bloom().mightContain(module, "apple"));
    }
}
