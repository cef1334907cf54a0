/* Stand-in for Play services' AppMeasurementJobService (not served on Maven Central): a plain JobService. */
package com.google.android.gms.measurement;

import android.app.job.JobService;

public abstract class AppMeasurementJobService extends JobService {
}
