/*
 * ORMLite row in skilltree_top_level with only an id primary key and a desc column, and no
 * parent_id.
 */
package com.welriza.app.bean.skilltree;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 顶级考点
 * */
@DatabaseTable(tableName = "skilltree_top_level")
public class TopLevelTb {

    @DatabaseField(columnName = "id",id = true)
    public int id;

    @DatabaseField(columnName = "desc")
    public String desc;
}
