/*
 * Base for the DAOs: each one keeps its Context and the shared DatabaseHelper singleton, and must
 * supply a query builder.
 */
package com.welriza.app.database;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;

public abstract class BaseDao {

    public Context context;

    public DatabaseHelper databaseHelper;

    public BaseDao(Context context) {
        this.context = context;
        databaseHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Implementations may return null here; DownloadVideoDao and UserInfoDao do.
     */
    public abstract QueryBuilder buildQuery();

}
