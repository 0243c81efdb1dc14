/*
 * Defers a fragment's loading until it is both visible and has its activity created, whichever
 * comes last; lazyLoad then runs once unless tryLazyLoadForce(true) asks again.
 */
package com.welriza.app.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.trello.rxlifecycle.components.support.RxFragment;

public abstract class LazyFragment extends RxFragment {

    public boolean visibleToUser;
    public boolean viewCreated;
    public boolean loaded;


    public abstract void lazyLoad();

    public boolean tryLazyLoad() {
        return tryLazyLoadForce(false);
    }

    public boolean tryLazyLoadForce(boolean force) {
        // E.g. a visible hint before onActivityCreated does nothing, and the later
        // onActivityCreated call loads; nothing in this class clears loaded.
        if (visibleToUser && viewCreated && (!loaded || force)) {
            lazyLoad();
            loaded = true;
            return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;
        tryLazyLoad();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        tryLazyLoad();
    }
}
