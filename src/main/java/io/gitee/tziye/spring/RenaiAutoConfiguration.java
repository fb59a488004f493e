/*
 * Creates the client bean from bound properties, but only when a data source is configured. Before
 * the client is built, a missing service name and port are filled in from the Spring environment.
 */
package io.gitee.tziye.spring;

import io.gitee.tziye.RenaiClient;
import io.gitee.tziye.common.Constants;
import io.gitee.tziye.core.instance.DefaultRenaiClient;
import io.gitee.tziye.core.instance.InstanceSpec;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@EnableConfigurationProperties(RenaiProperties.class)
@Configuration
public class RenaiAutoConfiguration {

    @Autowired
    private Environment environment;

    @Bean
    public RenaiClient renaiClient(RenaiProperties renaiProperties) {
        if (renaiProperties != null && renaiProperties.dataSource() != null) {
            InstanceSpec instanceSpec = renaiProperties.instance();
            if (StringUtils.isBlank(renaiProperties.getService())) {
                // if service name is blank, use the application name
                instanceSpec.setService(environment.getProperty("spring.application.name"));
            }
            // Falls back to the default constant when neither the properties nor
            // spring.application.name supplies a name.
            if (StringUtils.isBlank(instanceSpec.getService())) {
                instanceSpec.setService(Constants.DEFAULT);
            }
            // A port of zero or below counts as unset; if server.port is also absent, the spec
            // keeps whatever port it already had.
            if (renaiProperties.getPort() <= 0) {
                Integer serverPort = environment.getProperty("server.port", Integer.class);
                if (serverPort != null) {
                    // if port is not set, use server.port
                    instanceSpec.setPort(serverPort);
                }
            }
            return new DefaultRenaiClient(renaiProperties.dataSource(), instanceSpec);
        }
        // Without properties or a data source, no client is built and the bean method returns
        // null.
        return null;
    }
}
