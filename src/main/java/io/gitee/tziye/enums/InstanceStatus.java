package io.gitee.tziye.enums;

/**
 * Liveness of a registered instance; only these two states exist.
 */
public enum InstanceStatus {
    /** 在线 */
    Live,
    /** 离线 */
    Dead;
}
