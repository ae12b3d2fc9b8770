package com.telderex.micro.play;

import com.telderex.input.InputChannel;

/**
 * <p>
 * Sends the Enter key (keycode 66) through the input channel
 */
public class EnterKeyTask implements Runnable {

    public final InputChannel target;

    public EnterKeyTask(InputChannel source) {
        target = source;
    }

    @Override
    public void run() {
        // Key 66 with the same action and flag bytes as KeyCodeTask.
        target.lightPlay.sendKeyboardInput((short)66, (byte)4, (byte) 0);
    }
}
