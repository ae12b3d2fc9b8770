/*
 * Plain holder of integer coordinates; VirtualViewEntity keeps one as keyLayout and one as
 * keyRealLayout.
 */
package com.controller.input.virtualController.entity;

/** A key's place and size in the 1280x720 reference layout. */
public class VirtualLayoutEntity {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int width;
    public int height;
    public int fontSize;
    public int level;
}
