package io.nn.lpop;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on one shared background thread, one task after another in the order they
 * were started, with onPreExecute before it and onPostExecute after it on the main thread.
 */
public abstract class BackgroundTask<Params, Result> {

    /**
     * One thread for the whole app, so a slow request delays every task queued after it.
     */
    private static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor();

    public void onPreExecute() {
    }

    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(Params... params) {
        // Runs synchronously on the thread that calls execute, before the task is queued.
        onPreExecute();
        SERIAL_EXECUTOR.execute(() -> {
            // An exception thrown here ends the task without onPostExecute.
            Result result = doInBackground(params);
            new Handler(Looper.getMainLooper()).post(() -> onPostExecute(result));
        });
    }
}
