// Stand-in for the ThinkingData analytics SDK (not served): the device properties sent with every event.
package cn.thinkingdata.android;

public class TDPresetProperties {
    public String carrier = "";
    public String os = "Android";
    public String device_id;
    public int screen_height;
    public String bundle_id;
    public String manufacture;
    public String device_model;
    public int screen_width;
    public String system_language;
    public String os_version;
    /**
     * This is fixed at WIFI here; the SDK reads the device's network.
     */
    public String network_type = "WIFI";
    public double zone_offset;
}
