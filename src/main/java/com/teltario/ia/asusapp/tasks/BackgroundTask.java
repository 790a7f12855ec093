package com.teltario.ia.asusapp.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Work off the main thread: onPreExecute runs on the calling (main) thread, doInBackground on a
 * worker, and onPostExecute back on the main thread with its result.
 */
public abstract class BackgroundTask<P, R> {
    private static final Executor WORKERS = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());

    protected void onPreExecute() {
    }

    protected abstract R doInBackground(P param);

    protected void onPostExecute(R result) {
    }

    public void execute() {
        executeOnExecutor(WORKERS);
    }

    public void execute(Executor executor) {
        executeOnExecutor(executor);
    }

    public void executeOn(Executor executor) {
        executeOnExecutor(executor);
    }

    public void executeOnExecutor(Executor executor) {
        onPreExecute();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final R result = doInBackground(null);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
