/*
 * What an instance declares about itself: group (Constants.DEFAULT unless set), service name and
 * port.
 */
package io.gitee.tziye.core.instance;

import io.gitee.tziye.common.Constants;

import lombok.Data;

@Data
public class InstanceSpec {
    private String group = Constants.DEFAULT;
    private String service;
    private int port;
}
