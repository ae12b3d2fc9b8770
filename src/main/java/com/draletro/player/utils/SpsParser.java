/*
 * Reads width, height, chroma format and conformance-window offsets from one H.265 sequence
 * parameter set NAL unit. parseSps(byte[], int) first strips emulation-prevention bytes in place,
 * then wraps the result at byte offset 6 in a BitReader and primes its current int. The private
 * parseSps then reads the SPS syntax elements in bitstream order, skipping profile_tier_level
 * through parseProfileTierLevel and skipBits. Because every read advances the same reader, the
 * order of calls must match the bitstream layout exactly.
 */
package com.draletro.player.utils;

import java.nio.ByteBuffer;

import com.telderex.micro.bitstream.BitReader;
import com.telderex.micro.codec2.ExpGolombReader;

public class SpsParser {

    /**
     * 解析SPS信息
     *
     * @param src    : 单个SPS的#NALU#
     * @param length : #NALU#的长度
     */
    public static SpsInfo parseSps(byte[] src, int length) {
        //此行代码会：① 对src逃逸移除；② 有可能修改length。最后的length是去除逃逸的长度
        length = removeEmulationPrevention(src, length);
        // 注意：① length修改了；② src也修改了！

        //注意这个length，作用范围只到本function
        ByteBuffer buffer = ByteBuffer.wrap(src, 0, length);//去除逃逸之后的数据buffer
        // Parsing starts at byte offset 6, so the bytes before it are never read as SPS fields.
        buffer.position(6);//跳过前6个字节
        BitReader gb = new BitReader(buffer);
        // 预读第一个int，并重置已用位数
        gb.currentInt = gb.readInt();
        // The int preloaded by readInt is treated as unread, so reading starts at its first bit.
        gb.bitsUsed = 0;
        return parseSps(gb);
    }

    /**
     * Information of a SPS
     */
    public static class SpsInfo {

        /**
         * Copied from sps_max_sub_layers_minus1, a 3-bit field, so it ranges from 0 to 7.
         */
        public int maxSubLayersMinus1;
        public int chromaFormatIdc;
        /**
         * Set only when chromaFormatIdc is 3; it stays false for every other format.
         */
        public boolean separateColourPlane = false;
        /**
         * 视频数据区域的像素宽高
         */
        public int width;
        /**
         * Both dimensions are the coded luma sizes before any conformance-window cropping.
         */
        public int height;

        /**
         * 图像左边、右边、上边、下边被裁剪掉的偏移量
         */
        public boolean conformanceWindow;//裁剪标志
        /**
         * The four offsets stay 0 when conformanceWindow is false.
         */
        public int confLeftOffset;
        public int confRightOffset;
        public int confTopOffset;
        public int confBottomOffset;

    }

    /**
     * 把byte[]中的逃逸字符去除
     * <p>
     * 这个方法也会改写length
     */
    private static int removeEmulationPrevention(byte[] src, int length) {
        // Indexing starts at 2 so that i-2 is valid and stops before length-1 so that i+1 is. The
        // bound is re-read each pass because length shrinks.
        for (int i = 2; i < length - 1; i++) {
            // A 0x03 is removed only when it follows two zero bytes and precedes 0x00–0x03. For
            // example, 00 00 03 01 becomes 00 00 01 and length drops by 1.
            if (src[i] == 3 && src[i - 2] == 0 && src[i - 1] == 0 &&
                    (src[i + 1] == 0 || src[i + 1] == 1 || src[i + 1] == 2 || src[i + 1] == 3)) {
                // 去除0x03，把后面的字节前移一位填补到i位
                for (int j = i; j < length - 1; j++) {
                    // The caller's array is changed in place. Bytes at and beyond the returned
                    // length keep stale values.
                    src[j] = src[j + 1];
                }
                length -= 1;
            }
        }
        return length;
    }

    /**
     * The text arguments in these helpers only name the field being read; the result depends only
     * on the reader and the bit count.
     */
    public static boolean readFlag(BitReader gb, String debugText) {
        return gb.readBit() != 0;
    }

    public static int skipBits(BitReader gb, int n, String debugText) {
        int left;
        // This branch runs when the skip runs past the 32 bits of currentInt. For example, with
        // bitsUsed 20 and n 44, left becomes 32, 4 whole bytes are skipped in the buffer, left
        // drops to 0 and a fresh int is read.
        if ((gb.bitsUsed + n) > 31) {
            left = n - (32 - gb.bitsUsed);
            gb.bitsUsed = 32;
            if (left > 31) {
                int bytesSkip = left >> 3;
                // The byte skip is capped at the bytes remaining, so the buffer position never
                // passes its limit.
                int bytesThisTime = Math.min(bytesSkip, gb.buffer.remaining());
                gb.buffer.position(gb.buffer.position() + bytesThisTime);
                left -= bytesThisTime << 3;
            }
            gb.currentInt = gb.readInt();//读入新位置的数据
        } else {
            left = n;
        }
        gb.bitsUsed += left;
        gb.currentInt <<= left;
        // It returns the requested count n, not the number of bits actually moved.
        return n;

    }

