/*
 * Links a view that is told of the chosen difficulty with a presenter that saves a new difficulty
 * and reads the current one.
 */
package com.welriza.app.mvp.knowledge.point;

import base.BasePresenter;
import base.BaseView;

public interface DifficultyContract {
    interface DifficultyView extends BaseView<DifficultyPresenterContract> {
        void onDifficultySelected(int difficulty);
    }
    interface DifficultyPresenterContract extends BasePresenter {
        void setDifficulty(int difficulty);
        int getDifficulty();
    }
}
