/*
 * Turns periodic stream snapshots into quality-of-service reports that are posted as JSON over
 * HTTP. It also keeps a per-session local file of lag details and uploads the previous session's
 * file at startup. start() loads the cloud report config matched by access key and sets the lag
 * thresholds. It also decides whether detail reporting applies, starts the RTT estimator, queues
 * the file header write and schedules the pending upload. onSnapshot() accumulates samples until
 * the configured period has elapsed, then reportPeriod() builds and posts a report and resets the
 * lag counters. stop() sends a final report for the partial window, then unregisters, closes the
 * file and stops the estimator.
 */
package com.draletro.play.binding.monitor.handle;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.PlayerSettings;
import com.draletro.core.datacenter.entity.LaggedDetail;
import com.draletro.core.datacenter.entity.QosReportEntity;
import com.draletro.core.datareport.appreport.WaterReportManager;
import com.draletro.core.helper.RttEstimator;
import com.draletro.play.binding.monitor.Metrics.SampleAverager;
import com.draletro.play.binding.monitor.MonitorModule;
import com.draletro.play.binding.monitor.StreamListener;
import com.draletro.play.binding.monitor.StreamMonitor;
import com.draletro.play.binding.monitor.StreamSnapshot;
import com.draletro.play.binding.video.MediaClock;
import com.telderex.micro.tools.AppExecutors;
import com.draletro.play.utils.HttpClientProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Driven by the monitor lifecycle through start() and stop(), and by snapshot callbacks from
 * StreamMonitor once start() has registered it as a listener.
 */
public class QosReporter implements MonitorModule, StreamListener {
    /**
     * Content type used for every POST made through postJson.
     */
    public static final MediaType jsonMediaType
            = MediaType.parse("application/json; charset=utf-8");

    /**
     * Set in start() from the auth session; start() and queryNetworkType need it, so nothing here
     * works before start().
     */
    private Context context;
    /**
     * Resolved once on the first period report and then cached, so period reports keep that value
     * even if the network changes; the detail file header queries a fresh value instead.
     */
    private String netType;
    private RttEstimator qosCollector;
    private StreamMonitor lagMonitor;
    /**
     * Opened lazily on the disk executor by writeDetailLine and closed in stop().
     */
    private FileWriter writer;
    private String detailDir; // 卡顿上报详细数据存放在本地目录下
    /**
     * "detail_" plus the start time in milliseconds; timestamps of equal length sort
     * lexicographically in time order, which uploadPendingDetails relies on.
     */
    private String detailFileName;
    /**
     * Set only in start(), when detail reporting is enabled and this device's uuid falls in the
     * configured range or list.
     */
    private boolean reportDetail = false; // 之前的数据是否要详细上报

    // 以下数据按照一定的上报间隔上报到云端
    private LagStatistics lagStats = new LagStatistics();
    /**
     * Per-window samples fed by onSnapshot between reports and read through takeAverage when a
     * report is built.
     */
    private SampleAverager frameStats = new SampleAverager();
    private SampleAverager bitrateStats = new SampleAverager();
    private SampleAverager latencyStats = new SampleAverager();
    /**
     * Running maximum of snapshot.laggedCount in the current window; reportPeriod resets it to 0.
     */
    private int maxLaggedLevel = 0; // 单次统计中卡顿次数的最大值
    /**
     * True once any config entry's access key matched the session's; stop() does not reset it.
     */
    public boolean configMatched = false;

    /**
     * Zero means no window has started; the first snapshot seeds it, and each posted report moves
     * it forward.
     */
    private long lastReportTime; // 毫秒时间戳
    /**
     * Null when no entry matched or after stop(); every posting path checks it before use.
     */
    private CloudJsonEntity.BodyBean.QosReportConfigBean reportConfig;

