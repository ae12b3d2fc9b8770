/*
 * Maps an H.264 chroma_format_idc value to a named sampling format.
 */
package com.telderex.micro.colorspace;

/**
 * Chroma sampling of a video stream (H.264 chroma_format_idc 0 to 3).
 */
public enum ChromaFormat {
    MONO, YUV420, YUV422, YUV444;

    /** The format of a chroma_format_idc value; values above 3 give YUV444. */
    public static ChromaFormat fromIdc(int idc) {
        // Any value outside 0 to 2, negatives included, falls to the default branch and gives
        // YUV444.
        switch (idc) {
            case 0:
                return MONO;
            case 1:
                return YUV420;
            case 2:
                return YUV422;
            default:
                return YUV444;
        }
    }
}
