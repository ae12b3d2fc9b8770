/*
 * Parses an H.264 sequence parameter set from its RBSP bytes up to the frame cropping fields and
 * returns them in an AvcSps. It keeps the chroma format, picture size in macroblocks,
 * frame_mbs_only and the four crop offsets. Fields it does not keep are still read in order,
 * because each Exp-Golomb value has a variable length and skipping one wrongly would shift every
 * later field. Reading stops after the crop offsets, so VUI data is never touched.
 */
package com.telderex.micro.parser;

import com.telderex.micro.avc.AvcSps;
import com.telderex.micro.bitstream.BitReader;
import com.telderex.micro.colorspace.ChromaFormat;
import com.telderex.micro.codec2.ExpGolombReader;

import java.nio.ByteBuffer;

/**
 * Reads the picture size fields of an H.264 SPS (ITU-T H.264, 7.3.2.1.1).
 */
public class SpsReader {

    /**
     * @param rbsp the SPS, positioned at the byte after the NAL header
     */
    public static AvcSps read(ByteBuffer rbsp) {
        BitReader reader = new BitReader(rbsp);
        // Primes the reader's current word and bit count before the first field is read.
        reader.currentInt = reader.readInt();
        reader.bitsUsed = 0;

        AvcSps sps = new AvcSps();
        int profile = reader.readBits(8); // profile_idc
        reader.readBits(8); // constraint flags and reserved bits
        reader.readBits(8); // level_idc
        ExpGolombReader.readUnsignedExpGolomb(reader); // seq_parameter_set_id
        // Only these profiles carry the chroma and bit-depth fields. For any other profile, such
        // as 66 or 77, parsing goes straight to log2_max_frame_num_minus4, and chromaFormat keeps
        // whatever a new AvcSps starts with.
        if (profile == 100 || profile == 110 || profile == 122 || profile == 244 || profile == 44
                || profile == 83 || profile == 86 || profile == 118 || profile == 128
                || profile == 138 || profile == 139 || profile == 134 || profile == 135) {
            int chromaFormatIdc = ExpGolombReader.readUnsignedExpGolomb(reader);
            sps.chromaFormat = ChromaFormat.fromIdc(chromaFormatIdc);
            if (chromaFormatIdc == 3) {
                reader.readBit(); // separate_colour_plane_flag
            }
            ExpGolombReader.readUnsignedExpGolomb(reader); // bit_depth_luma_minus8
            ExpGolombReader.readUnsignedExpGolomb(reader); // bit_depth_chroma_minus8
            reader.readBit(); // qpprime_y_zero_transform_bypass_flag
            if (reader.readBit() != 0) { // seq_scaling_matrix_present_flag
                // With 4:4:4 chroma there are 12 lists instead of 8. The first 6 are 4x4 lists of
                // 16 entries and the rest are 8x8 lists of 64.
                int lists = chromaFormatIdc != 3 ? 8 : 12;
                for (int i = 0; i < lists; i++) {
                    if (reader.readBit() != 0) {
                        skipScalingList(reader, i < 6 ? 16 : 64);
                    }
                }
            }
        }
        ExpGolombReader.readUnsignedExpGolomb(reader); // log2_max_frame_num_minus4
        int picOrderCntType = ExpGolombReader.readUnsignedExpGolomb(reader);
        // Type 2 has no extra fields, so only types 0 and 1 read more here.
        if (picOrderCntType == 0) {
            ExpGolombReader.readUnsignedExpGolomb(reader); // log2_max_pic_order_cnt_lsb_minus4
        } else if (picOrderCntType == 1) {
            reader.readBit(); // delta_pic_order_always_zero_flag
            ExpGolombReader.readSignedExpGolomb(reader, "offset_for_non_ref_pic");
            ExpGolombReader.readSignedExpGolomb(reader, "offset_for_top_to_bottom_field");
            int cycle = ExpGolombReader.readUnsignedExpGolomb(reader);
            for (int i = 0; i < cycle; i++) {
                ExpGolombReader.readSignedExpGolomb(reader, "offset_for_ref_frame");
            }
        }
        ExpGolombReader.readUnsignedExpGolomb(reader); // max_num_ref_frames
        reader.readBit(); // gaps_in_frame_num_value_allowed_flag
        // Width in luma samples is (widthInMbsMinus1 + 1) * 16, so 119 gives 1920. Height is (2 -
        // frameMbsOnly) * (heightInMbsMinus1 + 1) * 16, so 67 with frame-only coding gives 1088. A
        // 4:2:0 cropBottom of 4 then trims 8 rows to 1080.
        sps.widthInMbsMinus1 = ExpGolombReader.readUnsignedExpGolomb(reader);
        sps.heightInMbsMinus1 = ExpGolombReader.readUnsignedExpGolomb(reader);
        sps.frameMbsOnly = reader.readBit() != 0;
        if (!sps.frameMbsOnly) {
            reader.readBit(); // mb_adaptive_frame_field_flag
        }
        reader.readBit(); // direct_8x8_inference_flag
        sps.frameCropping = reader.readBit() != 0;
        if (sps.frameCropping) {
            sps.cropLeft = ExpGolombReader.readUnsignedExpGolomb(reader);
            sps.cropRight = ExpGolombReader.readUnsignedExpGolomb(reader);
            sps.cropTop = ExpGolombReader.readUnsignedExpGolomb(reader);
            sps.cropBottom = ExpGolombReader.readUnsignedExpGolomb(reader);
        }
        return sps;
    }

    private static void skipScalingList(BitReader reader, int size) {
        int lastScale = 8;
        int nextScale = 8;
        for (int j = 0; j < size; j++) {
            if (nextScale != 0) {
                int delta = ExpGolombReader.readSignedExpGolomb(reader, "delta_scale");
                // The + 256 keeps the sum non-negative before the modulo. For example, lastScale 8
                // with delta 250 gives (8 + 250 + 256) % 256 = 2.
                nextScale = (lastScale + delta + 256) % 256;
            }
            // A nextScale of 0 keeps lastScale and stops further reads. With delta -8 at the first
            // entry, (8 - 8 + 256) % 256 = 0, so every remaining entry repeats 8 without consuming
            // bits.
            lastScale = nextScale == 0 ? lastScale : nextScale;
        }
    }
}
