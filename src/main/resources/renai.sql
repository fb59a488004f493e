-- Schema of renai, for a new database: the one that renai.url names
CREATE TABLE renai_instance (id VARCHAR(64) PRIMARY KEY, `group` VARCHAR(255) NOT NULL,
    service VARCHAR(255) NOT NULL, ip VARCHAR(64), port INT, status VARCHAR(16) NOT NULL,
    create_time DATETIME NOT NULL DEFAULT NOW(), update_time DATETIME NOT NULL DEFAULT NOW(), KEY (service, `group`));

DELIMITER $$
-- One BIGINT UNSIGNED column a long of GuavaBloomFilter: h0 ... h2047
CREATE PROCEDURE renai_bloom_create()
BEGIN
    DECLARE i INT DEFAULT 0;
    SET @s = 'CREATE TABLE renai_bloom_filter (id INT AUTO_INCREMENT PRIMARY KEY,
        module VARCHAR(255) NOT NULL UNIQUE, update_time DATETIME NOT NULL DEFAULT NOW()';
    WHILE i < 2048 DO
        SET @s = CONCAT(@s, ', h', i, ' BIGINT UNSIGNED NOT NULL DEFAULT 0'), i = i + 1;
    END WHILE;
    EXECUTE IMMEDIATE CONCAT(@s, ') ENGINE=MyISAM');
END$$
DELIMITER ;
CALL renai_bloom_create();
DROP PROCEDURE renai_bloom_create;

-- Key-value: expire_time NULL never expires; the *_valid views hold only live keys
CREATE TABLE renai_kv_pair (k VARCHAR(255) PRIMARY KEY, v LONGTEXT, expire_time DATETIME(3));
CREATE TABLE renai_kv_map_key (k VARCHAR(255) PRIMARY KEY, expire_time DATETIME(3));
CREATE TABLE renai_kv_map_value (k VARCHAR(255), sub_key VARCHAR(255), v LONGTEXT,
    PRIMARY KEY (k, sub_key), FOREIGN KEY (k) REFERENCES renai_kv_map_key (k) ON DELETE CASCADE);
CREATE TABLE renai_kv_list_key (k VARCHAR(255) PRIMARY KEY, expire_time DATETIME(3));
CREATE TABLE renai_kv_list_value (id BIGINT AUTO_INCREMENT PRIMARY KEY, k VARCHAR(255) NOT NULL,
    idx INT NOT NULL, v LONGTEXT, KEY (k, idx), FOREIGN KEY (k) REFERENCES renai_kv_list_key (k) ON DELETE CASCADE);
CREATE TABLE renai_kv_queue_key (k VARCHAR(255) PRIMARY KEY, expire_time DATETIME(3));
CREATE TABLE renai_kv_queue_value (k VARCHAR(255), v VARCHAR(500), score BIGINT NOT NULL,
    PRIMARY KEY (k, v), FOREIGN KEY (k) REFERENCES renai_kv_queue_key (k) ON DELETE CASCADE);
CREATE VIEW renai_kv_pair_valid AS
    SELECT * FROM renai_kv_pair WHERE IFNULL(expire_time > NOW(3), 1);
CREATE VIEW renai_kv_map_key_valid AS
    SELECT * FROM renai_kv_map_key WHERE IFNULL(expire_time > NOW(3), 1);
CREATE VIEW renai_kv_map_value_valid AS
    SELECT v.* FROM renai_kv_map_value v JOIN renai_kv_map_key_valid USING (k);
CREATE VIEW renai_kv_list_key_valid AS
    SELECT * FROM renai_kv_list_key WHERE IFNULL(expire_time > NOW(3), 1);
CREATE VIEW renai_kv_list_value_valid AS
    SELECT v.* FROM renai_kv_list_value v JOIN renai_kv_list_key_valid USING (k);
CREATE VIEW renai_kv_queue_key_valid AS
    SELECT * FROM renai_kv_queue_key WHERE IFNULL(expire_time > NOW(3), 1);
CREATE VIEW renai_kv_queue_value_valid AS
    SELECT v.* FROM renai_kv_queue_value v JOIN renai_kv_queue_key_valid USING (k);

CREATE TABLE renai_msg (id BIGINT AUTO_INCREMENT PRIMARY KEY, topic VARCHAR(255) NOT NULL,
    v LONGTEXT, KEY (topic, id));
-- offset_id: the last message id that the group has received
CREATE TABLE renai_msg_group (topic VARCHAR(255), `group` VARCHAR(255), offset_id BIGINT NOT NULL DEFAULT 0,
    PRIMARY KEY (topic, `group`));
CREATE TABLE renai_lock (k VARCHAR(255) PRIMARY KEY, owner VARCHAR(255) NOT NULL,
    expire_time DATETIME(3) NOT NULL);
CREATE TABLE renai_text (id BIGINT AUTO_INCREMENT PRIMARY KEY, module VARCHAR(255) NOT NULL,
    business_id VARCHAR(255) NOT NULL, v LONGTEXT, UNIQUE KEY (module, business_id), FULLTEXT KEY (v));
