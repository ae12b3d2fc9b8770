/*
 * Keeps one lazily created, process-wide list of known digests and reports whether the digest last
 * passed to setDigest is in that list. UnionNetApi.getUnionHostName calls this check, so setDigest
 * must run before that call for the check to ever succeed.
 */
package com.draletro.play.compatible;

import android.text.TextUtils;

import com.draletro.core.datacenter.DataCenter;

import java.util.ArrayList;
import java.util.List;

public class HashWhitelist {
  private String digest;
  private List<String> knownHashes = new ArrayList<>();   //默认已知的hash
  private List<String> extraHashes = new ArrayList<>();   //额外补充
  public static volatile HashWhitelist instance = null;
  public static HashWhitelist getInstance() {
    if (instance == null) {
      synchronized (HashWhitelist.class) {
        if (instance == null) {
          instance = new HashWhitelist();
        }
      }
    }
    return instance;
  }

  public void setDigest( String digest){
    this.digest=digest;
  }

  public boolean isIptv(){
    return DataCenter.getInstance().getAuthSession().tags.contains("iptv");
  }

  /**
   * Compares the stored digest with every known entry by exact, case-sensitive string equality. It
   * returns false when setDigest was never called or was given null or an empty string.
   */
  public boolean matchesKnownHash(){
    if (TextUtils.isEmpty(digest)){
      return false;
    }
    boolean result=false;
    for (String knownHash : knownHashes) {
      if (digest.equals(knownHash)) {
        result = true;
      }
    }
    return result;
  }


  private HashWhitelist(){
    knownHashes.add("6a235f5326af0e219dd0faea5dbde316");
    knownHashes.add("f20f1a6a585bbee6ba60f34525e9b0ad");
    knownHashes.add("63b50e31272dc3f1e27f094e3651963a");
    knownHashes.add("5ca6c489b3534f5f6fd236519afa6860");
    //补充
    extraHashes.add("89c8e8af5f58e3e9d37d44efe220ed91");
  }
}
