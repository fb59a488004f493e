/*
 * Abstract base for a client that gives one process an identity and hands out feature operators
 * and model objects bound to it. The constructor builds the instance record, calls the subclass's
 * register, and installs a JVM shutdown hook that calls shutdown. Subclasses must assign the
 * operator fields, which the no-argument accessors return unchanged. The factory methods wrap this
 * client in list, map, pair, queue, topic, search and lock objects. The execute family takes a
 * named lock, runs a supplier while it is held and optionally releases it afterwards.
 */
package io.gitee.tziye;

import io.gitee.tziye.common.Constants;
import io.gitee.tziye.common.RenaiUtil;
import io.gitee.tziye.core.bloom.BloomOperator;
import io.gitee.tziye.core.fs.FsOperator;
import io.gitee.tziye.core.id.IdOperator;
import io.gitee.tziye.core.instance.InstanceSpec;
import io.gitee.tziye.core.instance.RenaiInstance;
import io.gitee.tziye.core.kv.ListOperator;
import io.gitee.tziye.core.kv.MapOperator;
import io.gitee.tziye.core.kv.PairOperator;
import io.gitee.tziye.core.kv.PriorityQOperator;
import io.gitee.tziye.core.kv.model.RenaiList;
import io.gitee.tziye.core.kv.model.RenaiMap;
import io.gitee.tziye.core.kv.model.RenaiPair;
import io.gitee.tziye.core.kv.model.RenaiPriorityQ;
import io.gitee.tziye.core.lock.LockOperator;
import io.gitee.tziye.core.lock.RenaiLock;
import io.gitee.tziye.core.msg.MsgOperator;
import io.gitee.tziye.core.msg.RenaiTopic;
import io.gitee.tziye.core.search.RenaiSearch;
import io.gitee.tziye.core.search.SearchOperator;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;

public abstract class RenaiClient {

    /**
     * Core size is half the processor count using integer division: 8 processors give 4 threads,
     * and 1 processor gives 0.
     */
    public final ScheduledExecutorService SCHEDULER = Executors.newScheduledThreadPool(
            Runtime.getRuntime().availableProcessors() / 2);

    /**
     * Identity of this process, built once in the constructor from a fresh random UUID, the local
     * IP and the given spec.
     */
    public final RenaiInstance instance;

    /**
     * Volatile so that a change made through setEnableRegister on one thread is seen by other
     * threads; this class only stores the flag.
     */
    protected volatile boolean enableRegister = true;

    /**
     * The operator fields stay null here until a subclass assigns them, and each accessor below
     * returns whatever was assigned, null included.
     */
    protected PairOperator pairOperator;

    protected ListOperator listOperator;

    protected PriorityQOperator priorityQOperator;

    protected MapOperator mapOperator;

    protected MsgOperator msgOperator;

    protected LockOperator lockOperator;

    protected SearchOperator searchOperator;

    protected FsOperator fsOperator;

    protected IdOperator idOperator;

    protected BloomOperator bloomOperator;

    public RenaiClient(InstanceSpec instanceSpec) {
        this.instance = new RenaiInstance(UUID.randomUUID().toString(), RenaiUtil.localIp(), instanceSpec);

        // register runs inside this constructor, before any subclass constructor body, so subclass
        // fields set in that body are still unassigned when it runs.
        register();

        // The hook calls shutdown when the JVM begins to exit, whether through normal exit or
        // System.exit.
        Runtime.getRuntime().addShutdownHook(new Thread(this::shutdown));
    }

    protected abstract void register();

    protected abstract void shutdown();

    public abstract RenaiInstance realStatus();

    public abstract List<RenaiInstance> instances();

    public abstract List<RenaiInstance> lookup(String service, String group);

    public PairOperator pair() {
        return this.pairOperator;
    }

    public ListOperator list() {
        return this.listOperator;
    }

    public PriorityQOperator priorityQ() {
        return this.priorityQOperator;
    }

    public MapOperator map() {
        return this.mapOperator;
    }

    public MsgOperator msg() {
        return this.msgOperator;
    }

    public LockOperator lock() {
        return this.lockOperator;
    }

    public SearchOperator search() {
        return searchOperator;
    }

    public FsOperator fs() {
        return this.fsOperator;
    }

    public IdOperator id() {
        return this.idOperator;
    }

    public BloomOperator bloom() {
        return this.bloomOperator;
    }

    /**
     * These overloads pass null for any expiry or local-cache setting that the caller leaves out.
     */
    public <T> RenaiPair<T> pair(String key, T value, Class<T> clazz) {
        return new RenaiPair<>(this, key, value, clazz, null, null);
    }

