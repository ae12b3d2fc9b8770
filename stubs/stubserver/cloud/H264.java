// Stand-in for the cloud game's encoder: builds a tiny H.264 Baseline stream (I_PCM key frame, skip P frames) and a PNG of the same picture.
package stubserver.cloud;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * The picture is a grid of coloured 16x16 blocks whose colours follow the seed, so each session
 * and each size gives a different, checkable frame. Every access unit is Annex-B (start codes).
 */
final class H264 {

    final int width, height;
    private final int seed;
    private int frameNum;

    /** Width and height are rounded to whole macroblocks and kept between 16 and 320x192. */
    H264(int width, int height, int seed) {
        this.width = clampMb(width, 320);
        this.height = clampMb(height, 192);
        this.seed = seed;
    }

    private static int clampMb(int value, int max) {
        int mbs = Math.max(1, Math.min(max, value) / 16);
        return mbs * 16;
    }

    /** SPS, PPS and an IDR picture in one access unit; the frame counter restarts. */
    byte[] keyFrame() {
        frameNum = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        nal(out, 0x67, sps());
        nal(out, 0x68, pps());
        nal(out, 0x65, idr());
        frameNum = 1;
        return out.toByteArray();
    }

    /** A P picture that skips every macroblock (the picture stays as it was). */
    byte[] nextFrame() {
        Bits b = new Bits();
        b.ue(0);            // first_mb_in_slice
        b.ue(5);            // slice_type P (all slices)
        b.ue(0);            // pic_parameter_set_id
        b.u(4, frameNum & 15);
        b.u(1, 0);          // num_ref_idx_active_override_flag
        b.u(1, 0);          // ref_pic_list_modification_flag_l0
        b.u(1, 0);          // adaptive_ref_pic_marking_mode_flag
        b.se(0);            // slice_qp_delta
        b.ue(1);            // disable_deblocking_filter_idc
        b.ue(mbs());        // mb_skip_run: the whole picture
        b.trailing();
        frameNum++;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        nal(out, 0x41, b.bytes());
        return out.toByteArray();
    }

    private int mbs() {
        return (width / 16) * (height / 16);
    }

    private byte[] sps() {
        Bits b = new Bits();
        b.u(8, 66);         // profile_idc Baseline
        b.u(8, 0xc0);       // constraint_set0/1
        b.u(8, 30);         // level_idc 3.0
        b.ue(0);            // seq_parameter_set_id
        b.ue(0);            // log2_max_frame_num_minus4
        b.ue(2);            // pic_order_cnt_type
        b.ue(1);            // max_num_ref_frames
        b.u(1, 0);          // gaps_in_frame_num_value_allowed_flag
        b.ue(width / 16 - 1);
        b.ue(height / 16 - 1);
        b.u(1, 1);          // frame_mbs_only_flag
        b.u(1, 1);          // direct_8x8_inference_flag
        b.u(1, 0);          // frame_cropping_flag
        b.u(1, 0);          // vui_parameters_present_flag
        b.trailing();
        return b.bytes();
    }

    private static byte[] pps() {
        Bits b = new Bits();
        b.ue(0);            // pic_parameter_set_id
        b.ue(0);            // seq_parameter_set_id
        b.u(1, 0);          // entropy_coding_mode_flag (CAVLC)
        b.u(1, 0);          // bottom_field_pic_order_in_frame_present_flag
        b.ue(0);            // num_slice_groups_minus1
        b.ue(0);            // num_ref_idx_l0_default_active_minus1
        b.ue(0);            // num_ref_idx_l1_default_active_minus1
        b.u(1, 0);          // weighted_pred_flag
        b.u(2, 0);          // weighted_bipred_idc
        b.se(0);            // pic_init_qp_minus26
        b.se(0);            // pic_init_qs_minus26
        b.se(0);            // chroma_qp_index_offset
        b.u(1, 1);          // deblocking_filter_control_present_flag
        b.u(1, 0);          // constrained_intra_pred_flag
        b.u(1, 0);          // redundant_pic_cnt_present_flag
        b.trailing();
        return b.bytes();
    }

    private byte[] idr() {
        Bits b = new Bits();
        b.ue(0);            // first_mb_in_slice
        b.ue(7);            // slice_type I (all slices)
        b.ue(0);            // pic_parameter_set_id
        b.u(4, 0);          // frame_num
        b.ue(0);            // idr_pic_id
        b.u(1, 0);          // no_output_of_prior_pics_flag
        b.u(1, 0);          // long_term_reference_flag
        b.se(0);            // slice_qp_delta
        b.ue(1);            // disable_deblocking_filter_idc
        int cols = width / 16;
        for (int mb = 0; mb < mbs(); mb++) {
            int[] yuv = blockYuv(mb % cols, mb / cols);
            b.ue(25);       // mb_type I_PCM
            b.align();
            for (int i = 0; i < 256; i++) {
                b.u(8, yuv[0]);
            }
            for (int i = 0; i < 64; i++) {
                b.u(8, yuv[1]);
            }
            for (int i = 0; i < 64; i++) {
                b.u(8, yuv[2]);
            }
        }
        b.trailing();
        return b.bytes();
    }

    /** Y, U, V of one block; samples stay in 16..240 so no start code can appear in PCM data. */
    int[] blockYuv(int col, int row) {
        int h = (col * 7 + row * 13 + seed * 31) & 0xff;
        return new int[]{16 + (h * 224 / 255), 16 + ((h * 5) & 0x7f) + 48, 16 + ((h * 11) & 0x7f) + 48};
    }

    /** The key frame's picture as an RGB PNG (what a screenshot of the stream shows). */
    byte[] png() {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                int[] yuv = blockYuv(x / 16, y / 16);
                double c = yuv[0] - 16, d = yuv[1] - 128, e = yuv[2] - 128;
                raw.write(clip(1.164 * c + 1.596 * e));
                raw.write(clip(1.164 * c - 0.392 * d - 0.813 * e));
                raw.write(clip(1.164 * c + 2.017 * d));
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] ihdr = {0, 0, (byte) (width >> 8), (byte) width, 0, 0, (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0};
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static int clip(double v) {
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = data.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n}, 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, n);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c}, 0, 4);
    }

    /** Start code, NAL header, then the RBSP with emulation-prevention bytes. */
    private static void nal(ByteArrayOutputStream out, int header, byte[] rbsp) {
        out.write(new byte[]{0, 0, 0, 1, (byte) header}, 0, 5);
        int zeros = 0;
        for (byte value : rbsp) {
            if (zeros >= 2 && (value & 0xff) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(value);
            zeros = value == 0 ? zeros + 1 : 0;
        }
    }

    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current, count;

        void u(int n, int value) {
            for (int i = n - 1; i >= 0; i--) {
                current = (current << 1) | ((value >> i) & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
        }

        void ue(int value) {
            int v = value + 1;
            int len = 32 - Integer.numberOfLeadingZeros(v);
            u(len - 1, 0);
            u(len, v);
        }

        void se(int value) {
            ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        void align() {
            while (count != 0) {
                u(1, 0);
            }
        }

        void trailing() {
            u(1, 1);
            align();
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }
}
