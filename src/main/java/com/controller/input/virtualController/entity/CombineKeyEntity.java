/*
 * One entry of VirtualViewEntity.childKeyData, with no behaviour of its own.
 */
package com.controller.input.virtualController.entity;

import java.util.List;

/** One part of a combination key: the view type whose commands it sends. */
public class CombineKeyEntity {
    public int viewType;
    public List<Integer> cmd;
    public String name;
}
