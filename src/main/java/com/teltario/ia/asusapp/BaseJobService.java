package com.teltario.ia.asusapp;

import android.app.job.JobService;

/**
 * Base of the app's scheduled jobs: a JobService (the subclasses do their work in onStartJob and
 * release it with jobFinished).
 */
public abstract class BaseJobService extends JobService {
}
