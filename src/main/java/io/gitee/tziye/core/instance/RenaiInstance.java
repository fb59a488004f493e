/*
 * One row of renai_instance, either filled by BeanPropertyRowMapper through the no-arg constructor
 * and setters, or built locally from an id, an ip and an InstanceSpec.
 */
package io.gitee.tziye.core.instance;

import io.gitee.tziye.enums.InstanceStatus;

import java.util.Date;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class RenaiInstance {
    private String id;
    private String group;
    private String service;
    private String ip;
    private int port;
    private InstanceStatus status;
    private Date createTime;
    private Date updateTime;

    /**
     * status, createTime and updateTime stay null here; only rows read back from the table carry
     * them.
     */
    public RenaiInstance(String id, String ip, InstanceSpec instanceSpec) {
        this.id = id;
        this.ip = ip;
        this.group = instanceSpec.getGroup();
        this.service = instanceSpec.getService();
        this.port = instanceSpec.getPort();
    }
}
