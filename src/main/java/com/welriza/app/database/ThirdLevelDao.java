/*
 * Reads and upserts ThirdLevelTb rows through a single DAO, taken from DatabaseHelper's cache when
 * the object is built. SQLException is printed and swallowed in each method, so a failed lookup
 * returns null and a failed write does nothing visible.
 */
package com.welriza.app.database;

import android.content.Context;

import com.welriza.app.bean.skilltree.ThirdLevelTb;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class ThirdLevelDao extends BaseDao {

    private Dao<ThirdLevelTb, Integer> dao;

    public ThirdLevelDao(Context context) {
        super(context);

        try {
            this.dao = databaseHelper.getDao(ThirdLevelTb.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public QueryBuilder buildQuery() {
        // Returns a new builder on the shared DAO for callers that compose their own queries.
        return this.dao.queryBuilder();
    }

    public List<ThirdLevelTb> queryAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public ThirdLevelTb queryById(int id) {
        try {
            QueryBuilder qb = dao.queryBuilder();
            // Matches the id column through a query builder and returns the first row found, or
            // null when none matches.
            return (ThirdLevelTb) qb.where().eq("id", id).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void saveOrUpdate(ThirdLevelTb thirdLevelTb){
        try {
            // createOrUpdate inserts a new row or updates an existing one, chosen by whether the
            // id is already stored.
            dao.createOrUpdate(thirdLevelTb);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
