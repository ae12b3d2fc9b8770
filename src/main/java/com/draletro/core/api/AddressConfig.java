package com.draletro.core.api;

/**
 * Address settings a host may pass through ILightPlay.setAddressConfig; this build takes its
 * addresses from the cloud config, so none are read.
 */
public class AddressConfig {
}
