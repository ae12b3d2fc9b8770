package com.telderex.micro.play;

import com.telderex.input.InputChannel;

/**
 * <p>
 * Sends the given key code through the input channel
 */
public class KeyCodeTask implements Runnable{

    public final InputChannel target;

    public final byte keyCode;

    public KeyCodeTask(InputChannel source, byte keycode) {
        target = source;
        this.keyCode = keycode;
    }

    @Override
    public void run() {
        // Widening a byte keeps its sign, so codes above 127 become negative shorts.
        target.lightPlay.sendKeyboardInput((short)keyCode, (byte) 4, (byte)0);
    }
}
