/*
 * Keeps one named periodic WorkManager request in step with the sync settings. Each call cancels
 * that work when synchronization is off. Otherwise it enqueues the work, or updates it, with the
 * interval currently stored.
 */
package com.norlatra.mjasiriamali.service;

import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import utils.SettingsUtils;

/** The background sync through WorkManager: FeedSyncWorker every sync_interval_minutes while synchronization is on. */
public final class FeedPeriodicSyncWorker {
    /**
     * The cancel and the enqueue both use this name, so they act on the same single unit of work.
     */
    public static final String WORK_NAME = "feed_periodic_sync";

    public static void schedule(Context context) {
        WorkManager workManager = WorkManager.getInstance(context);
        if (!SettingsUtils.isSyncEnabled(context)) {
            workManager.cancelUniqueWork(WORK_NAME);
            return;
        }
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(FeedSyncWorker.class,
                SettingsUtils.getSyncIntervalMinutes(context), TimeUnit.MINUTES).build();
        // The UPDATE policy applies a changed interval to the work already queued under this name.
        // Calling schedule again after a settings change therefore never leaves two periodic
        // syncs.
        workManager.enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.UPDATE, request);
    }
}
