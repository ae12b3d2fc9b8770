/*
 * Declares no fields; it only marks the mini program share type.
 */
package com.game.usdk.plugin.share.config;

public class MiniProgramShareConfig extends BaseShareConfig {
}