    /**
     * A period of zero or less means "derive from elapsed time", as stop() does: lastReportTime
     * 10000 and timeMs 25500 give 15 s. Windows shorter than 3 s return before anything is reset,
     * so their counts roll into the next window.
     */
    private void reportPeriod(int period, long timeMs) {
        QosReportEntity data = new QosReportEntity();

        if (period <= 0) {
            period = (int) (timeMs - lastReportTime) / 1000;
        }
        if (period < 3) {
            return;
        }
        data.period = period;
        // LagStatistics keeps one counter per lag level, indices 0 to 3.
        data.countL0 = lagStats.getLevelCounts()[0];
        data.countL1 = lagStats.getLevelCounts()[1];
        data.countL2 = lagStats.getLevelCounts()[2];
        data.countL3 = lagStats.getLevelCounts()[3];
        data.laggedTotalTime = lagStats.getTotalLaggedTime();
        data.maxLaggedTime = lagStats.getMaxLaggedTime();
        data.aveLaggedTime = lagStats.getAverageLaggedTime();
        // The estimator is null before start() and after stop(); lossRate and rtt then keep the
        // entity's defaults.
        if (qosCollector != null) {
            RttEstimator.RttResult rt = qosCollector.computeEstimate();
            data.lossRate = rt.lossRate;
            data.rtt = rt.rtt;
        }
        data.RTBitrateKbps = bitrateStats.takeAverage();
        data.decodeLatency = latencyStats.takeAverage();
        fillDeviceInfo(data);
        postPeriodReport(data);

        // reset for next round
        maxLaggedLevel = 0;
        lagStats.reset();
        // The report time becomes the start of the next window, which onSnapshot measures from.
        lastReportTime = timeMs;
    }

    /**
     * Adds the average frame figure plus stream, user and device fields read from DataCenter and
     * the Android Build constants at report time.
     */
    private void fillDeviceInfo(QosReportEntity data) {
        data.RTFps = frameStats.takeAverage();
        data.bitrateLevel = DataCenter.getInstance().getOrientationState().bitRateLevel;
        data.streamWidth = DataCenter.getInstance().getOrientationState().resolutionHeight;
        data.streamHeight = DataCenter.getInstance().getOrientationState().resolutionWidth;
        data.publicIp = DataCenter.getInstance().getUserState().publicIp;
        data.brand = android.os.Build.BRAND;
        data.model = android.os.Build.MODEL;
        // Only the first report queries ConnectivityManager; later reports reuse the cached label.
        if (netType == null) {
            netType = queryNetworkType(context);
        }
        data.netType = netType;
        data.codec = DataCenter.getInstance().getCoreData().h265Enabled ? "h265" : "h264";
        data.lsVersion = DataCenter.getInstance().getUserState().lsVersion;
    }

    /**
     * An empty URL returns silently, so a missing config turns posting into a no-op. Otherwise the
     * request is queued asynchronously on the shared OkHttp client, and the outcome is only
     * logged, with no retry.
     */
    private static void postJson(String url, String json) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            RequestBody requestBody = RequestBody.create(jsonMediaType, json);
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            OkHttpClient clientOk = HttpClientProvider.getInstance().getClient();

