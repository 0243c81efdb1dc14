/*
 * Offers insert, delete, lookup, count and update calls for saved mistakes over one Mistakes DAO,
 * taken from DatabaseHelper's cache in the constructor. Each method prints and swallows
 * SQLException. A failed query then yields null or 0, and a failed write does nothing visible.
 */
package com.welriza.app.database;

import android.content.Context;

import com.welriza.app.bean.collect_mistakes.Mistakes;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class MistakesDao extends BaseDao {

    private Dao<Mistakes, Integer> mistakesDao;

    public MistakesDao(Context context) {
        super(context);

        try {
            mistakesDao = databaseHelper.getDao(Mistakes.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public QueryBuilder buildQuery() {
        // Hands out a fresh builder on the shared DAO so callers can compose their own queries.
        return mistakesDao.queryBuilder();
    }

    public void insert(Mistakes mistake) {
        try {
            mistakesDao.create(mistake);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteById(int mistakeId) {
        try {
            mistakesDao.deleteById(mistakeId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public void deleteAll() {
        try {
            // Deletes every row whose i_id is above 0, with the bound argument passed as the
            // string "0". Rows with an i_id of 0 or below stay.
            mistakesDao.executeRaw("delete from collected_mistakes where i_id > ?", "0");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Mistakes queryById(int id) {
        try {
            // Returns null both when no row has that id and when the query fails.
            return mistakesDao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<Mistakes> queryAll() {
        try {
            // Passing false sorts add_time in descending order, so the row with the largest
            // add_time comes first.
            return mistakesDao.queryBuilder().orderBy("add_time", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<Mistakes> queryByQuestionId(int questionId){
        try {
            // One question can match several rows, so this returns a list, which is empty when
            // nothing matches and null only on failure.
            return mistakesDao.queryBuilder().where().eq("question_id",questionId).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int count() {
        try {
            // countOf returns a long, and the cast keeps only the low 32 bits, so a count above
            // Integer.MAX_VALUE would wrap.
            return (int) mistakesDao.queryBuilder().countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void update(Mistakes mistake) {
        try {
            // update writes by the object's id, so an object whose id has no row changes nothing.
            mistakesDao.update(mistake);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