    public <T> RenaiPair<T> pair(String key, T value, Class<T> clazz, int expireSeconds) {
        return new RenaiPair<>(this, key, value, clazz, expireSeconds, null);
    }


    public <T> RenaiPair<T> pair(String key, T value, Class<T> clazz, Integer expireSeconds, int localCacheSeconds) {
        return new RenaiPair<>(this, key, value, clazz, expireSeconds, localCacheSeconds);
    }

    public <T> RenaiList<T> list(String key, Class<T> clazz) {
        return new RenaiList<>(this, key, clazz, null);
    }

    public <T> RenaiList<T> list(String key, Class<T> clazz, int expireSeconds) {
        return new RenaiList<>(this, key, clazz, expireSeconds);
    }

    public <T> RenaiPriorityQ<T> priorityQ(String key, Class<T> clazz) {
        return new RenaiPriorityQ<>(this, key, clazz, null);
    }

    public <T> RenaiPriorityQ<T> priorityQ(String key, Class<T> clazz, int expireSeconds) {
        return new RenaiPriorityQ<>(this, key, clazz, expireSeconds);
    }

    public <T> RenaiMap<T> map(String key, Class<T> clazz) {
        return new RenaiMap<>(this, key, clazz, null);
    }

    public <T> RenaiMap<T> map(String key, Class<T> clazz, int expireSeconds) {
        return new RenaiMap<>(this, key, clazz, expireSeconds);
    }

    /**
     * The default group joins the instance group and service with "::". For example, group "g" and
     * service "s" give "g::s".
     */
    public <T> RenaiTopic<T> topic(String topic, Class<T> clazz) {
        String defaultGroup = this.instance.getGroup() + Constants.DELIMITER + this.instance.getService();

        return new RenaiTopic<>(this, topic, defaultGroup, clazz);
    }

    public <T> RenaiTopic<T> topic(String topic, String group, Class<T> clazz) {

        return new RenaiTopic<>(this, topic, group, clazz);
    }

    /**
     * The lock is attempted before this method returns, but the returned lock may not be held, so
     * callers must check isLocked.
     */
    public RenaiLock lock(String key, int expireSeconds) {
        RenaiLock lock = new RenaiLock(this, key, expireSeconds, null);

        lock.lock();

        return lock;
    }

    /**
     * Works like the overload above, except that the timeout goes to RenaiLock in place of null.
     */
    public RenaiLock lock(String key, int expireSeconds, int timeout) {
        RenaiLock lock = new RenaiLock(this, key, expireSeconds, timeout);

        lock.lock();

        return lock;
    }

    /**
     * Runs the supplier under the lock and then releases it; the executeNoRelease variants leave
     * the lock held.
     */
    public <T> T execute(String key, int expireSeconds, Supplier<T> supplier) {
        return commonExecute(key, expireSeconds, null, supplier, true);
    }

    public <T> T executeNoRelease(String key, int expireSeconds, Supplier<T> supplier) {
        return commonExecute(key, expireSeconds, null, supplier, false);
    }

    public <T> T execute(String key, int expireSeconds, int timeout, Supplier<T> supplier) {
        return commonExecute(key, expireSeconds, timeout, supplier, true);
    }

    public <T> T executeNoRelease(String key, int expireSeconds, int timeout, Supplier<T> supplier) {
        return commonExecute(key, expireSeconds, timeout, supplier, false);
    }

    /**
     * Returns null without running the supplier when the lock was not taken, so a null result can
     * also come from the supplier itself.
     */
    public <T> T commonExecute(String key, int expireSeconds,
                               Integer timeout,
                               Supplier<T> supplier,
                               boolean release) {

        // Checked only when the JVM runs with assertions enabled; otherwise these arguments reach
        // RenaiLock unchecked.
        assert StringUtils.isNotBlank(key) && expireSeconds > 0 && supplier != null &&
                (null == timeout || timeout > 0);

        RenaiLock lock;

        if (null == timeout) {
            lock = this.lock(key, expireSeconds);
        } else {
            lock = this.lock(key, expireSeconds, timeout);
        }

        if (!lock.isLocked()) {
            return null;
        }

        try {
            return supplier.get();
        } finally {
            // Runs on normal return and on exception alike; when release is false, the lock stays
            // held after the supplier finishes.
            if (release) {
                lock.unlock();
            }
        }
    }

    public <T> RenaiSearch<T> search(String module, Class<T> clazz) {
        return new RenaiSearch<>(this, module, clazz);
    }

    public void setEnableRegister(boolean enableRegister) {
        this.enableRegister = enableRegister;
    }

    public boolean isEnableRegister() {
        return enableRegister;
    }
}
