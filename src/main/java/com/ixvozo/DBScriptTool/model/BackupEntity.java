package com.ixvozo.DBScriptTool.model;

/**
 * One backup file of the list: its row number and its file name.
 */
public class BackupEntity {
    public int id;
    public String name;

    public BackupEntity(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
