package com.game.usdk.plugin.share.config;

/**
 * Content of one share type (text, image, url, mini program).
 */
public abstract class BaseShareConfig {
}
