package com.brinedor.comlib.util;

/**
 * The library's AsyncTask; it behaves exactly like the platform one.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
