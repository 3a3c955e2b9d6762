/*
 * Forwards a runnable to View.postOnAnimation, which runs it on the next animation frame; the
 * class is marked for API level 16.
 */
package com.ixvitec.cin.activity.photo.zoom;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
