/*
 * ORMLite row in skilltree_second_level, keyed by id, storing a parent_id and a desc column for
 * each entry.
 */
package com.welriza.app.bean.skilltree;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 2级考点缓存数据库bean
 * */
@DatabaseTable(tableName = "skilltree_second_level")
public class SecondLevelTb {

    @DatabaseField(columnName = "id",id = true)
    public int id;

    @DatabaseField(columnName = "parent_id")
    public int parent_id;

    @DatabaseField(columnName = "desc")
    public String desc;

}
