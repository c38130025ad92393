/*
 * Hosts MainFragment through SingleFragmentActivity and needs two back presses to exit. The first
 * press sets isWaittingExit, schedules an ExitTimerTask 3000 ms later on the shared timer and
 * shows a toast. A second press while the flag is set clears it and finishes the activity.
 */
package com.pelmetor.pelmetor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import cn.trinea.android.common.util.ToastUtils;

import com.pelmetor.base.view.SingleFragmentActivity;

import java.util.Timer;

public class MainActivity extends SingleFragmentActivity {

    /**
     * Holds the fragment created in createFragment.
     */
    private MainFragment mainFragment;
    @Override
    protected Fragment createFragment() {
        mainFragment=new MainFragment();
        return mainFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    };
    
    /**
     * Set by a first back press and cleared by the second one, which finishes the activity.
     */
    boolean isWaittingExit;// 等待完成退出
    private Timer timer; // one for all back presses, cancelled in onDestroy
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isWaittingExit) {
                isWaittingExit = false;
                finish();
            } else {
                isWaittingExit = true;
                // The timer is created lazily and reused, so each first press adds one more task
                // to the same timer.
                if (timer == null) {
                    timer = new Timer();
                }
                timer.schedule(new ExitTimerTask(MainActivity.this), 3000);
                ToastUtils.show(MainActivity.this, getString(R.string.push_exit));
            }
            // Back is consumed in both branches, so the default handling never closes the activity
            // on the first press.
            return true;
        }
        // Other keys (volume, menu) go to the default handling.
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Timer.cancel discards any pending ExitTimerTask, so none runs after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }
}
