package com.telderex.micro.launch;

/**
 * Abstract Config Datasource
 */
public interface ConfigSource {
}
