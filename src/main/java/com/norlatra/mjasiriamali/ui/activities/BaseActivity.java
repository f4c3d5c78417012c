package com.norlatra.mjasiriamali.ui.activities;

import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
    /** Set by screens that post delayed work, such as the detail screen's ads. */
    public Handler handler;
}
