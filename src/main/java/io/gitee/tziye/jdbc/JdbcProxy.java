/*
 * Builds plain, named-parameter and transaction templates over one Hikari data source, and sends
 * queries, updates, batches and stored-procedure calls through one retry loop. The pool's schema
 * names the catalog in which procedures are looked up. doInTransaction runs outside the retry
 * loop, and a conflict inside it is handed straight up.
 */
package io.gitee.tziye.jdbc;

import com.zaxxer.hikari.HikariDataSource;

import io.gitee.tziye.common.RenaiUtil;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.ConcurrencyFailureException;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcCall;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Spring JDBC templates over one Hikari pool. Every query, update and procedure call goes through
 * doRetry, which retries a statement that loses a lock conflict.
 */
public class JdbcProxy {
    private static final Logger log = LoggerFactory.getLogger(JdbcProxy.class);
    public final JdbcTemplate jdbcTemplate;
    public final TransactionTemplate transactionTemplate;
    public final NamedParameterJdbcTemplate namedJdbcTemplate;
    /**
     * Passed as the catalog name when call resolves a stored procedure.
     */
    public final String SCHEMA;

    public JdbcProxy(HikariDataSource dataSource) {
        SCHEMA = dataSource.getSchema();
        namedJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
        // The plain template uses the same data source as the named one, so both pick up the same
        // thread-bound connection inside a transaction.
        jdbcTemplate = namedJdbcTemplate.getJdbcTemplate();
        PlatformTransactionManager transactionManager = new DataSourceTransactionManager(dataSource);
        // This one manager backs both batchUpdate and doInTransaction.
        transactionTemplate = new TransactionTemplate(transactionManager);
    }

    public <T> List<T> query(String sql, RowMapper<T> rowMapper, Object... args) throws DataAccessException {
        return doRetry(() -> this.jdbcTemplate.query(sql, rowMapper, args));
    }

    public <T> List<T> queryForList(String sql, Class<T> elementType, Object... args) throws DataAccessException {
        return doRetry(() -> this.jdbcTemplate.queryForList(sql, elementType, args));
    }

    public <T> T queryForObject(String sql, Class<T> requiredType, Object... args) throws DataAccessException {
        return doRetry(() -> this.jdbcTemplate.queryForObject(sql, requiredType, args));
    }

    public int update(String sql, Object... args) throws DataAccessException {
        return doRetry(() -> this.jdbcTemplate.update(sql, args));
    }

    public int[] batchUpdate(String sql, List<Object[]> batchArgs) throws DataAccessException {
        // The batch runs in its own transaction, so a failing row rolls back the whole batch and a
        // retry re-sends every row rather than leaving part of it committed.
        return doRetry(() -> transactionTemplate.execute(status -> jdbcTemplate.batchUpdate(sql, batchArgs)));
    }

    public <T> List<T> namedQuery(String sql, Map<String, ?> paramMap, RowMapper<T> rowMapper)
            throws DataAccessException {
        return doRetry(() -> this.namedJdbcTemplate.query(sql, paramMap, rowMapper));
    }

    public int namedUpdate(String sql, Map<String, ?> paramMap) throws DataAccessException {
        return doRetry(() -> this.namedJdbcTemplate.update(sql, paramMap));
    }

    public ProcedureResult call(String name, Map<String, Object> params) {
        return doRetry(() -> {
            // Built anew on each attempt because each call may name a different procedure, and a
            // SimpleJdbcCall cannot be reconfigured once it has compiled.
            SimpleJdbcCall call = new SimpleJdbcCall(jdbcTemplate);
            // The returned map holds output parameters keyed by name, which ProcedureResult reads.
            Map<String, Object> result = call.withCatalogName(SCHEMA).withProcedureName(name).execute(params);
            return new ProcedureResult(result);
        });
    }

    /**
     * Runs the supplier in one transaction; a runtime exception rolls it back. Proxy calls inside
     * it use the same thread-bound connection and are not retried: a deadlock rolls the whole of it back.
     */
    public <T> T doInTransaction(Supplier<T> supplier) {
        return this.transactionTemplate.execute(action -> supplier.get());
    }

    // Retries a lock conflict outside a transaction up to 50 times with a 100 ms pause, then rethrows it
    private <T> T doRetry(Supplier<T> supplier) {
        // The first attempt plus up to 50 retries gives 51 tries, with 50 pauses of 100 ms, about
        // 5 seconds in total.
        int i = 0;
        while (true) {
            try {
                return supplier.get();
            } catch (ConcurrencyFailureException e) {
                log.debug("Lock conflict, try again", e);
                // Inside an active transaction a single statement is not repeated, because the
                // earlier statements of that transaction would not be repeated with it; the
                // exception reaches the transaction template, which rolls back.
                if (i < 50 && !TransactionSynchronizationManager.isActualTransactionActive()) {
                    RenaiUtil.sleepMS(100);
                    i++;
                } else {
                    throw e;
                }
            }
        }
    }
}
