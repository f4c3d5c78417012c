package com.norlatra.mjasiriamali.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.ui.support.DeepLinkResultListener;
import links.LinkService;

/** Opens an incoming link of the app's link domain: the article or page it leads to, else the home screen. */
public class DeepLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeepLinkResultListener listener = new DeepLinkResultListener(this, 0);
        LinkService.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, listener)
                .addOnFailureListener(this, listener);
    }

    public void handleMissingLink() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
