/*
 * Reserve-flow screen that runs only BaseActivity's creation logic and sets no layout of its own.
 */
package com.welriza.app.activity.reserve;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.welriza.app.activity.BaseActivity;

public class ReserveOneActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