CREATE TABLE renai_fs (path VARCHAR(500) PRIMARY KEY, content LONGBLOB);
CREATE TABLE renai_id (prefix VARCHAR(255), time_part VARCHAR(32), seq BIGINT NOT NULL,
    PRIMARY KEY (prefix, time_part));

DELIMITER $$
-- The key row of table tbl for a write: an expired key starts afresh (its values go by cascade); keep keeps the expiry
CREATE PROCEDURE renai_kv_key(tbl TEXT, iKey TEXT, expireSeconds INT, keep BOOLEAN)
BEGIN
    EXECUTE IMMEDIATE CONCAT('DELETE FROM ', tbl, ' WHERE k = ? AND expire_time <= NOW(3)') USING iKey;
    EXECUTE IMMEDIATE CONCAT('INSERT INTO ', tbl, '(k, expire_time) VALUES (?, NOW(3) + INTERVAL ? SECOND) ',
        'ON DUPLICATE KEY UPDATE expire_time = IF(?, expire_time, VALUES(expire_time))') USING iKey, expireSeconds, keep;
END$$

CREATE PROCEDURE renai_kv_pair_incr(iKey TEXT, iValue BIGINT, expireSeconds INT)
BEGIN
    START TRANSACTION;
    INSERT INTO renai_kv_pair VALUES (iKey, iValue, NOW(3) + INTERVAL expireSeconds SECOND) ON DUPLICATE KEY
        UPDATE v = IF(expire_time <= NOW(3), 0, CAST(v AS SIGNED)) + iValue, expire_time = VALUES(expire_time);
    SELECT CAST(v AS SIGNED) AS lv FROM renai_kv_pair WHERE k = iKey;
    COMMIT;
END$$

CREATE PROCEDURE renai_kv_map_set(iKey TEXT, subKey TEXT, iValue LONGTEXT, expireSeconds INT)
BEGIN
    START TRANSACTION;
    CALL renai_kv_key('renai_kv_map_key', iKey, expireSeconds, FALSE);
    INSERT INTO renai_kv_map_value VALUES (iKey, subKey, iValue) ON DUPLICATE KEY UPDATE v = iValue;
    COMMIT;
END$$

CREATE PROCEDURE renai_kv_map_get(iKey TEXT, subKey TEXT)
    SELECT v AS sv FROM renai_kv_map_value_valid WHERE k = iKey AND sub_key = subKey$$

CREATE PROCEDURE renai_kv_map_incr(iKey TEXT, subKey TEXT, iValue BIGINT, expireSeconds INT)
BEGIN
    START TRANSACTION;
    CALL renai_kv_key('renai_kv_map_key', iKey, expireSeconds, FALSE);
    INSERT INTO renai_kv_map_value VALUES (iKey, subKey, iValue) ON DUPLICATE KEY UPDATE v = CAST(v AS SIGNED) + iValue;
    SELECT CAST(v AS SIGNED) AS lv FROM renai_kv_map_value WHERE k = iKey AND sub_key = subKey;
    COMMIT;
END$$

-- iValue: a JSON array of strings; idx stays 0, 1, 2 ... in list order
CREATE PROCEDURE renai_kv_list_insert(iKey TEXT, iIdx INT, iValue LONGTEXT, expireSeconds INT)
BEGIN
    DECLARE c INT;
    DECLARE n INT DEFAULT JSON_LENGTH(iValue);
    START TRANSACTION;
    CALL renai_kv_key('renai_kv_list_key', iKey, expireSeconds, FALSE);
    SELECT COUNT(*) INTO c FROM renai_kv_list_value WHERE k = iKey;
    SET iIdx = LEAST(IFNULL(iIdx, c), c);
    UPDATE renai_kv_list_value SET idx = idx + n WHERE k = iKey AND idx >= iIdx;
    INSERT INTO renai_kv_list_value(k, idx, v) SELECT iKey, iIdx + i - 1, v
        FROM JSON_TABLE(iValue, '$[*]' COLUMNS (i FOR ORDINALITY, v LONGTEXT PATH '$')) t;
    COMMIT;
END$$

CREATE PROCEDURE renai_kv_list_range(iKey TEXT, iStart INT, iEnd INT)
    SELECT v AS sv FROM renai_kv_list_value_valid WHERE k = iKey AND idx BETWEEN iStart AND iEnd ORDER BY idx$$

CREATE PROCEDURE renai_kv_queue_add(iKey TEXT, iValue TEXT, iScore BIGINT, expireSeconds INT)
BEGIN
    START TRANSACTION;
    CALL renai_kv_key('renai_kv_queue_key', iKey, expireSeconds, FALSE);
    INSERT INTO renai_kv_queue_value VALUES (iKey, iValue, iScore) ON DUPLICATE KEY UPDATE score = iScore;
    COMMIT;
END$$

