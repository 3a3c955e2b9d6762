package com.ixvitec.cin.activity;

import android.support.v4.app.FragmentActivity;

/**
 * The base of the app's activities: a FragmentActivity, so that each can host fragments.
 */
public class BaseActivity extends FragmentActivity {
}
