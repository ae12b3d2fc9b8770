package com.galrotor.base.permissions;

public final class R {

  private R() {
  }

}
