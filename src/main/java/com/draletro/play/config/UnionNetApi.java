/*
 * Builds the service URLs the player calls from a lazily created singleton. Callers set its host,
 * union host, debug host, port and spare addresses, and the getters combine these with the
 * CloudConfigCenter address entry and the DataCenter session. URL getters read this state on each
 * call, so setters must run first. Once a debug host is set, it takes precedence over the union
 * host for the apply, release and dial-point URLs.
 */
package com.draletro.play.config;

import android.text.TextUtils;

import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.entity.AreaAccessInfo;
import com.draletro.play.compatible.HashWhitelist;

import java.util.List;

public class UnionNetApi {
    private static UnionNetApi instance = null;

    private String defaultHost="union.service.example";
    /**
     * unionHost and debugUnionHost feed getCurrentHost, while host is separate and serves only
     * getHost, getStreamDomain and getUnionHostName.
     */
    private String unionHost;
    private String debugUnionHost;
    private String host;
    private List<AreaAccessInfo.BodyBean.AccessInfoBean.SpareAddressBean> spareAddresses;
    private int port;

    private String getCurrentHost() {
        // Only a null debug host falls through to unionHost, so an empty string set through
        // setDebugUnionUrl still wins and gives an empty host.
        if (debugUnionHost == null) {
            return unionHost;
        } else {
            return debugUnionHost;
        }
    }

    public static UnionNetApi getInstance() {
        if (null == instance) {
            synchronized (UnionNetApi.class) {
                if (null == instance) {
                    instance = new UnionNetApi();
                }
            }
        }
        return instance;
    }

