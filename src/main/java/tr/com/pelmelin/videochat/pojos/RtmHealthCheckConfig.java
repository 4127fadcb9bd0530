/*
 * Settings for a health check: a username, a timeout, an enabled flag and a check interval. They
 * are read from a JSON object with defaults, carried through a Parcel, and printed by toString.
 */
package tr.com.pelmelin.videochat.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class RtmHealthCheckConfig implements Parcelable {

  private static final String KEY_CHECK_INTERVAL = "checkInterval";
  private static final String KEY_ENABLED = "enabled";
  private static final String KEY_TIMEOUT = "timeout";
  private static final String KEY_USERNAME = "username";

  public static final Parcelable.Creator<RtmHealthCheckConfig> CREATOR = new Parcelable.Creator<RtmHealthCheckConfig>() {
    public RtmHealthCheckConfig createFromParcel(Parcel in) {
        return new RtmHealthCheckConfig(in);
    }

    public RtmHealthCheckConfig[] newArray(int size) {
        return new RtmHealthCheckConfig[size];
    }
  };

  private String username;
  /**
   * Boxed types let the setters accept null, while both constructors always assign non-null
   * values.
   */
  private Long timeout;
  private Boolean enabled;
  private Long checkInterval;

  /**
   * The flag travels as one byte, and any non-zero byte reads back as true. The order (string,
   * long, byte, long) matches writeToParcel.
   */
  public RtmHealthCheckConfig(Parcel in) {
    username = in.readString();
    timeout = in.readLong();
    enabled = in.readByte() != 0;
    checkInterval = in.readLong();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(username);
    dest.writeLong(timeout);
    dest.writeByte((byte) (enabled ? 1 : 0));
    dest.writeLong(checkInterval);
  }

  /**
   * Absent keys give an empty username, a timeout of 0, a disabled check and an interval of 0. For
   * example, {"enabled":true} gives an enabled check with both numbers 0.
   */
  public RtmHealthCheckConfig(JSONObject jsonObject) {
    username = jsonObject.optString(KEY_USERNAME, "");
    timeout = jsonObject.optLong(KEY_TIMEOUT, 0L);
    enabled = jsonObject.optBoolean(KEY_ENABLED, false);
    checkInterval = jsonObject.optLong(KEY_CHECK_INTERVAL, 0L);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public Long getCheckInterval() {
    return checkInterval;
  }

  /**
   * Returns a primitive by unboxing the stored Boolean.
   */
  public boolean getEnabled() {
    return enabled;
  }

  public Long getTimeout() {
    return timeout;
  }

  public String getUsername() {
    return username;
  }

  public void setCheckInterval(Long checkInterval) {
    this.checkInterval = checkInterval;
  }

  public void setEnabled(Boolean enabled) {
    this.enabled = enabled;
  }

  public void setTimeout(Long timeout) {
    this.timeout = timeout;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  /**
   * Lists all four fields, with the username wrapped in single quotes.
   */
  @Override
  public String toString() {
    return "RtmHealthCheckConfig{" +
            "username='" + username + '\'' +
            ", timeout=" + timeout +
            ", enabled=" + enabled +
            ", checkInterval=" + checkInterval +
            '}';
  }
}
