/*
 * Splash screen that shows activity_guidance for three seconds. It then opens GuideViewActivity
 * when the application's first-flag is 0 and MainActivity otherwise, and finishes itself.
 * onKeyDown returns false without calling super, so this screen does no key handling of its own.
 */
package com.ixvitec.cin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ixvitec.cin.CINAPP;
import com.ixvitec.cin.R;

import java.util.Timer;
import java.util.TimerTask;

public class GuidanceActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guidance);
        Timer timer ;
        timer= new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // LoginActivity sets the first-flag to 1 after a successful login, so the guide
                // pages appear only while it is still 0.
                startActivity(new Intent(GuidanceActivity.this, CINAPP.getInstance().getFirstFlag() == 0
                        ? GuideViewActivity.class : MainActivity.class));
                finish();
                timer.cancel();
            }
        };
        // Runs once after 3000 ms on the Timer's own thread; run cancels the timer after that
        // single run.
        timer.schedule(task, 3000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
