/*
 * Reads and upserts SecondLevelTb rows through one DAO, taken from DatabaseHelper's cache when the
 * object is built. Every call prints and swallows SQLException, so a failed lookup returns null
 * and a failed write does nothing visible.
 */
package com.welriza.app.database;

import android.content.Context;

import com.welriza.app.bean.skilltree.SecondLevelTb;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class SecondLevelDao extends BaseDao {

    private Dao<SecondLevelTb, Integer> dao;

    public SecondLevelDao(Context context) {
        super(context);
        try {
            dao = databaseHelper.getDao(SecondLevelTb.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public QueryBuilder buildQuery() {
        // Hands out a fresh builder on this DAO for callers that compose their own queries.
        return dao.queryBuilder();
    }

    public List<SecondLevelTb> queryAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public SecondLevelTb queryById(int id) {
        try {
            QueryBuilder qb = dao.queryBuilder();
            // Filters on the id column with a query builder instead of queryForId, returning the
            // first match or null.
            return (SecondLevelTb) qb.where().eq("id", id).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void saveOrUpdate(SecondLevelTb secondLevelTb) {
        try {
            // createOrUpdate inserts or updates depending on whether the row's id already exists.
            dao.createOrUpdate(secondLevelTb);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