            clientOk.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    VIULogger.water(Log.DEBUG, "ViuReportUnit", "response onFailure: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Reading the body consumes it; the response is then closed to release the
                    // connection.
                    VIULogger.water(Log.DEBUG, "ViuReportUnit", "response: " + response.body().string());
                    response.close();
                }
            });
        } catch (Exception e) {
            VIULogger.water(Log.ERROR, "ViuReportUnit", "exception");
        }
    }

    /**
     * object is the header parsed from the first line of a detail file. Its "baseInfo" is pulled
     * out, given the lag entries, and re-attached as a string under "desc" with a fixed event
     * code.
     */
    private void postDetailReport(JSONObject object, List<LaggedDetail> detailList) {
        if (!reportDetail) {
            return;
        }
        JSONObject baseInfoObj = object.optJSONObject("baseInfo");
        if (baseInfoObj == null) {
            baseInfoObj = new JSONObject();
        }
        // Removed so baseInfo is carried only inside the desc string, not twice.
        object.remove("baseInfo");

        JSONArray laggedDetail = new JSONArray();
        // A null or empty list still produces a report with an empty laggedDetail array.
        if (detailList != null && detailList.size() > 0) {
            for (LaggedDetail detail : detailList) {
                JSONObject each = new JSONObject();
                try {
                    each.put("level", detail.mLevel);
                    each.put("durationMs", detail.mDurationMs);
                    each.put("laggedFrame", detail.mLaggedFrame);
                    each.put("timeStamp", detail.mTimeStamp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                laggedDetail.put(each);
            }
        }
        try {
            baseInfoObj.put("laggedDetail", laggedDetail);
            object.put("event", 4800001);
            object.put("desc", baseInfoObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = object.toString();
        VIULogger.water(Log.DEBUG, "ViuReportUnit", "httpReportDetail: " + json);
        // With no config the URL is empty and postJson does nothing.
        postJson(reportConfig == null ? "" : reportConfig.detailReportUrl, json);
    }

    /**
     * Maps the active connected network to a label; any other transport type, or no connected
     * network, gives "none".
     */
    private static String queryNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "4G";
            } else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return "ethernet";
            }
        }
        return "none";
    }

    /**
     * Posts only when a config exists, its period URL is non-empty and period reporting is
     * enabled. Gson serializes the entity, and WaterReportManager wraps that JSON in the common
     * report envelope with an event code.
     */
    private void postPeriodReport(QosReportEntity data) {
        if (reportConfig == null || TextUtils.isEmpty(reportConfig.periodReportUrl) || !reportConfig.periodReportEnable) {
            return;
        }
        String json = new Gson().toJson(data,
                new TypeToken<QosReportEntity>() {
                }.getType());
        JSONObject object = new JSONObject();
        try {
            WaterReportManager.getInstance().fillReportFields(object, 4800000, json, 0, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = object.toString();
        VIULogger.water(Log.DEBUG, "ViuReportUnit", "httpReport: " + jsonStr);
        postJson(reportConfig.periodReportUrl, jsonStr);
    }

    /**
     * Expects the layout written by writeDetailLine: a header JSON object on the first line, then
     * one JSON array of LaggedDetail per later line. Returns {header or null, details}.
     */
    private Object[] parseDetailFile(String filePath) {
        FileReader reader;
        BufferedReader bufferedReader;
        JSONObject baseInfos = null;
        List<LaggedDetail> laggedDetails = new ArrayList<>();
        try {
            reader = new FileReader(filePath);
            bufferedReader = new BufferedReader(reader);
            String line;
            int count = 0;
            // count records lines seen, blank ones included, so only a non-empty very first line
            // is taken as the header; if the file starts with a blank line, the header stays null.
            while ((line = bufferedReader.readLine()) != null) {
                if (TextUtils.isEmpty(line)) {
                    count += 1;
                    continue;
                }
                if (count <= 0) {
                    baseInfos = new JSONObject(line);
                } else {
                    // A line that fails to parse as an array is logged and skipped, and the
                    // remaining lines are still read.
                    try {
                        laggedDetails.addAll(new Gson().fromJson(line, new TypeToken<ArrayList<LaggedDetail>>() {
                        }.getType()));
                    } catch (Exception e) {
                        VIULogger.water(Log.ERROR, "ViuReportUnit", "reflect error");
                    }
                }
                count += 1;
            }
            bufferedReader.close();
            reader.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Object[]{baseInfos, laggedDetails};
    }

    /**
     * Runs on the network executor. It reports the second-newest detail file, then deletes every
     * file except the newest. Example: detail_100, detail_200 and detail_300 report 200 and delete
     * 100 and 200; a single file is neither reported nor deleted.
     */
    private void uploadPendingDetails() {
        AppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The delay gives the disk task queued by writeDetailLine("") time to create
                    // this session's file. If that file does not exist yet, the newest on disk is
                    // the previous session's file, and the one before it gets reported instead.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // 获取目录的所有卡顿上报详细文件
                File localFileDir = new File(detailDir);
                // Null when the directory is missing or unreadable, in which case nothing is
                // reported or deleted.
                File[] detailFiles = localFileDir.listFiles();
                if (detailFiles != null) {
                    ArrayList<String> detailFilePaths = new ArrayList<>();
                    for (File detailFile : detailFiles) {
                        if (detailFile.getName().startsWith("detail_")) {
                            detailFilePaths.add(detailFile.getName());
                        }
                    }
                    Collections.sort(detailFilePaths);
                    // 上报上一个文件（倒数第二个）的详细数据
                    if (detailFilePaths.size() > 1) {
                        Object[] details = parseDetailFile(detailDir + File.separator + detailFilePaths.get(detailFilePaths.size() - 2));
                        JSONObject baseInfos = (JSONObject) details[0];
                        List<LaggedDetail> laggedDetails = (List<LaggedDetail>) details[1];
                        postDetailReport(baseInfos, laggedDetails);
                    }

                    // 删除旧文件，只保留最新的文件
                    if (detailFilePaths.size() > 1) {
                        for (int i = 0; i < detailFilePaths.size() - 1; i++) {
                            File pFile = new File(detailDir + File.separator + detailFilePaths.get(i));
                            if (pFile.exists()) {
                                pFile.delete();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    /**
     * Order matters here. context, detailDir and detailFileName must be set before
     * writeDetailLine(""), whose disk task reads them, and that header write is queued first so it
     * lands at the top of the file.
     */
    @Override
    public void start() {
        VIULogger.water(Log.DEBUG, "ViuReportUnit", "onCreate");
        context = DataCenter.getInstance().getAuthSession().appContext;

        detailDir = context.getFilesDir() + File.separator + "lagged_detail";
        detailFileName = "detail_" + System.currentTimeMillis();
        writeDetailLine(""); // to init

        lagMonitor = StreamMonitor.getInstance();
        lagMonitor.addListener(this);

        CloudJsonEntity.BodyBean body = CloudConfigCenter.getInstance().getBody();

        // Without a cloud config body, no entry can match and reportConfig stays null, so the
        // defaults below apply.
        if (body != null) {
            List<CloudJsonEntity.BodyBean.QosReportConfigBean> list
                    = body.getQosReportConfig();
            if (list == null || list.size() == 0) {
                VIULogger.water(9, "ViuReportUnit", "qosReportConfig data empty");
                list = Collections.emptyList();
            }

            // The loop does not stop at a match, so the last entry with the same access key wins.
            for (int i = 0; i < list.size(); i++) {
                if (DataCenter.getInstance().getAuthSession().accessKey != null &&
                        DataCenter.getInstance().getAuthSession().accessKey.equals(list.get(i).getAccessKey())) {
                    configMatched = true;
                    reportConfig = list.get(i);
                }
            }
        }

        if (!configMatched) {
            VIULogger.water(9, "ViuReportUnit", "find qosReportConfig error");
        }

        // Only logs: start() continues, and postPeriodReport checks periodReportEnable itself.
        if (reportConfig != null) {
            if (!reportConfig.periodReportEnable) {
                VIULogger.water(9, "ViuReportUnit", "report false，return");
            }
        }

        // Thresholds are applied only when exactly three levels are configured; otherwise the
        // detector keeps its current levels. Timing still starts in every case.
        if (reportConfig != null && reportConfig.getLagLevel() != null && reportConfig.getLagLevel().size() == 3) {
            List<Integer> levelList = reportConfig.getLagLevel();
            lagMonitor.getLaggedDetector().setLevels(levelList.get(0), levelList.get(1), levelList.get(2));
        }
        lagMonitor.getLaggedDetector().markStart();

        VIULogger.water(9, "ViuReportUnit", "find mReportConfig success");

        // The uuid is parsed as an int; a parse failure leaves 0. The range is half-open, so
        // uuidStart 0, uuidEnd 100 and uuid "42" qualify, but uuid "100" does not. The explicit
        // uuid list is consulted only when the range misses.
        if (reportConfig != null && reportConfig.detailReportEnable) {

            int uuidi = 0;
            try {
                uuidi = Integer.parseInt(DataCenter.getInstance().getAuthSession().uuid);
            } catch (Exception e) {
                VIULogger.water(Log.ERROR, "ViuReportUnit", "String2Int exception");
            }

            if (uuidi >= reportConfig.uuidStart && uuidi < reportConfig.uuidEnd) {
                reportDetail = true;
            }

            if (!reportDetail) {
                List<Integer> uuidList = reportConfig.uuidLists;
                if (uuidList != null) {
                    reportDetail = uuidList.contains(uuidi);
                }
            }
        }
        // The estimator starts even without a config. rttMaxPercent 95 becomes 0.95f, and a
        // missing or non-positive value falls back to 0.99f.
        qosCollector = RttEstimator.getInstance();
        // 无论有没有拿到最新配置都要初始化
        qosCollector.init(500, 450, reportConfig != null && reportConfig.rttMaxPercent > 0 ? reportConfig.rttMaxPercent / 100.0f : 0.99f);
        qosCollector.start();

        VIULogger.water(Log.DEBUG, "ViuReportUnit",
                "IsReportDetail: " + reportDetail + ", reportPeriod: " + (reportConfig != null ? reportConfig.period : "null"));
        VIULogger.water(9, "ViuReportUnit",
                "reportUrl: " + (reportConfig == null ? "null url" : reportConfig.detailReportUrl));

        // Scheduled last, after reportDetail is final, because postDetailReport reads that flag on
        // the network thread.
        uploadPendingDetails();
    }

    /**
     * Decides per snapshot whether the window is complete. With period 60 and a window start of
     * 10000, a snapshot at 69600 gives -400, which is within 500 ms, so it reports; one at 69400
     * gives -600 and is sampled instead. The snapshot that triggers a report is not added to the
     * averagers or lag counters.
     */
    @Override
    public void onSnapshot(long timeMs, StreamSnapshot snapshot) {
        // The first snapshot opens the first window.
        if (lastReportTime == 0) {
            lastReportTime = timeMs;
        }

        // 没有配置时使用默认周期（秒）
        int period = reportConfig != null ? reportConfig.period : 60;
        long timeRemain = timeMs - lastReportTime - period * 1000;
        if (timeRemain > 0 || Math.abs(timeRemain) < 500) { //小于500ms误差修正
            reportPeriod(period, timeMs);
        } else {
            PlayerSettings orientationState = DataCenter.getInstance().getOrientationState();
            frameStats.add(orientationState.displayWidth);
            bitrateStats.add(orientationState.preset);
            latencyStats.add((int) snapshot.decodeLatency);
            maxLaggedLevel = Math.max(maxLaggedLevel, snapshot.laggedCount);
            lagStats.addDetails(snapshot.laggedDetails);
        }

        // Lag details go to the file on every snapshot that has them, whether or not reportDetail
        // is set, as one JSON array per line.
        if (snapshot.laggedDetails != null && snapshot.laggedDetails.size() > 0) {
            // write into file
            String json = new Gson().toJson(snapshot.laggedDetails,
                    new TypeToken<ArrayList<LaggedDetail>>() {
                    }.getType());
            VIULogger.water(Log.DEBUG, "ViuReportUnit", "LaggedDetail：" + json);
            if (!TextUtils.isEmpty(json)) {
                writeDetailLine(json);
            }
        }
    }

    /**
     * An empty string writes the header object; any other string is appended on a new line. Each
     * call flushes, so the file stays readable by a later session even if stop() never runs.
     */
    public void writeDetailLine(String data) {
        AppExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // The writer is opened lazily on the disk executor in append mode, so all writes
                // stay on that executor. Calls from onSnapshot are queued behind the first baseInfo
                // write.
                if (writer == null) {
                    try {
                        File detailFile = new File(detailDir + File.separator + detailFileName);
                        // Creates the lagged_detail directory on first use.
                        if (!detailFile.getParentFile().exists()) {
                            detailFile.getParentFile().mkdirs();
                        }
                        detailFile.createNewFile();
                        writer = new FileWriter(detailFile, true);
                    } catch (IOException e) {
                        // If opening fails, writer stays null and the next call tries again.
                        e.printStackTrace();
                        return;
                    }
                }
                if (!TextUtils.isEmpty(data)) {
                    VIULogger.water(Log.DEBUG, "ViuReportUnit", "WRITE: " + data);
                    try {
                        writer.write("\n" + data);
                    } catch (IOException e) {
                        return;
                    }
                } else {
                    // write baseInfos once
                    JSONObject object = new JSONObject();
                    try {
                        // Built with the common report envelope; postDetailReport later moves
                        // baseInfo into desc.
                        WaterReportManager.getInstance().fillReportFields(object, 0, "", 0, "");
                        JSONObject baseInfos = new JSONObject();
                        baseInfos.put("bitrateLevel", DataCenter.getInstance().getOrientationState().bitRateLevel);
                        baseInfos.put("streamWidth", DataCenter.getInstance().getOrientationState().resolutionHeight);
                        baseInfos.put("streamHeight", DataCenter.getInstance().getOrientationState().resolutionWidth);
                        baseInfos.put("publicIp", DataCenter.getInstance().getUserState().publicIp);
                        baseInfos.put("brand", android.os.Build.BRAND);
                        baseInfos.put("model", android.os.Build.MODEL);
                        baseInfos.put("netType", queryNetworkType(context));
                        baseInfos.put("codec", DataCenter.getInstance().getCoreData().h265Enabled ? "h265" : "h264");
                        baseInfos.put("lsVersion", DataCenter.getInstance().getUserState().lsVersion);
                        object.put("baseInfo", baseInfos);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String jsonStr = object.toString();
                    VIULogger.water(Log.DEBUG, "ViuReportUnit", "Write baseInfo: " + jsonStr);
                    try {
                        writer.write(jsonStr);
                    } catch (IOException e) {
                        return;
                    }
                }

                try {
                    writer.flush();
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /**
     * The final report must run before reportConfig is cleared and before the estimator stops,
     * because reportPeriod posts through the config and reads RTT from the estimator.
     */
    @Override
    public void stop() {
        VIULogger.water(Log.DEBUG, "ViuReportUnit", "onDestroy");

        // Passing 0 makes reportPeriod measure the partial window; windows under 3 s are dropped.
        reportPeriod(0, MediaClock.currentTimeMs());

        if (lagMonitor != null) {
            lagMonitor.removeListener(this);
        }

        reportConfig = null;

        // Clearing writer means a write queued after this point reopens the same file in append
        // mode, since detailFileName is kept.
        try {
            if (writer != null) {
                writer.close();
                writer = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Dropping the reference makes any later reportPeriod skip the RTT fields.
        if (qosCollector != null) {
            qosCollector.stop();
            qosCollector = null;
        }
    }
}
