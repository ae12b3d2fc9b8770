/*
 * Joins a key's id and hidden flag with its two layouts, its key data and, for a combination key,
 * its parts.
 */
package com.controller.input.virtualController.entity;

import java.util.List;

/** One key of a pad layout. */
public class VirtualViewEntity {
    public int id;
    public boolean isHide;
    public VirtualLayoutEntity keyLayout;
    public VirtualLayoutEntity keyRealLayout;
    public VirtualKeyDataEntity keyData;
    public List<CombineKeyEntity> childKeyData;
}
