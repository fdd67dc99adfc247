package com.dalvonix.commandlink.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * 守护服务: the periodic job that MainActivityQd schedules; each run (re)starts IMService, which
 * does nothing more when it is already running.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class IMDaemonService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d("IMDaemonService", "onStartJob");
        try {
            Intent intent = new Intent(getApplicationContext(), IMService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        } catch (Exception e) {
            Log.e("IMDaemonService", "start IMService", e);
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
