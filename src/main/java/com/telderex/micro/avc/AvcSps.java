/*
 * Plain holder for the H.264 SPS picture size fields, kept in the SPS's own units. For example,
 * widthInMbsMinus1 of 119 means (119 + 1) * 16 = 1920 luma pixels before cropping.
 */
package com.telderex.micro.avc;

import com.telderex.micro.colorspace.ChromaFormat;

/**
 * The picture size fields of an H.264 sequence parameter set.
 */
public class AvcSps {
    public int widthInMbsMinus1;
    public int heightInMbsMinus1;
    public boolean frameMbsOnly;
    public boolean frameCropping;
    public int cropLeft;
    public int cropRight;
    public int cropTop;
    public int cropBottom;
    /** YUV420 unless the SPS says otherwise. */
    public ChromaFormat chromaFormat = ChromaFormat.YUV420;
}