    public static int readUE(BitReader gb, String tag) {
        // Decodes one unsigned Exp-Golomb value, the ue(v) coding that H.265 uses for these
        // fields.
        return ExpGolombReader.readUnsignedExpGolomb(gb);
    }

    public static int readBits(BitReader gb, int numBits, String tag) {
        return gb.readBits(numBits);
    }

    /**
     * Every value is read and discarded; the only effect is moving the reader past
     * profile_tier_level.
     */
    public static void parseProfileTierLevel(BitReader gb, int maxSubLayersMinus1) {

        boolean[] subLayerProfilePresentFlag = null;
        boolean[] subLayerLevelPresentFlag = null;

        readBits(gb, 2, "general_profile_space");
        readBits(gb, 1, "general_tier_flag");
        readBits(gb, 5, "general_profile_idc");
        readBits(gb, 32, "general_profile_compatibility_flag");

        readBits(gb, 1, "general_progressive_source_flag");
        readBits(gb, 1, "general_interlaced_source_flag");
        readBits(gb, 1, "general_non_packed_constraint_flag");
        readBits(gb, 1, "general_frame_only_constraint_flag");
        // Per the H.265 layout, these 44 bits sit between the four source and constraint flags and
        // general_level_idc.
        skipBits(gb, 44, "XXX_reserved_zero_44bits");

        readBits(gb, 8, "general_level_idc");

        if (maxSubLayersMinus1 > 0) {
            subLayerProfilePresentFlag = new boolean[maxSubLayersMinus1];
            subLayerLevelPresentFlag = new boolean[maxSubLayersMinus1];
            for (int i = 0; i < maxSubLayersMinus1; i++) {
                subLayerProfilePresentFlag[i] = readFlag(gb, "sub_layer_profile_present_flag[i]");
                subLayerLevelPresentFlag[i] = readFlag(gb, "sub_layer_level_present_flag[i]");
            }

            // Padding pairs fill the flag area up to 8 entries. For example, with
            // maxSubLayersMinus1 2, there are 4 flag bits plus 6 two-bit pairs, 16 bits in all.
            for (int i = maxSubLayersMinus1; i < 8; i++) {
                readBits(gb, 2, "reserved_zero_2bits");
            }

            for (int i = 0; i < maxSubLayersMinus1; i++) {
                // A present sub-layer profile takes 88 bits: 2+1+5+32+4×1+32+12.
                if (subLayerProfilePresentFlag[i]) {
                    readBits(gb, 2, "sub_layer_profile_space[i]");
                    readBits(gb, 1, "sub_layer_tier_flag[i]");
                    readBits(gb, 5, "sub_layer_profile_idc[i]");
                    readBits(gb, 32, "unknow");
                    readBits(gb, 1, "unknow");
                    readBits(gb, 1, "unknow");
                    readBits(gb, 1, "unknow");
                    readBits(gb, 1, "unknow");
                    readBits(gb, 32, "unknow");
                    readBits(gb, 12, "unknow");
                }
                if (subLayerLevelPresentFlag[i]) {
                    readBits(gb, 8, "sub_layer_level_idc");//sub_layer_level_idc[i]
                }
            }
        }
    }

    /**
     * 解析sps数据
     */
    private static SpsInfo parseSps(BitReader gb) {
        SpsInfo info = new SpsInfo();
        readBits(gb, 4, "sps_video_parameter_set_id");
        final int sps_max_sub_layer_minus1 = readBits(gb, 3, "sps_max_sub_layers_minus1");
        info.maxSubLayersMinus1 = sps_max_sub_layer_minus1;
        readFlag(gb, "sps_temporal_id_nesting_flag");
        parseProfileTierLevel(gb, sps_max_sub_layer_minus1);
        readUE(gb, "sps_seq_parameter_set_id");
        // The H.265 SPS puts sps_seq_parameter_set_id and then chroma_format_idc right after
        // profile_tier_level, so these two reads depend on the skip above having consumed exactly
        // the right number of bits.
        int chroma_format_idc = readUE(gb, "chroma_format_idc");
        info.chromaFormatIdc = chroma_format_idc;
        info.separateColourPlane = false;
        if (3 == chroma_format_idc) {
            info.separateColourPlane = readFlag(gb, "separate_colour_plane_flag");
        }
        info.width = readUE(gb, "pic_width_in_luma_samples");
        info.height = readUE(gb, "pic_height_in_luma_samples");

        info.conformanceWindow = readFlag(gb, "conformance_window_flag");
        if (info.conformanceWindow) {
            info.confLeftOffset = readUE(gb, "conf_win_left_offset");
            info.confRightOffset = readUE(gb, "conf_win_right_offset");
            info.confTopOffset = readUE(gb, "conf_win_top_offset");
            info.confBottomOffset = readUE(gb, "conf_win_bottom_offset");
        }
        return info;

    }
}
