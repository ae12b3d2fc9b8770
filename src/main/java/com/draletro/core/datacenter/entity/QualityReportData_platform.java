/*
 * Collects one period's platform counters in public fields and turns them into a JSONObject whose
 * keys are the field names spelled exactly as declared, including rtp_loss_rank_arg, rtt_arg and
 * rtt2_arg. All fields start at 0, so a counter nobody set still goes out as 0.
 */
package com.draletro.core.datacenter.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform quality report of one period.
 */
public class QualityReportData_platform {
    public int video_idr_send_count;
    public int video_idr_receive_count;
    public int rtp_loss_rank_arg;
    public int rtp_loss_rank_99;
    public int video_kbps_arg;
    public int video_kbps_99;
    public int video_op_delay_avg;
    /**
     * video_op_delay_99 and video_ka_time_ms are long and are put as long values; the rest are
     * int.
     */
    public long video_op_delay_99;
    public int rtt_send_count;
    public int rtt_lost_count;
    public int rtt_high_count;
    public int rtt_arg;
    public int rtt_99;
    public int rtt2_arg;
    public int rtt2_99;
    public int video_ka_count;
    public long video_ka_time_ms;
    public int fps_drop_count;
    public int fps_low_count;
    public int fps_total;
    public int fps_receive_total;

    public JSONObject composeJSON() {
        JSONObject o = new JSONObject();
        try {
            o.put("video_idr_send_count", video_idr_send_count);
            o.put("video_idr_receive_count", video_idr_receive_count);
            o.put("rtp_loss_rank_arg", rtp_loss_rank_arg);
            o.put("rtp_loss_rank_99", rtp_loss_rank_99);
            o.put("video_kbps_arg", video_kbps_arg);
            o.put("video_kbps_99", video_kbps_99);
            o.put("video_op_delay_avg", video_op_delay_avg);
            o.put("video_op_delay_99", video_op_delay_99);
            o.put("rtt_send_count", rtt_send_count);
            o.put("rtt_lost_count", rtt_lost_count);
            o.put("rtt_high_count", rtt_high_count);
            o.put("rtt_arg", rtt_arg);
            o.put("rtt_99", rtt_99);
            o.put("rtt2_arg", rtt2_arg);
            o.put("rtt2_99", rtt2_99);
            o.put("video_ka_count", video_ka_count);
            o.put("video_ka_time_ms", video_ka_time_ms);
            o.put("fps_drop_count", fps_drop_count);
            o.put("fps_low_count", fps_low_count);
            o.put("fps_total", fps_total);
            o.put("fps_receive_total", fps_receive_total);
        } catch (JSONException e) {
            return o;
        }
        return o;
    }
}
