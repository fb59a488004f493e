/*
 * Holds one optional Long, Integer or String value; Lombok @Data generates the accessors, equals,
 * hashCode and toString.
 */
package io.gitee.tziye.common;

import lombok.Data;

@Data
public class ValueResult {
    private Long lv;
    private Integer iv;
    private String sv;
}
