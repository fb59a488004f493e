/*
 * Boots a Spring context, takes its RenaiClient bean, prints its status and live lookup, then
 * stores one value under "example" and checks it against one that was never stored.
 */
package io.gitee.tziye;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class RenaiExample {

    public static void main(String[] args) {
        RenaiClient client = SpringApplication.run(RenaiExample.class, args).getBean(RenaiClient.class);
        System.out.println("Registered: " + client.realStatus());
        // Looks up the same service and group that the client's own instance carries.
        System.out.println("Live: " + client.lookup(client.instance.getService(), client.instance.getGroup()));
        client.bloom().put("example", "apple");
        System.out.println("apple: " + client.bloom().mightContain("example", "apple"));
        System.out.println("pear: " + client.bloom().mightContain("example", "pear"));
        // SCHEDULER's threads keep the JVM alive
        System.exit(0);
    }
}
