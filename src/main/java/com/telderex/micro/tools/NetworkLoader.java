/*
 * Runs doInBackground on the networkIO pool and delivers its result to onResult on the main
 * thread; unlike DiskLoader, onPreExecute runs synchronously on whichever thread calls start.
 */
package com.telderex.micro.tools;

public abstract class NetworkLoader<T> {
    public void onPreExecute() {

    }

    public abstract T doInBackground();

    public abstract void onResult(T t);

    public void start() {
        this.onPreExecute();
        AppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                T t = doInBackground();
                AppExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        onResult(t);
                    }
                });
            }
        });
    }
}
