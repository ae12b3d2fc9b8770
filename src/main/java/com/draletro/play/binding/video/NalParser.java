package com.draletro.play.binding.video;

import java.io.ByteArrayOutputStream;

/**
 * Finds the parameter sets (SPS, PPS and, for H.265, VPS) in an Annex-B frame and splits them
 * from the picture data. A frame is H.265 when it holds a VPS (NAL header byte 0x40).
 */
public class NalParser {
    private static final int H264_SPS = 7;
    private static final int H264_PPS = 8;
    private static final int H265_VPS = 32;
    private static final int H265_SPS = 33;
    private static final int H265_PPS = 34;

    public static boolean hasSps(byte[] frame) {
        boolean hevc = isHevc(frame);
        for (int[] nal : nals(frame)) {
            if (nalType(frame[nal[1]], hevc) == (hevc ? H265_SPS : H264_SPS)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the frame holds any parameter set; hasSps is the caller's hasSps(frame).
     */
    public static boolean hasConfig(byte[] frame, boolean hasSps) {
        if (hasSps) {
            return true;
        }
        boolean hevc = isHevc(frame);
        for (int[] nal : nals(frame)) {
            if (isConfig(nalType(frame[nal[1]], hevc), hevc)) {
                return true;
            }
        }
        return false;
    }

    /**
     * {sps, pps, vps, picture}, each with its start codes. sps and pps are null when the frame
     * has none; vps and picture are empty then.
     */
    public static byte[][] split(byte[] frame, boolean hasSps) {
        boolean hevc = isHevc(frame);
        ByteArrayOutputStream sps = new ByteArrayOutputStream();
        ByteArrayOutputStream pps = new ByteArrayOutputStream();
        ByteArrayOutputStream vps = new ByteArrayOutputStream();
        ByteArrayOutputStream pic = new ByteArrayOutputStream();
        for (int[] nal : nals(frame)) {
            int type = nalType(frame[nal[1]], hevc);
            ByteArrayOutputStream target;
            if (type == (hevc ? H265_SPS : H264_SPS)) {
                target = sps;
            } else if (type == (hevc ? H265_PPS : H264_PPS)) {
                target = pps;
            } else if (hevc && type == H265_VPS) {
                target = vps;
            } else {
                target = pic;
            }
            target.write(frame, nal[0], nal[2] - nal[0]);
        }
        return new byte[][]{
                sps.size() > 0 ? sps.toByteArray() : null,
                pps.size() > 0 ? pps.toByteArray() : null,
                vps.toByteArray(),
                pic.toByteArray()};
    }

    private static boolean isConfig(int type, boolean hevc) {
        return hevc ? (type == H265_VPS || type == H265_SPS || type == H265_PPS)
                : (type == H264_SPS || type == H264_PPS);
    }

    private static int nalType(byte header, boolean hevc) {
        return hevc ? (header >> 1) & 0x3F : header & 0x1F;
    }

    private static boolean isHevc(byte[] frame) {
        for (int[] nal : nals(frame)) {
            if ((frame[nal[1]] & 0xFF) == 0x40) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each NAL as {start code offset, header offset, end}; bytes before the first start code are
     * left out.
     */
    private static java.util.List<int[]> nals(byte[] frame) {
        java.util.List<int[]> list = new java.util.ArrayList<>();
        if (frame == null) {
            return list;
        }
        int start = -1;
        int header = -1;
        int i = 0;
        while (i + 2 < frame.length) {
            if (frame[i] == 0 && frame[i + 1] == 0 && frame[i + 2] == 1) {
                int codeStart = (i > 0 && frame[i - 1] == 0) ? i - 1 : i;
                if (start >= 0 && codeStart > header) {
                    list.add(new int[]{start, header, codeStart});
                }
                start = codeStart;
                header = i + 3;
                i += 3;
            } else {
                i++;
            }
        }
        if (start >= 0 && header < frame.length) {
            list.add(new int[]{start, header, frame.length});
        }
        return list;
    }
}
