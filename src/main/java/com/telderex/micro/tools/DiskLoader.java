/*
 * Runs doInBackground on the diskIO pool and hands its result to onResult on the main thread,
 * after posting onPreExecute to the main thread; subclasses override the hooks and call start.
 */
package com.telderex.micro.tools;

public abstract class DiskLoader<T> {
    public void onPreExecute() {

    }

    public abstract T doInBackground();

    public void onResult(T t) {

    }

    public void start() {
        // Off the main thread this is only posted, so doInBackground may begin before onPreExecute
        // runs.
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                onPreExecute();
            }
        });
        AppExecutors.diskIO().execute(new Runnable() {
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
