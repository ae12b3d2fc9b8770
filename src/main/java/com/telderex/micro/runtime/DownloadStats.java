package com.telderex.micro.runtime;

public class DownloadStats {
  public int fromId;
  public int toId;
  public int fromType;
  public int toType;
  /**
   * -1 marks that no launch count has been loaded; the other fields start at 0.
   */
  public int launchCount = -1;

  /** Loading stage, step and code of the game screen, sent with the go-clear event. */
  public int stage;
  public int step;
  public int code;
  /** Latest stream sample: kbps, round-trip time and loss rate. */
  public int kbps;
  public int rtt;
  public int lossRate;
  /** Download progress in percent. */
  public int downloadProgress;
  public String appId;
  public String channel;
  public String gameId;
  public long totalBytes;
  public long downloadedBytes;
  /** Download time so far, in ms. */
  public long costTime;
}
