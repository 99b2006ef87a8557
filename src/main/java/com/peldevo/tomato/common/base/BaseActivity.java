package com.peldevo.tomato.common.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen base: sets the layout from getLayoutId() and tracks whether the screen is in front.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected boolean paused;

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    public boolean isPaused() {
        return paused;
    }

    // No longer in front (paused, finishing or destroyed): a late ad goes back to the cache.
    public boolean isInactive() {
        return paused || isFinishing() || isDestroyed();
    }

    public boolean shouldFinish() {
        return isInactive();
    }
}
