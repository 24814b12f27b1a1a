package kr.welbemex.zone4M.resources;

public final class R {

  private R() {}

  public static final class drawable {

    private drawable() {}

    public static final int notification_icon = 0x7F0600A0;
  }

  public static final class raw {

    private raw() {}

    public static final int invaded = 0x7F0C0000;
  }

  public static final class string {

    private string() {}

    public static final int app_name = 0x7F0D0026;

    public static final int default_android_client_id = 0x7F0D0056;

    public static final int default_notification_channel_id = 0x7F0D0057;

    public static final int default_web_client_id = 0x7F0D0058;

    public static final int facebook_app_id = 0x7F0D0059;

    public static final int fb_login_protocol_scheme = 0x7F0D005D;

    public static final int firebase_database_url = 0x7F0D005F;

    public static final int game_code = 0x7F0D0060;

    public static final int gcm_defaultSenderId = 0x7F0D0066;

    public static final int gms_app_id = 0x7F0D0068;

    public static final int google_api_key = 0x7F0D0069;

    public static final int google_app_id = 0x7F0D006A;

    public static final int google_crash_reporting_api_key = 0x7F0D006B;

    public static final int google_storage_bucket = 0x7F0D006C;

    public static final int kakao_app_key = 0x7F0D006E;

    public static final int naver_oauth_client_id = 0x7F0D006F;

    public static final int naver_oauth_client_name = 0x7F0D0070;

    public static final int naver_oauth_client_secret = 0x7F0D0071;

    public static final int project_id = 0x7F0D0073;
  }

  public static final class style {

    private style() {}

    public static final int UnityThemeSelector = 0x7F0E0124;

    public static final int UnityThemeSelector_Translucent = 0x7F0E0125;
  }

  public static final class xml {

    private xml() {}

    public static final int nfreeconfiguration = 0x7F100001;
  }
}
