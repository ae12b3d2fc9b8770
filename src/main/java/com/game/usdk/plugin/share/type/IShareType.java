/*
 * One method per share type, each taking its own config class, so a dispatcher can cast
 * getBaseShareConfig to match the options' type.
 */
package com.game.usdk.plugin.share.type;

import com.game.usdk.plugin.share.config.ImageShareConfig;
import com.game.usdk.plugin.share.config.MiniProgramShareConfig;
import com.game.usdk.plugin.share.config.TextShareConfig;
import com.game.usdk.plugin.share.config.UrlShareConfig;

public interface IShareType {
    void textShare(TextShareConfig textShareConfig);

    void imageShare(ImageShareConfig imageShareConfig);

    void urlShare(UrlShareConfig urlShareConfig);

    void miniProgramShare(MiniProgramShareConfig miniProgramShareConfig);
}