-- Rank r: 0-based, lowest score first, highest first when rev
CREATE PROCEDURE renai_kv_queue_range(iKey TEXT, iStart INT, iEnd INT, rev BOOLEAN)
    SELECT sv FROM (SELECT v AS sv, ROW_NUMBER() OVER (ORDER BY IF(rev, -score, score), v) - 1 AS r
        FROM renai_kv_queue_value_valid WHERE k = iKey) t WHERE r BETWEEN iStart AND iEnd ORDER BY r$$

CREATE PROCEDURE renai_kv_queue_range_score(iKey TEXT, iStart BIGINT, iEnd BIGINT, rev BOOLEAN)
    SELECT v AS sv FROM renai_kv_queue_value_valid WHERE k = iKey AND score BETWEEN iStart AND iEnd
        ORDER BY IF(rev, -score, score), v$$

CREATE PROCEDURE renai_kv_queue_rank(iKey TEXT, iValue TEXT, rev BOOLEAN)
    SELECT r AS iv FROM (SELECT v, ROW_NUMBER() OVER (ORDER BY IF(rev, -score, score), v) - 1 AS r
        FROM renai_kv_queue_value_valid WHERE k = iKey) t WHERE v = iValue$$

CREATE PROCEDURE renai_kv_queue_incr(iKey TEXT, iValue TEXT, iScore BIGINT)
BEGIN
    START TRANSACTION;
    CALL renai_kv_key('renai_kv_queue_key', iKey, NULL, TRUE);
    INSERT INTO renai_kv_queue_value VALUES (iKey, iValue, iScore) ON DUPLICATE KEY UPDATE score = score + iScore;
    SELECT score AS lv FROM renai_kv_queue_value WHERE k = iKey AND v = iValue;
    COMMIT;
END$$

-- Each group receives every message once; the group's row lock hands each message to one consumer
CREATE PROCEDURE renai_msg_consume(iTopic TEXT, iGroup TEXT, size INT)
BEGIN
    DECLARE o, m BIGINT;
    START TRANSACTION;
    INSERT INTO renai_msg_group(topic, `group`) VALUES (iTopic, iGroup) ON DUPLICATE KEY UPDATE offset_id = offset_id;
    SELECT offset_id INTO o FROM renai_msg_group WHERE topic = iTopic AND `group` = iGroup FOR UPDATE;
    SELECT IFNULL(MAX(id), o) INTO m FROM (SELECT id FROM renai_msg WHERE topic = iTopic AND id > o ORDER BY id LIMIT size) t;
    UPDATE renai_msg_group SET offset_id = m WHERE topic = iTopic AND `group` = iGroup;
    SELECT v AS sv FROM renai_msg WHERE topic = iTopic AND id > o AND id <= m ORDER BY id;
    COMMIT;
END$$

-- result 1: the lock is taken (free, expired or held by this owner, whose expiry is renewed), else 0
CREATE PROCEDURE renai_lock_lock(iKey TEXT, instanceId TEXT, expireSeconds INT, OUT result INT)
BEGIN
    START TRANSACTION;
    INSERT INTO renai_lock VALUES (iKey, instanceId, NOW(3) + INTERVAL expireSeconds SECOND) ON DUPLICATE KEY
        UPDATE owner = IF(owner = instanceId OR expire_time <= NOW(3), instanceId, owner),
        expire_time = IF(owner = instanceId, VALUES(expire_time), expire_time);
    SELECT owner = instanceId INTO result FROM renai_lock WHERE k = iKey;
    COMMIT;
END$$

CREATE PROCEDURE renai_text_save(iModule TEXT, businessId TEXT, iValue LONGTEXT)
    INSERT INTO renai_text(module, business_id, v) VALUES (iModule, businessId, iValue) ON DUPLICATE KEY UPDATE v = iValue$$

CREATE PROCEDURE renai_text_delete(iModule TEXT, businessId TEXT, OUT result INT)
BEGIN
    DELETE FROM renai_text WHERE module = iModule AND business_id = businessId;
    SET result = ROW_COUNT();
END$$

CREATE PROCEDURE renai_text_drop(iModule TEXT, OUT result INT)
BEGIN
    DELETE FROM renai_text WHERE module = iModule;
    SET result = ROW_COUNT();
END$$

-- script: the modifier of SearchType.mode, put into the statement; module and text stay parameters
CREATE PROCEDURE renai_text_search(iModule TEXT, iValue TEXT, script TEXT)
    EXECUTE IMMEDIATE CONCAT('SELECT v AS sv FROM renai_text WHERE module = ? AND MATCH (v) AGAINST (? ', script, ')')
        USING iModule, iValue$$

-- Reserves step numbers for the prefix and time and returns the last of them
CREATE PROCEDURE renai_id_generate(iPrefix TEXT, iPattern TEXT, step INT)
BEGIN
    START TRANSACTION;
    INSERT INTO renai_id VALUES (iPrefix, iPattern, step) ON DUPLICATE KEY UPDATE seq = seq + step;
    SELECT seq AS lv FROM renai_id WHERE prefix = iPrefix AND time_part = iPattern;
    COMMIT;
END$$
DELIMITER ;
