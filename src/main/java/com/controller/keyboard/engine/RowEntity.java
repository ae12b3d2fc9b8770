package com.controller.keyboard.engine;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A row of the keyboard layout. Each element corresponds to a
 * key of the keyboard. 
 * 
 */
public class RowEntity extends ArrayList<KeyEntity> {
    public RowEntity() {
        super();
    }

    public RowEntity(int cap) {
        super(cap);
    }

    public RowEntity(Collection<? extends KeyEntity> co) {
        super(co);
    }

}
