/*
 * Sends typed text and key presses to the remote player through the player manager's input sender,
 * choosing the packet builder by text kind or by key code.
 */
package com.draletro.play.mobile.input;

import android.text.TextUtils;

import com.draletro.core.controlstreamer.PacketCreator;
import com.telderex.micro.tools.AppExecutors;
import com.draletro.player.PlayerManager;

/**
 * 键盘控制
 */

public class KeyInputImpl implements KeyInput {

    @Override
    public void sendEditorText(CharSequence text) {
        // Defaults isChinese to true, so text sent this way is built with createRawPacket50.
        sendEditorText(text, true);
    }

    @Override
    public void sendEditorText(CharSequence text, boolean isChinese) {
        String content = text.toString();
        if (!TextUtils.isEmpty(content)) {
            // Text is cut to its first 100 chars. getBytes uses the default charset, so multi-byte
            // characters can make the byte array longer than 100; empty text sends nothing.
            if (content.length() >= 100) {
                content = content.substring(0, 100);
            }

            byte[] bytes = content.getBytes();
            byte[] pkt = isChinese ? PacketCreator.createRawPacket50(bytes) : PacketCreator.createRawPacket40(bytes);
            PlayerManager.getInstance().getInputSender().sendRawData(pkt);
        }
    }

    @Override
    public void sendKeyEvent(int keyCode) {
        final PlayerManager.InputSender sender = PlayerManager.getInstance().getInputSender();

        // Only the codes listed below produce output, and any other key code is ignored.
        switch (keyCode) {
            // 普通按键
            case 27:
            case 80:
            case 91:
            case 3:
            case 4:
            case 5:
            case 6:
            case 82:
            case 83:
            case 84:
                // Each of these codes goes out as a single short packet, with no separate release
                // step.
                sender.sendRawData(PacketCreator.createShortPacket36(keyCode));
                break;

            // 按下后延时 50ms 抬起
            case 67:
                // Action byte 3 is sent now and byte 4 by the Runnable, which runs on the main
                // thread whatever thread called this method.
                sender.sendKeyboardInput((short) keyCode, (byte) 3, (byte) 0);
                AppExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        sender.sendKeyboardInput((short) keyCode, (byte) 4, (byte) 0);
                    }
                }, 50);
                break;
        }
    }
}
