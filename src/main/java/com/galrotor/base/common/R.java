package com.galrotor.base.common;

public final class R {

  private R() {
  }

}
