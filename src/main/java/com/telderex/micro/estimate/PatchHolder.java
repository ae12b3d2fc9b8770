package com.telderex.micro.estimate;

/**
 * Marks the extra work a finished download carries (a big patch to split), held by the
 * download task.
 */
public interface PatchHolder {
}
