package org.matomo.sdk;

public final class R {
  private R() {}

  public static final class id {
    public static int view_tree_lifecycle_owner = 0x7f0902b6;

    private id() {}
  }

  public static final class string {
    public static int app_name = 0x7f100026;
    public static int clear_log = 0x7f1000b9;
    public static int live = 0x7f100191;
    public static int log_send_no_app = 0x7f100194;
    public static int placeholder = 0x7f1002a6;
    public static int share = 0x7f1003c0;

    private string() {}
  }

  public static final class xml {
    public static int provider_paths = 0x7f130014;

    private xml() {}
  }
}
