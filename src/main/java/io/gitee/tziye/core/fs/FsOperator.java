package io.gitee.tziye.core.fs;

import io.gitee.tziye.RenaiClient;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public abstract class FsOperator {

    protected final RenaiClient renaiClient;

    /** Stores the file, replacing one at the same path */
    public abstract void write(String path, byte[] content);

    public abstract byte[] read(String path);

    public abstract boolean delete(String path);
}
