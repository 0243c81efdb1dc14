/*
 * Looks up and upserts UserInfo rows through DatabaseHelper's cached user-info DAO, fetched on
 * every call. Any SQLException is printed and swallowed, so a failed lookup returns null and a
 * failed save does nothing visible.
 */
package com.welriza.app.database;

import android.content.Context;

import com.welriza.app.bean.user.UserInfo;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

public class UserInfoDao extends BaseDao {


    public UserInfoDao(Context context) {
        super(context);
    }



    public UserInfo queryByUserId(String userId){
        try {
            // user_id is matched as a String, and the result is the first matching row or null.
            return databaseHelper.getUserInfoDao().queryBuilder().where().eq("user_id",userId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Deprecated
    public UserInfo queryByMobile(String mobile){
        try {
            // Matches the mobile column, and if several rows share a number, only the first is
            // returned.
            return  databaseHelper.getUserInfoDao().queryBuilder().where().eq("mobile",mobile).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * createOrUpdate inserts the user when the id has no row and overwrites the stored row
     * otherwise.
     */
    public void saveOrUpdate(UserInfo info){
        try {
            databaseHelper.getUserInfoDao().createOrUpdate(info);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }



    /**
     * Returns null, so this DAO offers no builder for callers to compose queries with.
     */
    @Override
    public QueryBuilder buildQuery() {
        return null;
    }
}
