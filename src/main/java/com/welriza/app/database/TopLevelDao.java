/*
 * Reads and upserts TopLevelTb rows through one DAO, which it takes from DatabaseHelper's cache in
 * the constructor. Each call prints and swallows SQLException, so a failed lookup gives null and a
 * failed write does nothing visible.
 */
package com.welriza.app.database;

import android.content.Context;

import com.welriza.app.bean.skilltree.TopLevelTb;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class TopLevelDao extends BaseDao {

    private Dao<TopLevelTb, Integer> dao;

    public TopLevelDao(Context context) {
        super(context);
        try {
            dao = databaseHelper.getDao(TopLevelTb.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public QueryBuilder buildQuery() {
        // Gives callers a new builder on this DAO so they can compose their own queries.
        return dao.queryBuilder();
    }

    public List<TopLevelTb> queryAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public TopLevelTb queryById(int id) {
        try {
            QueryBuilder qb = dao.queryBuilder();
            // Uses a builder filter on id rather than queryForId and returns the first match or
            // null.
            return (TopLevelTb) qb.where().eq("id", id).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void saveOrUpdate(TopLevelTb topLevelTb){
        try {
            // Inserts when the id has no row and updates the existing row otherwise.
            dao.createOrUpdate(topLevelTb);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
