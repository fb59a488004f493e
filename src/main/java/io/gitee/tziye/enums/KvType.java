/*
 * Maps each kind of stored key-value structure to the names of the table and view that hold its
 * keys and, for list, priority queue and map, the table and view that hold their values. Pair
 * keeps key and value in one table, so its value names are null.
 */
package io.gitee.tziye.enums;

/**
 * 建议key和value都按string类型处理
 */
public enum KvType {
    /** KV键值对 */
    Pair("renai_kv_pair", "renai_kv_pair_valid", null, null),
    /** 列表 */
    List("renai_kv_list_key", "renai_kv_list_key_valid", "renai_kv_list_value", "renai_kv_list_value_valid"),
    /** 优先级队列 */
    PriorityQ("renai_kv_queue_key", "renai_kv_queue_key_valid", "renai_kv_queue_value", "renai_kv_queue_value_valid"),
    /** 单层Map */
    Map("renai_kv_map_key", "renai_kv_map_key_valid", "renai_kv_map_value", "renai_kv_map_value_valid");

    public String getKTable() {
        return kTable;
    }

    public String getKView() {
        return kView;
    }

    /**
     * For Pair this and getVView return null, so any caller building SQL from them must handle
     * that case.
     */
    public String getVTable() {
        return vTable;
    }

    public String getVView() {
        return vView;
    }

    private final String kTable;
    private final String kView;
    private final String vTable;
    private final String vView;

    private KvType(String kTable, String kView, String vTable, String vView) {
        this.kTable = kTable;
        this.kView = kView;
        this.vTable = vTable;
        this.vView = vView;
    }
}
