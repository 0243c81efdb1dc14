/*
 * Empty reserve-flow screen; all behaviour comes from BaseActivity.
 */
package com.welriza.app.activity.reserve;

import com.welriza.app.activity.BaseActivity;

public class ReserveTwoActivity extends BaseActivity {}
