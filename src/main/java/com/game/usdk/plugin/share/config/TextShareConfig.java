/*
 * Text share content: the text itself and a description, both null until set, with no checks.
 */
package com.game.usdk.plugin.share.config;

public class TextShareConfig extends BaseShareConfig {
    private String content;
    private String desc;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
