/*
 * Keeps files as byte arrays in the renai_fs table, keyed by path, through the client's shared
 * JdbcProxy.
 */
package io.gitee.tziye.core.fs;

import io.gitee.tziye.core.instance.DefaultRenaiClient;
import io.gitee.tziye.jdbc.JdbcProxy;

public class DefaultFsOperator extends FsOperator {

    private final JdbcProxy jdbcProxy;

    public DefaultFsOperator(DefaultRenaiClient renaiClient) {
        super(renaiClient);

        this.jdbcProxy = renaiClient.getJdbcProxy();
    }

    @Override
    public void write(String path, byte[] content) {
        // The upsert overwrites content when the path exists, so a second write leaves only the
        // last bytes rather than failing on the duplicate key.
        jdbcProxy.update("INSERT INTO renai_fs VALUES (?, ?) ON DUPLICATE KEY UPDATE content = VALUES(content)",
                path, content);
    }

    @Override
    public byte[] read(String path) {
        // The first row's content, or null when no row has this path.
        return jdbcProxy.queryForList("SELECT content FROM renai_fs WHERE path = ?", byte[].class, path)
                .stream().findFirst().orElse(null);
    }

    @Override
    public boolean delete(String path) {
        // true only when a row was actually removed.
        return jdbcProxy.update("DELETE FROM renai_fs WHERE path = ?", path) > 0;
    }
}
