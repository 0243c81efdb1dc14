/*
 * Pairs a view that receives navigation data with a grade string, or an error text, with a
 * presenter that fetches that data and can release the request.
 */
package com.welriza.app.mvp.course;

import com.welriza.app.bean.ldl.KeneiNavigateResponse;

import base.BasePresenter;
import base.BaseView;

public interface CourseContract {

    interface CourseView extends BaseView<CoursePresenterContract> {
        void showError(String err);

        void onNavigateLoaded(String grade, KeneiNavigateResponse response);
    }

    interface CoursePresenterContract extends BasePresenter {

        void fetchNavigate();
        void release();
    }
}
