package com.telderex.micro.runtime;

public class DownloadStats {
  public int fromId;
  public int toId;
  public int fromType;
  public int toType;
  /**
   * -1 marks that no request code has been set; the other fields start at 0.
   */
  public int requestCode = -1;
}
