package com.galrotor.component.sqpermissions;

public final class R {
  public static final class string {
    private string() {}

    public static final int camera_permission_rationale_description = 2131492870;

    public static final int camera_permission_rationale_title = 2131492871;

    public static final int phone_state_permission_rationale_description = 2131492955;

    public static final int phone_state_permission_rationale_title = 2131492956;

    public static final int physical_activity_permission_rationale_description = 2131492957;

    public static final int physical_activity_permission_rationale_title = 2131492958;

    public static final int record_audio_permission_rationale_description = 2131492966;

    public static final int record_audio_permission_rationale_title = 2131492967;

    public static final int storage_permissions_rationale_description = 2131493144;

    public static final int storage_permissions_rationale_title = 2131493145;
  }

  private R() {}
}
