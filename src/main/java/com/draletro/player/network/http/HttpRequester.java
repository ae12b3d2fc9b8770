/*
 * Sends blocking HTTP requests through OkHttp. A JSON POST returns the response body as text, and
 * a GET builds a query string from a map and returns the raw Response. Both reject an empty
 * address. Both use the secure client when the address starts with "https" and the plain client
 * otherwise. A failed POST is logged, and it is reported under an event code chosen from
 * substrings of the address before an exception is thrown.
 */
package com.draletro.player.network.http;

import android.text.TextUtils;
import android.util.Log;

import com.draletro.core.common.exception.CommonException;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.play.utils.HttpClientProvider;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpRequester
{
    public String postJson(String address, String json) throws CommonException, IOException
    {
        if (TextUtils.isEmpty(address))
        {
            throw new CommonException("address null , request failed");
        }

        OkHttpClient client;
        if (address.startsWith("https"))
        {
            client = HttpClientProvider.getInstance().getSecureClient();
        }
        else
        {
            client = HttpClientProvider.getInstance().getClient();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = new Request.Builder().url(address).post(body).build();
        // execute() blocks the calling thread until the server answers; network errors surface as
        // IOException to the caller.
        Response response = client.newCall(request).execute();
        ResponseBody responseBody = response.body();
        // Only 2xx status codes count as success; any other status takes the failure branch.
        if (response.isSuccessful())
        {
            return responseBody.string();
        }
        else
        {
            String failureInfo = "URL:" + address + " ,json:" + json + " ,body:" + "body:" + response.toString();
            VIULogger.water(Log.ERROR, "NvHTTP", "execute fail," + failureInfo);

            // The substrings are tested in this order, so an address containing both "launch" and
            // "restartGame" reports only the launch code. An address matching none of them is
            // logged but not reported.
            if (!TextUtils.isEmpty(address) && address.contains("launch"))
            {
                ReportEventQueue.getInstance().report(ReportCode.CODE_START_STREAM_LAUNCH_EXECUTE_FAILED, failureInfo);
            }
            else if (!TextUtils.isEmpty(address) && address.contains("restartGame"))
            {
                ReportEventQueue.getInstance().report(ReportCode.CODE_START_STREAM_RESTARTGAME_EXECUTE_FAILED, failureInfo);
            }
            else if (!TextUtils.isEmpty(address) && address.contains("printScreen"))
            {
                ReportEventQueue.getInstance().report(ReportCode.CODE_START_STREAM_PRINTSCREEN_EXECUTE_FAILED, failureInfo);
            }
            // The caller sees only this generic message; the URL, payload and status are kept in
            // the log and report.
            throw new CommonException("connect fail");
        }
    }

    public Response getWithParams(String address, Map<String, String> paramsMap) throws CommonException, IOException
    {
        if (TextUtils.isEmpty(address))
        {
            throw new CommonException("address null , request failed");
        }

        OkHttpClient httpClient;
        if (address.startsWith("https"))
        {
            httpClient = HttpClientProvider.getInstance().getSecureClient();
        }
        else
        {
            httpClient = HttpClientProvider.getInstance().getClient();
        }

        StringBuilder pStr = new StringBuilder();

        if (paramsMap != null)
        {
            int p = 0;
            // Pairs follow the map's key iteration order. Keys are appended raw and values are
            // URL-encoded, e.g. {"q":"a b"} gives "q=a+b".
            for (String s : paramsMap.keySet())
            {
                // p counts the keys already visited, so "&" separates pairs but never precedes the
                // first.
                if (p > 0)
                    pStr.append("&");
                try
                {
                    pStr.append(String.format("%s=%s", s, URLEncoder.encode(paramsMap.get(s), "utf-8")));
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
                p++;
            }
        }
        String url = String.format("%s?%s", address, pStr.toString());
        VIULogger.water(9, "nvHttp", "request url: " + url);

        Request request = new Request.Builder().url(url).build();
        Call call = httpClient.newCall(request);
        // The open Response is handed to the caller, who owns reading and closing its body.
        Response response = call.execute();
        return response;
    }
}
