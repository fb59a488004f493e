/*
 * Database-backed client: one JdbcProxy over the Hikari pool is shared by every operator and by
 * the instance registry in renai_instance. The client upserts its own row as Live when constructed
 * and then every five seconds. Each beat also marks Dead any Live row, of any instance, not
 * refreshed for fifteen seconds. shutdown marks its own row Dead and stops the scheduler;
 * realStatus, instances and lookup read the table back.
 */
package io.gitee.tziye.core.instance;

import com.zaxxer.hikari.HikariDataSource;

import io.gitee.tziye.RenaiClient;
import io.gitee.tziye.core.bloom.DefaultBloomOperator;
import io.gitee.tziye.core.fs.DefaultFsOperator;
import io.gitee.tziye.core.id.DefaultIdOperator;
import io.gitee.tziye.core.kv.DefaultListOperator;
import io.gitee.tziye.core.kv.DefaultMapOperator;
import io.gitee.tziye.core.kv.DefaultPairOperator;
import io.gitee.tziye.core.kv.DefaultPriorityQOperator;
import io.gitee.tziye.core.lock.DefaultLockOperator;
import io.gitee.tziye.core.msg.DefaultMsgOperator;
import io.gitee.tziye.core.search.DefaultSearchOperator;
import io.gitee.tziye.enums.InstanceStatus;
import io.gitee.tziye.jdbc.JdbcProxy;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.jdbc.core.BeanPropertyRowMapper;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DefaultRenaiClient extends RenaiClient {

    /**
     * The staleness limit in heartbeat is three of these periods, 15 seconds, so a single missed
     * beat does not mark an instance Dead.
     */
    private static final int HEARTBEAT_SECONDS = 5;

    /**
     * Maps snake_case columns such as update_time onto RenaiInstance properties such as
     * updateTime, by name, through its setters.
     */
    private static final BeanPropertyRowMapper<RenaiInstance> MAPPER = new BeanPropertyRowMapper<>(RenaiInstance.class);

    /**
     * Statuses are stored as the enum names.
     */
    private static final String LIVE = InstanceStatus.Live.name(), DEAD = InstanceStatus.Dead.name();

    @Getter
    private final JdbcProxy jdbcProxy;

    public DefaultRenaiClient(HikariDataSource dataSource, InstanceSpec instanceSpec) {
        super(instanceSpec);
        // Assigned before the operators, because each operator's constructor reads it back through
        // getJdbcProxy, and before the heartbeat below, which uses it.
        this.jdbcProxy = new JdbcProxy(dataSource);
        this.pairOperator = new DefaultPairOperator(this);
        this.listOperator = new DefaultListOperator(this);
        this.priorityQOperator = new DefaultPriorityQOperator(this);
        this.mapOperator = new DefaultMapOperator(this);
        this.msgOperator = new DefaultMsgOperator(this);
        this.lockOperator = new DefaultLockOperator(this);
        this.searchOperator = new DefaultSearchOperator(this);
        this.fsOperator = new DefaultFsOperator(this);
        this.idOperator = new DefaultIdOperator(this);
        this.bloomOperator = new DefaultBloomOperator(this);
        // Registers at once, so the instance is Live before the first scheduled beat 5 seconds
        // later.
        heartbeat();
    }

    /** RenaiClient's constructor calls it before the proxy is set: it only schedules the heartbeat */
    @Override
    protected void register() {
        // First run after 5 s, then every 5 s. isEnableRegister is checked on each run, so turning
        // it off pauses the beats without cancelling the task.
        SCHEDULER.scheduleAtFixedRate(() -> {
            try {
                if (isEnableRegister()) {
                    heartbeat();
                }
            } catch (Exception e) {
                // The catch is required: a ScheduledExecutorService does not run a periodic task
                // again once it throws, so a single database error would end all later beats.
                log.warn("Heartbeat failed", e);
            }
        }, HEARTBEAT_SECONDS, HEARTBEAT_SECONDS, TimeUnit.SECONDS);
    }

    /** Upserts this instance as Live, and marks Dead every instance silent for three periods */
    private void heartbeat() {
        // LIVE is bound twice, for a new row and for the update clause. For an existing id only
        // status and update_time are refreshed, so group, service, ip and port keep their first
        // values.
        jdbcProxy.update("INSERT INTO renai_instance(id, `group`, service, ip, port, status) VALUES (?, ?, ?, ?, ?, ?) " +
                "ON DUPLICATE KEY UPDATE status = ?, update_time = NOW()", instance.getId(), instance.getGroup(),
                instance.getService(), instance.getIp(), instance.getPort(), LIVE, LIVE);
        // The bound interval is 3 * 5 = 15. Any Live row whose update_time is older than NOW()
        // minus 15 seconds becomes Dead, whichever instance owns it.
        jdbcProxy.update("UPDATE renai_instance SET status = ? WHERE status = ? AND update_time < NOW() - INTERVAL ? " +
                "SECOND", DEAD, LIVE, 3 * HEARTBEAT_SECONDS);
    }

    @Override
    protected void shutdown() {
        // The row is kept and only marked Dead. With the scheduler stopped, no later beat sets it
        // Live again, so lookup skips it from then on.
        jdbcProxy.update("UPDATE renai_instance SET status = ? WHERE id = ?", DEAD, instance.getId());
        SCHEDULER.shutdown();
    }

    @Override
    public RenaiInstance realStatus() {
        // null when this instance has no row.
        return jdbcProxy.query("SELECT * FROM renai_instance WHERE id = ?", MAPPER, instance.getId())
                .stream().findFirst().orElse(null);
    }

    @Override
    public List<RenaiInstance> instances() {
        // Returns every row, Dead ones included, unlike lookup.
        return jdbcProxy.query("SELECT * FROM renai_instance", MAPPER);
    }

    @Override
    public List<RenaiInstance> lookup(String service, String group) {
        // `group` is quoted because GROUP is an SQL keyword. Only Live rows match, so instances
        // past the 15-second limit drop out once any client's heartbeat has marked them.
        return jdbcProxy.query("SELECT * FROM renai_instance WHERE service = ? AND `group` = ? AND status = ?", MAPPER,
                service, group, LIVE);
    }
}
