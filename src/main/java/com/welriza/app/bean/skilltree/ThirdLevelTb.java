/*
 * ORMLite row in skilltree_third_level with the same shape as the second-level table: an id
 * primary key plus parent_id and desc columns.
 */
package com.welriza.app.bean.skilltree;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 3级考点缓存数据库bean
 * */

@DatabaseTable(tableName = "skilltree_third_level")
public class ThirdLevelTb {

    @DatabaseField(columnName = "id",id = true)
    public int id;

    @DatabaseField(columnName = "parent_id")
    public int parent_id;

    @DatabaseField(columnName = "desc")
    public String desc;

}
