package com.lanrato.h5gamessdk.model;

import java.util.LinkedList;

/**
 * A last-in-first-out stack: push and pop work at the head, so getFirst() is the top.
 */
public class SDKStack<T> extends LinkedList<T> {
}