    public void resetInstance() {
        // Clears only the static reference. The next getInstance call builds a new object with no
        // hosts, port or spare addresses set, while holders of the old reference keep using it.
        instance = null;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setKey(String key) {

    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setHostWithDebug(String key, String ip){
        VIULogger.water(9,"NetApi","API-> setHost,key:"+key+",ip:"+ip);
        setDebugUnionUrl(ip);
        setKey(key);
    }

    public void setUnionUrl(String unionHost) {
        VIULogger.water(9,"NetApi","API-> setUnionUrl"+unionHost);
        this.unionHost = unionHost;
    }

    public void setSpareAddresses(List<AreaAccessInfo.BodyBean.AccessInfoBean.SpareAddressBean> spareAddresses) {
        this.spareAddresses = spareAddresses;
    }

    public void setDebugUnionUrl(String unionHost){
        VIULogger.water(9,"NetApi","API-> setDebugUnionUrl"+unionHost);
        this.debugUnionHost=unionHost;
    }

    public void setLogHost(String host) {
    }

    public String getEndpointUrl() {
        if (CloudConfigCenter.getInstance().findAddress() == null) {
            return "";
        }
        if(!CloudConfigCenter.getInstance().findAddress().isIsUnion()) {
            return "ws://" + CloudConfigCenter.getInstance().findAddress().getUnion_url() + "/v1/endpoint?token=";
        }else{
            return "ws://" + DataCenter.getInstance().getCoreData().getServerIp() + ":" + port + "/v1/endpoint?token=";
        }
    }

    public String getWaterUrl() {
        if(CloudConfigCenter.getInstance().findAddress()==null){
            return "";
        }
        return CloudConfigCenter.getInstance().findAddress().getWater_url();
    }

    public String getApplyPath() {
        return "/v3/union/apply";
    }

    public String getReleasePath() {
        return "/v3/union/release";
    }

     public String getApplyUrl() {
        if (DataCenter.getInstance().getAuthSession().mode == 3) {
            return "http://" + getCurrentHost() + getApplyPath();
        } else {
            return "http://" + getCurrentHost() +"/v1/union/apply";
        }
    }

    public String getReleaseUrl() {
        if (DataCenter.getInstance().getAuthSession().mode == 3){
            return "http://" + getCurrentHost() + getReleasePath();
        }else {
            return "http://" + getCurrentHost() +"/v1/union/release";
        }
    }

    public String getDialPointsUrl(){
        String currentHost = getCurrentHost();
        if (TextUtils.isEmpty(currentHost)){
            return "";
        }
        String[] split = currentHost.split(":");
        if (split.length!=2){
            return "";
        }
        String speedUrl=split[0]+":18088";
        return "http://"+speedUrl+"/v1/speed/dialpoints";
    }

    public String getHost() {
        return host;
    }

    public String getLogUrl() {
        CloudJsonEntity.BodyBean.AddressBean addressBean = CloudConfigCenter.getInstance().findAddress();
        if (addressBean != null) {
            return addressBean.getLog_url();
        }
        return "";
    }

    public String getDefaultHostIfMigu(){
        // Returns the fixed defaultHost only when the session's platform list contains the tag
        // isMigu checks; every other session gets "".
        if (isMigu()){
            return defaultHost;
        } else {
            return "";
        }
    }

    public int getPort() {
        return port;
    }

    public List<AreaAccessInfo.BodyBean.AccessInfoBean.SpareAddressBean> getSpareAddresses() {
        return spareAddresses;
    }

    public int getUnionPort() {
        int port=0;
        try {
            // Takes the text after the first colon of the cloud config's union_url, so host:7000
            // gives 7000. A missing address, a URL without a colon or a non-numeric part throws,
            // and the method returns 0.
            String[] split = CloudConfigCenter.getInstance().findAddress().getUnion_url().split(":");
            port=Integer.parseInt(split[1]);
        } catch (Exception e) {
        }
        return port;
    }

    public boolean isPhytent() {
        return DataCenter.getInstance().getAuthSession().platforms.contains("phytent");
    }
    public boolean isDouyu() {
        return DataCenter.getInstance().getAuthSession().platforms.contains("douyu");
    }

    public boolean isNetease() {
        return DataCenter.getInstance().getAuthSession().platforms.contains("netease");
    }

    public boolean isKwai() {
        return DataCenter.getInstance().getAuthSession().platforms.contains("kwai");
    }

    public boolean isRalmevex() {
        return DataCenter.getInstance().getAuthSession().platforms.contains("ralmevex");
    }

    public boolean isMigu() {
        return DataCenter.getInstance().getAuthSession().platforms.contains("migu");
    }

    public boolean isV3Mode() {
        return DataCenter.getInstance().getAuthSession().mode==3;
    }


    /**
     * The union's access address when it is a host name, which is resolved before the stream
     * starts; "" when it is an IP address or not known.
     */
    public String getStreamDomain() {
        if (TextUtils.isEmpty(host) || host.contains(":") || host.matches("[0-9.]+")) {
            return "";
        }
        return host;
    }

    /**
     * The stream monitor ticks every second for the partner whose report unit reports each tick
     * (DxReportUnit), otherwise every two seconds.
     */
    public boolean useShortSampleInterval() {
        return isPhytent();
    }

    /** Environment mode 1 is the test environment. */
    public boolean isTestEnv() {
        return DataCenter.getInstance().getDisplayState().envMode == 1;
    }

    /** Environment type 2 is the distribution environment. */
    public boolean isDistributionEnv() {
        return DataCenter.getInstance().getDisplayState().envType == 2;
    }

    public String getUnionHostName(){
        // Only when HashWhitelist's digest matches does the port-stripped union_url replace host,
        // so u.example:7000 gives u.example. A failed match, a missing address or a URL without a
        // colon all fall back to host.
        if (HashWhitelist.getInstance().matchesKnownHash()){
            CloudJsonEntity.BodyBean.AddressBean addressBean = CloudConfigCenter.getInstance().findAddress();
            String unionUrl = addressBean == null ? null : addressBean.getUnion_url();
            if (unionUrl != null && unionUrl.indexOf(":") >= 0) {
                return unionUrl.substring(0, unionUrl.indexOf(":"));
            }
        }
        return host;
    }

}
