/*
 * Shared string constants: renai_-prefixed identifiers grouped by feature (key-value pair, list,
 * queue and map, messages, lock, text, id), keys for named values and results, a default name and
 * the "::" delimiter. Only DELIMITER is used in the client shown, where it joins group and service
 * into a default topic group.
 */
package io.gitee.tziye.common;

public class Constants {

    /**
     * Identifiers are grouped by feature prefix: KV_PAIR, KV_LIST, KV_QUEUE, KV_MAP, MSG, LOCK,
     * TEXT and ID; each value repeats its constant name in lower case after "renai_".
     */
    public static final String KV_PAIR_INCR = "renai_kv_pair_incr";

    public static final String KV_LIST_INSERT = "renai_kv_list_insert";

    public static final String KV_LIST_RANGE = "renai_kv_list_range";

    public static final String KV_QUEUE_ADD = "renai_kv_queue_add";

    public static final String KV_QUEUE_RANGE = "renai_kv_queue_range";

    public static final String KV_QUEUE_RANGE_SCORE = "renai_kv_queue_range_score";

    public static final String KV_QUEUE_RANK = "renai_kv_queue_rank";

    public static final String KV_QUEUE_INCR = "renai_kv_queue_incr";

    public static final String KV_MAP_SET = "renai_kv_map_set";

    public static final String KV_MAP_GET = "renai_kv_map_get";

    public static final String KV_MAP_INCR = "renai_kv_map_incr";

    public static final String MSG_CONSUME = "renai_msg_consume";

    public static final String LOCK_LOCK = "renai_lock_lock";

    public static final String TEXT_SAVE = "renai_text_save";

    public static final String TEXT_DELETE = "renai_text_delete";

    public static final String TEXT_DROP = "renai_text_drop";

    public static final String TEXT_SEARCH = "renai_text_search";

    public static final String ID_GENERATE = "renai_id_generate";

    /**
     * RESULT, UPDATED and RESULT_SET are result keys; RESULT_SET carries a "#" prefix and numeric
     * suffix, unlike the others.
     */
    public static final String RESULT = "result";

    public static final String UPDATED = "updated";

    public static final String RESULT_SET = "#result-set-1";

    public static final String DEFAULT = "default";

    /**
     * Several value keys carry an i prefix (iKey, iValue, iScore) and others do not (instanceId,
     * subKey, expireSeconds, flag), so each must be matched exactly as spelled.
     */
    public static final String INSTANCE = "instanceId";

    public static final String KEY = "iKey";

    public static final String SUB_KEY = "subKey";

    public static final String VALUE = "iValue";

    public static final String EXPIRE_SECONDS = "expireSeconds";

    public static final String SCORE = "iScore";

    public static final String FLAG = "flag";

    public static final String REV = "rev";

    public static final String START = "iStart";

    public static final String END = "iEnd";

    public static final String SIZE = "size";

    public static final String IDX = "iIdx";

    public static final String TOPIC = "iTopic";

    public static final String GROUP = "iGroup";

    public static final String MODULE = "iModule";

    public static final String BUSINESS_ID = "businessId";

    public static final String SCRIPT = "script";

    public static final String PREFIX = "iPrefix";

    public static final String PATTERN = "iPattern";

    public static final String STEP = "step";

    /**
     * Joins parts of a composite name, e.g. group "g" and service "s" become "g::s".
     */
    public static final String DELIMITER = "::";
}
