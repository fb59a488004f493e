/*
 * Spring Boot binds renai.* settings here. dataSource and instance turn them into a
 * HikariDataSource and an InstanceSpec, the two arguments DefaultRenaiClient's constructor takes.
 */
package io.gitee.tziye.spring;

import com.zaxxer.hikari.HikariDataSource;

import io.gitee.tziye.common.Constants;
import io.gitee.tziye.core.instance.InstanceSpec;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.context.properties.ConfigurationProperties;

import lombok.Data;

@Data
@ConfigurationProperties(prefix = "renai")
public class RenaiProperties {
    private String url;
    private String username;
    private String password;
    private String schema;
    private String group = Constants.DEFAULT;
    private String service;
    private int port;

    public HikariDataSource dataSource() {
        // A missing or blank url creates no pool and returns null.
        if (StringUtils.isBlank(url)) {
            return null;
        }
        // Each call builds a new pool with its own connections.
        HikariDataSource dataSource = new HikariDataSource();
        dataSource.setJdbcUrl(url);
        dataSource.setUsername(username);
        dataSource.setPassword(password);
        dataSource.setSchema(schema);
        return dataSource;
    }

    public InstanceSpec instance() {
        // A new spec on each call. group is Constants.DEFAULT unless renai.group is set, and port
        // is 0 when unset.
        InstanceSpec instanceSpec = new InstanceSpec();
        instanceSpec.setGroup(group);
        instanceSpec.setService(service);
        instanceSpec.setPort(port);
        return instanceSpec;
    }
}
