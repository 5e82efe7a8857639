package droid.atom.videophotocollage.image;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * The executor the grids' thumbnail loads share.
 */
public class AsyncLoadTask {
    /**
     * Give this to executeOnExecutor, because plain execute runs AsyncTasks one at a time.
     */
    public static final Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
}
