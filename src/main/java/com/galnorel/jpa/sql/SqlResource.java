/*
 * Mutable holder for one loaded SQL statement: its lookup key, the text, the database it targets,
 * the resource it came from and that resource's modification time. Every setter returns this, so
 * SqlResourceManager fills an instance in one chained expression.
 */
package com.galnorel.jpa.sql;

import org.springframework.core.io.Resource;
import org.springframework.orm.jpa.vendor.Database;

public class SqlResource {

    private String key;
    private String content;
    private Database db;
    private Resource res;
    /**
     * Set from the manager's modification-time lookup, which gives 0 for resources that are not
     * plain files; dev mode compares it with the current time to decide on a reload.
     */
    private Long lastModify;

    public String getKey() {
        return this.key;
    }

    public String getContent() {
        return this.content;
    }

    public Database getDb() {
        return this.db;
    }

    public Resource getRes() {
        return this.res;
    }

    public Long getLastModify() {
        return this.lastModify;
    }

    public SqlResource setKey(final String key) {
        this.key = key;
        return this;
    }

    public SqlResource setContent(final String content) {
        this.content = content;
        return this;
    }

    public SqlResource setDb(final Database db) {
        this.db = db;
        return this;
    }

    public SqlResource setRes(final Resource res) {
        this.res = res;
        return this;
    }

    public SqlResource setLastModify(final Long lastModify) {
        this.lastModify = lastModify;
        return this;
    }
}
