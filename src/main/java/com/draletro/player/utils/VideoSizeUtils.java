/*
 * Computes displayed picture sizes from decoded sequence parameter sets. The AVC pair derives size
 * from macroblock counts, and the SpsParser pair starts from luma sample counts. Both pairs
 * subtract crop offsets scaled by a per-chroma-format multiplier, and only when the SPS signals
 * cropping.
 */
package com.draletro.player.utils;

import com.telderex.micro.avc.AvcSps;
import com.telderex.micro.colorspace.ChromaFormat;

public class VideoSizeUtils {

    public static int getSurfaceWidth(AvcSps params) {
        // Macroblocks are 16 pixels wide; for example, widthInMbsMinus1 119 gives 120 × 16 = 1920.
        int width = (params.widthInMbsMinus1 + 1) * 16;

        if (params.frameCropping) {
            int lessValueMultiValue = 1;
            if (ChromaFormat.MONO == params.chromaFormat) {
                lessValueMultiValue = 1;
            } else if (ChromaFormat.YUV422 == params.chromaFormat || ChromaFormat.YUV420 == params.chromaFormat) {
                // Horizontal crop offsets count in units of 2 pixels for 4:2:2 and 4:2:0, and 1
                // pixel otherwise.
                lessValueMultiValue = 2;
            } else if (ChromaFormat.YUV444 == params.chromaFormat) {
                lessValueMultiValue = 1;
            }
            width = width - (params.cropLeft + params.cropRight) * lessValueMultiValue;
        }
        return width;
    }

    public static int getSurfaceHeight(AvcSps params) {
        // 非仅帧编码时高度单位翻倍
        int frameMultiple = params.frameMbsOnly ? 1 : 2;
        // For example, heightInMbsMinus1 67 with frameMbsOnly gives 68 × 16 = 1088, and without
        // frameMbsOnly the height doubles.
        int height = frameMultiple * (params.heightInMbsMinus1 + 1) * 16;

        if (params.frameCropping) {
            int lessValueMultiValue = frameMultiple;
            if (ChromaFormat.MONO == params.chromaFormat) {
                lessValueMultiValue = frameMultiple;
            } else if (ChromaFormat.YUV422 == params.chromaFormat) {
                lessValueMultiValue = frameMultiple;
            } else if (ChromaFormat.YUV420 == params.chromaFormat) {
                // 4:2:0 also halves chroma vertically, so the unit doubles again. For example,
                // 1088 with cropBottom 4 gives 1088 − 4 × 2 = 1080.
                lessValueMultiValue = frameMultiple * 2;
            } else if (ChromaFormat.YUV444 == params.chromaFormat) {
                lessValueMultiValue = frameMultiple;
            }
            height = height - (params.cropTop + params.cropBottom) * lessValueMultiValue;
        }
        return height;
    }

    public static int getCroppedWidth(SpsParser.SpsInfo sps) {
        int width = sps.width;
        if (sps.conformanceWindow) {
            final int lessValueMultiValue;
            if (0 == sps.chromaFormatIdc) {
                lessValueMultiValue = 1;
            } else if (1 == sps.chromaFormatIdc || 2 == sps.chromaFormatIdc) {
                // chromaFormatIdc 1 and 2 crop horizontally in 2-pixel units; 0, 3 and any other
                // value use 1.
                lessValueMultiValue = 2;
            } else {
                lessValueMultiValue = 1;
            }
            width -= (sps.confLeftOffset + sps.confRightOffset) * lessValueMultiValue;
        }
        return width;
    }

    public static int getCroppedHeight(SpsParser.SpsInfo sps) {
        int height = sps.height;
        if (sps.conformanceWindow) {
            // The unit is 2, or 1 when separateColourPlane is set; chromaFormatIdc is not
            // consulted. For example, height 1088 with confBottomOffset 4 gives 1080.
            int lessValueMultiValue = 2 - (sps.separateColourPlane ? 1 : 0);
            lessValueMultiValue = lessValueMultiValue * (sps.confTopOffset + sps.confBottomOffset);
            height -= lessValueMultiValue;
        }
        return height;
    }

}
