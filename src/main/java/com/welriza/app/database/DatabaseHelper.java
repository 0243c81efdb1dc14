/*
 * ORMLite helper that owns the app's SQLite database file. It creates six tables on first open
 * and, when upgrading to schema version 20, adds a table or columns. getInstance hands out a
 * single instance, and DAOs are looked up through getDao, which caches them by class simple name
 * so each entity type's DAO is built once per helper. Two typed getters also keep their own field
 * copies of the download-video and user-info DAOs on top of that cache.
 */
package com.welriza.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welriza.app.bean.DownloadVideoInfo;
import com.welriza.app.bean.collect_mistakes.Mistakes;
import com.welriza.app.bean.skilltree.SecondLevelTb;
import com.welriza.app.bean.skilltree.ThirdLevelTb;
import com.welriza.app.bean.skilltree.TopLevelTb;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.util.LogUtil;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "DatabaseHelper";

    private static DatabaseHelper instance;

    private Dao<DownloadVideoInfo, Integer> downloadVideoDao;

    private Dao<UserInfo, Integer> userInfoDao;

    private Map<String, Dao> daoCache = new HashMap<>();

    public DatabaseHelper(Context context) {
        // Version 20 must be raised whenever onUpgrade gains a step, or existing installs never
        // run that step.
        super(context, "zhixin.db", null, 20);
    }

    /**
     * The first Context passed in creates the helper, and Contexts passed on later calls are
     * ignored.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) instance = new DatabaseHelper(context);
            }
        }

        return instance;
    }

    public Dao<DownloadVideoInfo, Integer> getDownloadVideoDao() throws SQLException {
        // Lazy lookup through getDao: the first call creates the DAO and later calls return the
        // stored field.
        if (downloadVideoDao == null) {
            downloadVideoDao = getDao(DownloadVideoInfo.class);
        }
        return downloadVideoDao;
    }


    @Override
    public void close() {
        super.close();

        Set<String> keys = daoCache.keySet();
        for (String key : keys) {
            Dao dao = daoCache.get(key);
            dao = null;
        }
        // Clears the two typed fields, so the next getter call goes through getDao again, which
        // returns the entry still held in daoCache.
        downloadVideoDao = null;
        userInfoDao = null;
    }

    public Dao<UserInfo, Integer> getUserInfoDao() throws SQLException {
        if (userInfoDao == null) {
            userInfoDao = getDao(UserInfo.class);
        }
        return userInfoDao;
    }

    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        // Keyed by getSimpleName, so two entity classes with the same simple name in different
        // packages would share one cache entry. A null entry is treated as missing and replaced.
        String className = clazz.getSimpleName();
        if (daoCache.containsKey(className)) {
            dao = daoCache.get(className);
        }
        if (dao == null) {
            dao = super.getDao(clazz);
            daoCache.put(className, dao);
        }
        return dao;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Tables are created in this order, and the first SQLException is logged and
            // swallowed. If table three fails, tables four to six are never attempted, and
            // onCreate still returns normally.
            TableUtils.createTable(connectionSource, DownloadVideoInfo.class);
            TableUtils.createTable(connectionSource, UserInfo.class);
            TableUtils.createTable(connectionSource, TopLevelTb.class);
            TableUtils.createTable(connectionSource, SecondLevelTb.class);
            TableUtils.createTable(connectionSource, ThirdLevelTb.class);
            TableUtils.createTable(connectionSource, Mistakes.class);
        } catch (SQLException e) {
            LogUtil.error(TAG, "cant't create databases  " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Each step tests oldVersion alone, so an install at version 16 runs all three steps
            // in order: it creates the mistakes table, adds signature, then adds graduation_year.
            if (oldVersion < 17) TableUtils.createTable(connectionSource, Mistakes.class);
            if (oldVersion < 18)
                database.execSQL("alter table user_info add signature text");
            // The column is added without a declared type, which SQLite accepts.
            if (oldVersion < 20)
                database.execSQL("alter table user_info add graduation_year");
        } catch (SQLException e) {
            // Only SQLException from TableUtils lands here. execSQL reports failures as
            // android.database.SQLException, which is unchecked and passes through this catch.
            LogUtil.error(TAG, e.getMessage());
            e.printStackTrace();
        }
    }
}
