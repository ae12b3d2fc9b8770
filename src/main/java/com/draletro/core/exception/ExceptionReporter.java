/*
 * Sends a crash report to the water report endpoint. The exception's text is wrapped by
 * WaterReportManager into a JSON body and posted with the shared OkHttp client. The request runs
 * on the network IO executor while the calling thread waits at most 500 ms for the result, so a
 * crashing thread is held only briefly. The outcome string is only logged, and a timeout or
 * failure is logged rather than thrown.
 */
package com.draletro.core.exception;

import android.util.Log;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.appreport.WaterReportManager;
import com.draletro.play.config.UnionNetApi;
import com.telderex.micro.tools.AppExecutors;
import com.draletro.play.utils.HttpClientProvider;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ExceptionReporter {

    private static ExceptionReporter instance;
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");


    private ExceptionReporter() {

    }

    public static ExceptionReporter getInstance() {
        if (instance == null) {
            synchronized (ExceptionReporter.class) {
                if (instance == null) {
                    instance = new ExceptionReporter();
                }
            }
        }
        return instance;
    }


    /**
     * 发送数据到服务器
     *
     * @param thread    发生异常的线程
     * @param exception 异常
     */
    public void reportException(Thread thread, final Throwable exception) {

        Callable<String> task = new Callable<String>() {
            @Override
            public String call() throws IOException {
                // The same report code prefixes the text and is also passed as the code argument
                // below.
                String text = 1900999 + "-exception-report=" + VIULogger.toPrintText(exception);
                String reportData = WaterReportManager.getInstance().buildReportData(1900999, text, 0, "");

                String url = UnionNetApi.getInstance().getWaterUrl();

                Request request = new Request.Builder()
                        .url(url)
                        .post(RequestBody.create(JSON_MEDIA_TYPE, reportData))
                        .build();

                // execute is synchronous and blocks the executor thread; an IOException escapes
                // call and surfaces in get as an ExecutionException, which is caught below.
                Response response = HttpClientProvider.getInstance().getClient().newCall(request).execute();

                String ret;
                if (response != null && response.isSuccessful()) {
                    ret = response != null ? String.valueOf(true) : String.valueOf(false);
                } else {
                    ret = String.valueOf(false);
                }
                if (response != null) {
                    // Closing releases the connection back to the client; the response body is
                    // never read.
                    response.close();
                }

                return ret;
            }
        };


        FutureTask<String> postTask = new FutureTask<>(task);
        AppExecutors.networkIO().execute(postTask);

        try {
            // After the timeout the task keeps running on the executor; only this wait ends, and
            // the TimeoutException is logged below.
            String exceptionData = postTask.get(500, TimeUnit.MILLISECONDS);
            Log.d("ExceptionReport", "Exception Report: " + exceptionData);

        } catch (Exception e) {
            VIULogger.water(9, "ExceptionReport", "FutureTask Exception: " + e.getMessage());
        }
    }
}
