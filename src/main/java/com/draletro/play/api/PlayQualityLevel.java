/*
 * For example, resolution number 3 selects P1080; inserting a constant in the middle would shift
 * every later number.
 */
package com.draletro.play.api;

/**
 * Stream resolution levels. Callers index values() by the server's resolution number (0 to 5) and
 * compare ordinals, so the order is lowest to highest.
 */
public enum PlayQualityLevel {
    P360,
    P480,
    P720,
    P1080,
    P1440,
    P4K,
}
