/*
 * Static helper that forwards jobFinished to the given AppMeasurementJobService, passing the job
 * parameters and reschedule flag unchanged.
 */
package com.zalbetro.jminfolib;

import android.app.job.JobParameters;

import com.google.android.gms.measurement.AppMeasurementJobService;

public final class JMInfoADView$$ExternalSyntheticApiModelOutline0 {
  public static void jobFinished(AppMeasurementJobService appMeasurementJobService, JobParameters jobParameters, boolean wantsReschedule) {
    appMeasurementJobService.jobFinished(jobParameters, wantsReschedule);
  }
}
