/*
 * Keeps one periodic JobScheduler job in step with the sync settings. It cancels the job when
 * synchronization is off, and otherwise schedules it with the stored interval and a network
 * requirement. When the job fires, it only hands the work to WorkManager as a one-time request.
 */
package com.norlatra.mjasiriamali.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import utils.SettingsUtils;

/** The background sync through the framework's JobScheduler: each run enqueues one FeedSyncWorker. */
public class SyncScheduler extends JobService {
    /**
     * Scheduling and cancelling both use this id, and scheduling again with the same id replaces
     * the earlier job.
     */
    public static final int JOB_ID = 1;

    public static void schedule(Context context) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        if (!SettingsUtils.isSyncEnabled(context)) {
            scheduler.cancel(JOB_ID);
            return;
        }
        // Minutes are turned into milliseconds: the default 60 gives 60 × 60,000 = 3,600,000 ms.
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, SyncScheduler.class))
                .setPeriodic(SettingsUtils.getSyncIntervalMinutes(context) * 60_000L)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        WorkManager.getInstance(this).enqueue(OneTimeWorkRequest.from(FeedSyncWorker.class));
        // False tells the system the job is finished at once. The sync itself runs later in the
        // enqueued WorkManager request, not inside this job.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Nothing runs inside the job once onStartJob returns, so there is nothing to reschedule
        // when it is stopped.
        return false;
    }
}
