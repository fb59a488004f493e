package io.gitee.tziye;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/** A Spring Boot application that takes the RenaiClient bean, uses the registry and the Bloom filter, and exits */
@SpringBootApplication
public class RenaiExample {

    public static void main(String[] args) {
        RenaiClient client = SpringApplication.run(RenaiExample.class, args).getBean(RenaiClient.class);
        System.out.println("This instance: " + client.realStatus());
        System.out.println("Live instances of its service: " + client.lookup(client.instance.getService(),
                client.instance.getG()));
        client.bloom().put("example", "apple");
        System.out.println("apple might be in: " + client.bloom().mightContain("example", "apple"));
        System.out.println("pear might be in: " + client.bloom().mightContain("example", "pear"));
        // SCHEDULER's threads keep the JVM alive; the shutdown hook marks this instance Dead
        System.exit(0);
    }
}
