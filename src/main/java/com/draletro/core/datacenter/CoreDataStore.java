/*
 * Holds the mutable state of one cloud-play session: ids, tokens, host addresses, link flags,
 * countdown timers, and the lists of resolved domain entries. Each entry is an ordered list of
 * domain, IPv6 and IPv4 address statuses carrying in-use and disabled marks. Address selection
 * walks these lists: switchToNextAddress and applyDomainEntity move the in-use mark and push the
 * chosen address into beHostIp or lsHostIp, which the host and port getters then read. Several
 * methods reach other state through the DataCenter singleton, so they expect it to exist already.
 * Many setters log the new value, and reset and clearDomainLists each clear a different subset of
 * the state.
 */
package com.draletro.core.datacenter;

import android.text.TextUtils;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutListener;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datacenter.entity.AddressUseStatus;
import com.draletro.core.datacenter.entity.AreaAccessInfo;
import com.draletro.core.datacenter.entity.DomainParseEntity;
import com.draletro.core.datacenter.entity.GamePadAllEntity;
import com.draletro.core.datacenter.entity.LsLaunchRspEntity;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.core.utils.CommonUtils;
import com.draletro.play.api.PlayOrientation;
import com.draletro.play.config.UnionNetApi;
import com.telderex.micro.proto.LabelledTimestampMessage;
import com.telderex.micro.proto.VPadInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only startTimerIfUnlinked is synchronized; every other field is read and written without locks,
 * and many fields are public and also written directly.
 */
public class CoreDataStore {

    public String uid = "";
    private int gameId = 0;
    private int cloudGameId = 0;

    public String beHostIp;
    public String lsHostIp;
    public String flowId = "";
    public String token = "";
    public long vimId = 0L;
    public String flowSessionId = "";
    private String gameSessionId = "";
    private String serverInfo = "";
    private String extraInfo = "";

    private boolean ready;

    // current area type
    public int areaType;

    private long launchTime = 0L;
    /**
     * The field is never reassigned, because setPadInfoList clears and refills it in place, so a
     * list obtained from getPadInfoList sees later updates.
     */
    private ArrayList<LabelledTimestampMessage> padInfoList = new ArrayList<>();

    /**
     * The three countdowns use Integer.MAX_VALUE to mean unset; reduceTimers skips that value, and
     * getMinDuration returns it while none is set.
     */
    private int idleDuration = Integer.MAX_VALUE;
    private int holdDuration = Integer.MAX_VALUE;
    private int leftChargeTime = Integer.MAX_VALUE;

    /**
     * Stays -1 until setFirstDefaultIndex or a non-empty setPadInfoList stores a value.
     */
    public long firstDefaultIndex = -1;
    // render/2 report when timer arrive.
    public int rr2TimerSeconds = 0;

    public String envTag = "";

    private String directIpAddress;
    private int directPort;
    private List<LsLaunchRspEntity.SceneWindowsExBean> sceneWindows;
    private List<String> spareAddresses;

    private String launchId;

    /**
     * The primary domain entries, walked by connectDomains, isIpv6Usable and
     * isCurrentDomainDisabled; null until setDomainList, and cleared only by clearDomainLists.
     */
    public CopyOnWriteArrayList<DomainParseEntity> domainList;
    /**
     * The backup entries, fed by addIpAddressEntry and walked by connectBackupDomains and
     * getInUseEntity; both reset and clearDomainLists set it back to null.
     */
    public CopyOnWriteArrayList<DomainParseEntity> backupDomainList;

    public boolean autoPlay;
    public String controllerGamePadUrl;
    public GamePadAllEntity mGamePadAll;

    public int defaultTvMouseMode;

    public boolean specialMode;

    public boolean h265Enabled = false;
    public CoreDataStore() {

    }

    /**
     * Chooses an address inside one entity and marks it in use; switchToNextAddress calls it when
     * it moves to a new entity or when nothing is in use yet.
     */
    private void applyDomainEntity(DomainParseEntity entity, boolean isLS) {
        if (entity.mAddressUseStatuses == null || entity.mAddressUseStatuses.size() == 0) {
            VIULogger.water(9, "CoreData", "entity null");
            return;
        }
        // A domain status always comes back here, a fresh one if the list holds none, so the
        // isDisable call below has an object to read.
        AddressUseStatus domainResource = getAddressStatusByType(entity.mAddressUseStatuses, AddressUseStatus.ConnectType.domain);
        // When isLS is true, a disabled domain status is still the one taken, and its address is
        // applied; otherwise the loop below picks an IP entry.
        if (domainResource.isDisable() && isLS) {
            domainResource.setInUse(true);
            applyHostAddress(domainResource.getAddress(), isLS);
            return;
        }
        // Takes the first status in list order that is not the domain type, is not disabled and
        // has an address; with the domain, ipv6, ipv4 order that addIpAddressEntry builds, an IPv6
        // address wins over IPv4.
        for (int i = 0; i < entity.mAddressUseStatuses.size(); i++) {
            AddressUseStatus ipResource = entity.mAddressUseStatuses.get(i);
            if (ipResource.getConnectType() == AddressUseStatus.ConnectType.domain || ipResource.isDisable()
                    || TextUtils.isEmpty(ipResource.getAddress())) {
                continue;
            }

            ipResource.setInUse(true);
            VIULogger.water(9, "CoreData", "use ip resource " + ipResource.toString());
            applyHostAddress(ipResource.getAddress(), isLS);
            return;
        }
        // Reached when no status qualifies; no in-use mark is set and beHostIp and lsHostIp keep
        // their old values.
        VIULogger.water(9, "CoreData", "domain no valid address :" + entity.toString());
    }

    public AreaAccessInfo.BodyBean.DialPoint getDialPoint() {
        return dialPoint;
    }

    private AreaAccessInfo.BodyBean.DialPoint dialPoint;

    // 网络是可用的,端口号需要根据设备动态变化
    public int getStreamPort() {
        // Either an available network or a device number above 0 selects the per-device port:
        // deviceNum 3 gives 3 + 15 = 18, and deviceNum 0 on an available network gives 15. Only an
        // unavailable network with deviceNum 0 or below falls through to the fixed port.
        if (DataCenter.getInstance().getNetworkState().isNetworkAvailable() || getDeviceIndex() > 0) {
            return getDeviceIndex() + 15;
        }
        // 网络不可用,端口号固定
        return 47996;
    }

    public int getDialLimit() {
        return dialLimit;
    }

    private int dialLimit;

    public String getDirectIpAddress() {
        return directIpAddress;
    }

    public int getDirectPort() {
        return directPort;
    }

    public List<LsLaunchRspEntity.SceneWindowsExBean> getSceneWindows() {
        return sceneWindows;
    }

    public long getLaunchTime() {
        return launchTime;
    }

    public List<String> getSpareAddresses() {
        return spareAddresses;
    }

    public String getServerInfo() {
        return serverInfo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * Each call replaces the token with 10 new random characters from CommonUtils.
     */
    public void generateToken() {
        token = CommonUtils.randomString(10);
    }

    public boolean getReady() {
        return ready;
    }

    public boolean getAutoPlayFlag() {
        return autoPlay;
    }

    public boolean getGameLinked() {
        return gameLinked;
    }

    public boolean getRenderReady() {
        return renderReady;
    }

    public boolean getControlLinked() {
        return controlLinked;
    }

    private int netRetry;
    public int deviceNum;

    /**
     * Of the link flags, only gameLinked and controlLinked have setters that also run
     * startTimerIfUnlinked; the flags can also be written directly, which skips that step.
     */
    public boolean gameLinked;

    public boolean controlLinked;

    public boolean renderReady;

    public boolean launchSuccess;

    private boolean startChangeCodec;
    public int frameRate;

    public boolean renderReported;

    public boolean websocketConnected;

    public boolean keyboardStatusReported;

    /**
     * Looks only at the first entity in domainList that holds any in-use status, and reports
     * whether that entity's ipv6 status has an address, whatever type is actually in use. Returns
     * false for a null list or when nothing is in use.
     */
    public boolean isIpv6Usable() {
        List<DomainParseEntity> domains = getDomainList();
        if (domains == null) {
            return false;
        }

        for (int i = 0; i < domains.size(); i++) {
            for (int j = 0; j < domains.get(i).mAddressUseStatuses.size(); j++) {

                if (domains.get(i).mAddressUseStatuses.get(j).isInUse()) {
                    AddressUseStatus resourceStatus = getAddressStatusByType(domains.get(i).mAddressUseStatuses, AddressUseStatus.ConnectType.ipv6);
                    return !TextUtils.isEmpty(resourceStatus.getAddress());
                }
            }
        }
        return false;
    }

    public boolean isKeyboardStatusReported() {
        return keyboardStatusReported;
    }

    public boolean getLsConnected() {
        return lsConnected;
    }

    public boolean lsConnected;

    /**
     * Works on the backup list through getInUseEntity. The first in-use status must be of the ipv4
     * type, and the same entity must also hold an enabled ipv6 status with an address; an entry
     * built by addIpAddressEntry has no ipv6 address set, so it yields false.
     */
    public boolean isIpv4Active() {
        DomainParseEntity domainParseEntity = getInUseEntity();
        for (int j = 0; j < domainParseEntity.mAddressUseStatuses.size(); j++) {
            AddressUseStatus status = domainParseEntity.mAddressUseStatuses.get(j);
            if (status.isInUse()) {
                AddressUseStatus resourceStatus = getAddressStatusByType(domainParseEntity.mAddressUseStatuses, AddressUseStatus.ConnectType.ipv6);
                return status.getConnectType() == AddressUseStatus.ConnectType.ipv4
                        && !TextUtils.isEmpty(resourceStatus.getAddress())
                        && !resourceStatus.isDisable();
            }
        }
        return false;

    }

    public boolean getLaunchSuccess() {
        return launchSuccess;
    }

    /**
     * Same scan as isIpv6Usable over domainList, but it returns the disabled flag of that entity's
     * domain status; false when nothing is in use.
     */
    public boolean isCurrentDomainDisabled() {
        List<DomainParseEntity> domains = getDomainList();
        if (domains == null) {
            return false;
        }
        for (int i = 0; i < domains.size(); i++) {
            DomainParseEntity parseEntity = domains.get(i);
            for (int j = 0; j < parseEntity.mAddressUseStatuses.size(); j++) {

                if (parseEntity.mAddressUseStatuses.get(j).isInUse()) {
                    AddressUseStatus domainResource = getAddressStatusByType(parseEntity.mAddressUseStatuses, AddressUseStatus.ConnectType.domain);
                    return domainResource.isDisable();
                }
            }
        }
        return false;
    }

    /**
     * Backup-list counterpart of isCurrentDomainDisabled; it needs getInUseEntity to find an
     * entity, which is why isIpv4DomainParseFailed checks that first.
     */
    public boolean isDomainDisabled() {
        DomainParseEntity domainParseEntity = getInUseEntity();
        AddressUseStatus status = getAddressStatusByType(domainParseEntity.mAddressUseStatuses, AddressUseStatus.ConnectType.domain);
        return status.isDisable();
    }

    /**
     * True only when the in-use backup entity's ipv6 status is disabled yet still holds an
     * address, so an IPv6 address existed but is marked unusable.
     */
    public boolean isIpv6FallbackNeeded() {
        DomainParseEntity domainParseEntity = getInUseEntity();
        AddressUseStatus status = getAddressStatusByType(domainParseEntity.mAddressUseStatuses, AddressUseStatus.ConnectType.ipv6);
        if (status.isDisable()) {
            AddressUseStatus ipv6 = getAddressStatusByType(domainParseEntity.mAddressUseStatuses, AddressUseStatus.ConnectType.ipv6);
            return !TextUtils.isEmpty(ipv6.getAddress());
        }

        return false;
    }

    public boolean getRenderReported() {
        return renderReported;
    }

    public boolean isAnyLinked() {
        return gameLinked || controlLinked;
    }

    /**
     * Returns the startMillis of the first non-null entry whose endMillis is 0, narrowed to int:
     * for entries (start 7, end 20) and (start 9, end 0) it returns 9. With no such entry,
     * including an empty list, it returns 1.
     */
    public int findDefaultIndex(List<LabelledTimestampMessage> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null && list.get(i).endMillis == 0) {
                return (int) list.get(i).startMillis;
            }
        }
        return 1;
    }

    /**
     * Matches on the enum ordinal, and the first hit in list order wins. A miss logs and returns a
     * new AddressUseStatus rather than null, so callers can read it without a null check but get
     * its default state.
     */
    public AddressUseStatus getAddressStatusByType(CopyOnWriteArrayList<AddressUseStatus> list, AddressUseStatus.ConnectType type) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getConnectType().ordinal() == type.ordinal()) {
                return list.get(i);
            }
        }
        VIULogger.water(9, "CoreData", "find getAddressStatusByType error");
        return new AddressUseStatus();
    }

    /**
     * Every value passes through CommonUtils.encode before it is put into the JSON. Reading the
     * flow id may create one as a side effect. A JSONException is only printed, so the returned
     * string may be missing keys.
     */
    public String buildParamsJson(int vPadId, String vPadCert) {
        JSONObject object = new JSONObject();
        try {
            object.put("host", CommonUtils.encode(UnionNetApi.getInstance().getHost()));
            object.put("port", CommonUtils.encode(UnionNetApi.getInstance().getPort() + ""));
            object.put("gid", CommonUtils.encode(getCloudGameId() + ""));
            object.put("flowId", CommonUtils.encode(getOrCreateFlowId()));
            object.put("uuid", CommonUtils.encode(DataCenter.getInstance().getAuthSession().uuid));
            object.put("vPadId", CommonUtils.encode(vPadId + ""));
            object.put("aToken", CommonUtils.encode(DataCenter.getInstance().getAuthSession().areaToken));
            object.put("vPadCert", CommonUtils.encode(vPadCert));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    // 自己拼接地址
    public String buildJoystickUrl(int vPadId, String vPadCert, boolean isJSONParams) {
        // The base page is chosen by isTestEnv.
        String joinStr = "";
        if (UnionNetApi.getInstance().isTestEnv()) {
            joinStr = "http://webgame.example/lightplay/joystick/test/index.html#/v3";
        } else {
            joinStr = "http://webgame.example/lightplay/joystick/product/index.html#/v3";
        }
        // With isJSONParams the base page is not used and the JSON from buildParamsJson is
        // returned instead. That JSON has no env or isH5 keys; only the query string below carries
        // them.
        if (isJSONParams) {
            return buildParamsJson(vPadId, vPadCert);
        } else {
            // Every value passes through CommonUtils.encode; flowId may be created here by
            // getOrCreateFlowId, and env is 1 or 2 from getEnvType.
            return joinStr +
                    "?add=" + CommonUtils.encode(UnionNetApi.getInstance().getHost())
                    + "&port=" + CommonUtils.encode(UnionNetApi.getInstance().getPort() + "")
                    + "&vPadId=" + CommonUtils.encode(vPadId + "")
                    + "&gid=" + CommonUtils.encode(getCloudGameId() + "")
                    + "&env=" + CommonUtils.encode(getEnvType() + "")
                    + "&flowId=" + CommonUtils.encode(getOrCreateFlowId())
                    + "&uuid=" + CommonUtils.encode(DataCenter.getInstance().getAuthSession().uuid)
                    + "&aToken=" + CommonUtils.encode(DataCenter.getInstance().getAuthSession().areaToken)
                    + "&vPadCert=" + CommonUtils.encode(vPadCert)
                    + "&isH5=" + CommonUtils.encode(DataCenter.getInstance().getAuthSession().isH5 + "");
        }
    }

    /**
     * Both link setters call this before storing their new value, so it sees the previous flags.
     * From an unlinked state, the first setGameLinked(true) still starts the timer; once either
     * flag is already true, a further call does not.
     */
    public synchronized void startTimerIfUnlinked() {
        if (!isAnyLinked()) {
            startRr2Timer();
        }
    }

    public void setGameId(int gameId) {
        VIULogger.water(9, "DataCenter", "API-> setGameID=" + gameId);
        this.gameId = gameId;
        VIULogger.refreshParams();
    }

    public void setFirstDefaultIndex(long index) {
        VIULogger.water(9, "DataCenter", "API-> setFirstDefaultIndex=" + index);
        this.firstDefaultIndex = index;
    }

    public void setDialPoint(AreaAccessInfo.BodyBean.DialPoint dialPoint) {
        this.dialPoint = dialPoint;
    }

    public void setGamePadAll(GamePadAllEntity g) {
        mGamePadAll = g;
    }

    public void setBeHostIp(String beHostIp) {
        VIULogger.water(9, "DataCenter", "API-> setBeHostIp=" + beHostIp);
        this.beHostIp = beHostIp;
    }

    /**
     * Builds a backup entry with domain and ipv6 statuses that have no address set and an ipv4
     * status holding the given address, in that order, and records deviceNum for the port getters.
     * This order lets switchToNextAddress and applyDomainEntity reach the ipv4 address after the
     * other two. The entry is appended to the backup list of the DataCenter singleton's store,
     * which is created first if still null.
     */
    public void addIpAddressEntry(String address, int deviceNum) {
        DomainParseEntity parseEntity = new DomainParseEntity();
        CopyOnWriteArrayList<AddressUseStatus> list = new CopyOnWriteArrayList<>();
        // domain
        AddressUseStatus domain = new AddressUseStatus();
        domain.setConnectType(AddressUseStatus.ConnectType.domain);
        // ipv6
        AddressUseStatus ipv6 = new AddressUseStatus();
        ipv6.setConnectType(AddressUseStatus.ConnectType.ipv6);
        // ipv4
        AddressUseStatus ipv4 = new AddressUseStatus();
        ipv4.setConnectType(AddressUseStatus.ConnectType.ipv4);
        ipv4.setAddress(address);
        setDeviceNum(deviceNum);

        list.add(domain);
        list.add(ipv6);
        list.add(ipv4);
        parseEntity.setAddressUseStatuses(list);
        CopyOnWriteArrayList<DomainParseEntity> domainParseEntities = DataCenter.getInstance().getCoreData().getBackupDomainList();
        if (domainParseEntities == null) {
            domainParseEntities = new CopyOnWriteArrayList<>();
        }
        domainParseEntities.add(parseEntity);
        DataCenter.getInstance().getCoreData().setBackupDomainList(domainParseEntities);

    }

    /**
     * When isLS is true the address goes to beHostIp, otherwise to lsHostIp. connectDomains passes
     * true and connectBackupDomains passes false, so primary entries feed beHostIp and backup
     * entries feed lsHostIp.
     */
    public void applyHostAddress(String ip, boolean isLS) {
        if (isLS) {
            setBeHostIp(ip);
        } else {
            setLsHostIp(ip);
        }
    }

    /**
     * Moves the in-use mark one step forward. It finds the first in-use status across all
     * entities, clears it, and marks the next later status in the same entity that has an address
     * and is not disabled. If none follows, it moves to the next entity, wrapping from the last to
     * the first, and lets applyDomainEntity choose there. If nothing was in use, the first entity
     * is applied.
     */
    public void switchToNextAddress(List<DomainParseEntity> list, boolean isLS) {
        if (list == null || list.size() == 0) {
            VIULogger.water(9, "CoreData", "no DomainParseEntity data ");
            return;
        }

        VIULogger.water(9, "CoreData", "start find next ip address  " + list.toString());

        for (int i = 0; i < list.size(); i++) {
            DomainParseEntity parseEntity = list.get(i);
            // A null entity or a null status list ends the whole search, with no address selected
            // and no fallback to the first entity.
            if (parseEntity == null) {
                return;
            }
            CopyOnWriteArrayList<AddressUseStatus> addressList = parseEntity.mAddressUseStatuses;
            if (addressList == null) {
                return;
            }
            for (int j = 0; j < addressList.size(); j++) {
                AddressUseStatus resource = addressList.get(j);
                if (resource == null) {
                    continue;
                }
                if (resource.isInUse()) {
                    resource.setInUse(false);
                    // k starts at the in-use index and the loop reads k + 1, so only later
                    // statuses are tried; when the in-use status is the last one, the loop body
                    // does not run.
                    for (int k = j; k != addressList.size() - 1; k++) {
                        AddressUseStatus furResource = addressList.get(k + 1);
                        if (!TextUtils.isEmpty(furResource.getAddress()) && !furResource.isDisable()) {
                            furResource.setInUse(true);
                            VIULogger.water(9, "CoreData", "find ip resource " + furResource.toString());
                            applyHostAddress(furResource.getAddress(), isLS);
                            return;
                        }
                    }

                    VIULogger.water(6, "CoreData", "current domain no valid address,find next domain");
                    // The modulo wraps around: with two entities, exhausting index 1 moves to (1 +
                    // 1) % 2 = 0; with one entity, that same entity is handed to applyDomainEntity
                    // again.
                    DomainParseEntity nextEntity = list.get((i + 1) % list.size());
                    VIULogger.water(9, "CoreData", nextEntity.toString());
                    applyDomainEntity(nextEntity, isLS);
                    return;
                }
            }
        }
        DomainParseEntity first = list.get(0);
        VIULogger.water(9, "CoreData", "first get domain resource " + first.toString());
        applyDomainEntity(first, isLS);

    }

    public void setDomainList(CopyOnWriteArrayList<DomainParseEntity> list) {
        domainList = list;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean getStartChangeCodec() {
        return startChangeCodec;
    }

    /**
     * Clears identity, countdowns and the backup address state; gameId becomes -1 rather than its
     * initial 0. domainList, the host addresses, the link flags and the token keep their values,
     * while clearDomainLists also drops domainList.
     */
    public void reset() {
        uid = "";
        gameId = -1;
        flowId = "";
        vimId = 0;
        leftChargeTime = Integer.MAX_VALUE;
        holdDuration = Integer.MAX_VALUE;
        idleDuration = Integer.MAX_VALUE;
        envTag = "";
        spareAddresses = null;
        backupDomainList = null;
    }

    public void setCloudGameId(int cloudGameId) {
        VIULogger.water(9, "DataCenter", "API-> setuGameID=" + cloudGameId);
        this.cloudGameId = cloudGameId;
    }

    public void setLaunchTime(long launchTime) {
        this.launchTime = launchTime;
    }

    public void setEnvTag(String envTag) {
        this.envTag = envTag;
    }

    public void setBackupDomainList(CopyOnWriteArrayList<DomainParseEntity> list) {
        backupDomainList = list;
    }

    public void setGameLinked(boolean gameLinked) {
        startTimerIfUnlinked();
        this.gameLinked = gameLinked;
    }

    /**
     * Decides on the first in-use status found, in entity order and then status order, and returns
     * whether it is of the ipv6 type; a null list or no in-use status gives false.
     */
    public boolean hasIpv6InUse(List<DomainParseEntity> list) {
        if (list == null) {
            return false;
        }

        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.get(i).mAddressUseStatuses.size(); j++) {

                if (list.get(i).mAddressUseStatuses.get(j).isInUse()) {
                    return list.get(i).mAddressUseStatuses.get(j).getConnectType() == AddressUseStatus.ConnectType.ipv6;
                }
            }
        }
        return false;
    }

    public boolean isIpv6ActiveInDomains() {
        return hasIpv6InUse(getDomainList());
    }

    public void clearDomainLists() {
        spareAddresses = null;
        domainList = null;
        backupDomainList = null;
    }

    /**
     * A non-empty list sets firstDefaultIndex from findDefaultIndex and re-enables input commands
     * on the auth session. In every case the existing padInfoList object is cleared and refilled,
     * so later changes to the argument list do not reach the stored one.
     */
    public void setPadInfoList(List<LabelledTimestampMessage> list) {
        if (list != null && list.size() != 0) {
            firstDefaultIndex = findDefaultIndex(list);
            DataCenter.getInstance().getAuthSession().setDisableAllInputCmd(false);
            VIULogger.water(9, "CoreData", "set padInfoList:" + list.size() + " first value:" + firstDefaultIndex);
        }
        padInfoList.clear();
        padInfoList.addAll(list);

    }

    public void setRenderReady(boolean renderReady) {
        this.renderReady = renderReady;
    }

    /**
     * This setter keeps zone equal to areaType; writing the public areaType field directly leaves
     * zone unchanged.
     */
    public void setAreaType(int areaType) {
        VIULogger.water(9, "DataCenter", "API-> setAreaType=" + areaType);
        this.areaType = areaType;
        this.zone = areaType;
    }

    /**
     * vmid mirrors vimId only through this setter.
     */
    public void setVimId(long vimId) {
        VIULogger.water(9, "DataCenter", "API-> setVimID=" + vimId);
        this.vimId = vimId;
        this.vmid = vimId;
    }

    /**
     * Empty or null input is ignored, so the value cannot be cleared through this setter;
     * setServerInfo and setExtraInfo follow the same rule.
     */
    public void setGameSessionId(String gameSessionId) {
        if (!TextUtils.isEmpty(gameSessionId)) {
            this.gameSessionId = gameSessionId;
        }
    }

    public boolean isBackupIpv6Active() {
        return hasIpv6InUse(getBackupDomainList());
    }

    public void connectDomains() {
        switchToNextAddress(getDomainList(), true);
    }

    public void setSceneWindows(List<LsLaunchRspEntity.SceneWindowsExBean> sceneWindows) {
        this.sceneWindows = sceneWindows;
    }

    public void setControllerGamePadUrl(String controllerGamePadUrl) {
        VIULogger.water(9, "DataCenter", "API-> setControllerGamePadUrl=" + controllerGamePadUrl);
        this.controllerGamePadUrl = controllerGamePadUrl;
    }

    public void setControlLinked(boolean controlLinked) {
        startTimerIfUnlinked();
        this.controlLinked = controlLinked;
    }

    public void setDefaultTvMouseMode(int defaultTvMouseMode) {
        VIULogger.water(9, "DataCenter", "API-> setDefault_tv_mouse_mode=" + defaultTvMouseMode);
        this.defaultTvMouseMode = defaultTvMouseMode;
    }

    public boolean getWebsocketConnected() {
        return websocketConnected;
    }

    public void connectBackupDomains() {
        switchToNextAddress(getBackupDomainList(), false);
    }

    public void setSpareAddresses(List<String> spareAddresses) {
        VIULogger.water(9, "DataCenter", "API-> setSpareAddress=" + spareAddresses.toString());
        this.spareAddresses = spareAddresses;
    }

    public void setLaunchId(String launchId) {
        this.launchId = launchId;
    }

    /**
     * Logs only when the value actually changes.
     */
    public void setH265Enabled(boolean h265Enabled) {
        if (this.h265Enabled != h265Enabled) {
            VIULogger.water(9, "DataCenter", "API-> CoreData->setH265=" + h265Enabled);
            this.h265Enabled = h265Enabled;
        }
    }

    /** Mirrors of vimId and areaType, and the session id of the auth session. */
    public long vmid;
    public int zone;
    public String sessionId = "";

    public void setPlaceholderOne(int placeholderOne) {
    }

    // 启动定时器
    public void startRr2Timer() {
        VIULogger.water(9, "CoreData", "startRR2Timer: " + rr2TimerSeconds);
        // With 0 seconds, the render-2 timer report is posted at once; otherwise the same check
        // runs after rr2TimerSeconds * 1000 ms, so 5 seconds registers a 5000 ms timeout named
        // game frame.
        if (rr2TimerSeconds == 0) {
            // Skips the post if either render-2 report is already in ReportEventQueue;
            // renderReported is set only when the post happens.
            if (!ReportEventQueue.getInstance().containsReport(ReportCode.CODE_GSM_NOTIFY_TIMER_RENDER_2)
                    && !(ReportEventQueue.getInstance().containsReport(ReportCode.CODE_GSM_NOTIFY_CONTROL_RENDER_2))) {
                ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_GSM_NOTIFY_TIMER_RENDER_2);
                renderReported = true;
            }
        } else {
            TimeoutManager.getInstance().register("game frame", rr2TimerSeconds * 1000L,
                    new TimeoutListener() {
                        @Override
                        public void onTimeout(String name, long cost) {
                            // The queue is checked again at timeout time, since a report may have
                            // been queued during the wait.
                            if (!ReportEventQueue.getInstance().containsReport(ReportCode.CODE_GSM_NOTIFY_TIMER_RENDER_2)
                                    && !(ReportEventQueue.getInstance().containsReport(ReportCode.CODE_GSM_NOTIFY_CONTROL_RENDER_2))) {
                                ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_GSM_NOTIFY_TIMER_RENDER_2);
                                renderReported = true;
                            }
                        }
                    });
        }
    }

    public int getGameId() {
        return gameId;
    }

    public void setHoldDuration(int holdDuration) {
        VIULogger.water(9, "DataCenter", "API-> setHoldDuration=" + holdDuration);
        this.holdDuration = holdDuration;
    }

    /**
     * Null is ignored; an accepted value also makes VIULogger refresh its parameters, as setGameId
     * does.
     */
    public void setFlowId(String flowId) {
        if (flowId != null) {
            VIULogger.water(9, "DataCenter", "API-> setFlowID=" + flowId);
            this.flowId = flowId;
            VIULogger.refreshParams();
        }
    }

    public void setKeyboardStatusReported(boolean readyStatus) {
        VIULogger.water(9, "DataCenter", "API-> setHasReportKeyBoardStatus=" + readyStatus);
        keyboardStatusReported = readyStatus;
    }

    public int getCloudGameId() {
        return cloudGameId;
    }

    public void setFlowSessionId(String flowSessionId) {
        VIULogger.water(9, "DataCenter", "API-> setFlowSessionID=" + flowSessionId);
        this.flowSessionId = flowSessionId;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setNetRetry(int netRetry) {
        this.netRetry = netRetry;
    }

    public String getBeHostIp() {
        return beHostIp;
    }

    public void applyGameInfo(String gameInfo) {
        VIULogger.water(9, "DataCenter", "API-> setGameInfo=" + gameInfo);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(gameInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Invalid JSON leaves jsonObject null, so the call does nothing beyond the printed stack
        // trace.
        if (jsonObject != null) {
            // 判断核心层setOrientation是否被调用过
            if (DataCenter.getInstance().getOrientationState().callSetOrientation) {
                VIULogger.water(9, "CoreData", "has called setOrientation interface，be Orientation is invalid");
                return;
            }

            // An earlier setOrientation call takes priority over game info. optInt gives 0 for a
            // missing or non-numeric key, so only portrait 1 selects PORTRAIT and every other
            // value selects LANDSCAPE.
            int portraitFlag = jsonObject.optInt("portrait");
            DataCenter.getInstance().getOrientationState().setOrientation(portraitFlag == 1 ? PlayOrientation.PORTRAIT : PlayOrientation.LANDSCAPE);
        }

    }

    public void setLsConnected(boolean lsConnected) {
        VIULogger.water(9, "DataCenter", "API-> setLSConnected=" + lsConnected);
        this.lsConnected = lsConnected;
    }

    public void setIdleDuration(int duration) {
        VIULogger.water(9, "DataCenter", "API-> setIdleDuration=" + duration);
        idleDuration = duration;
    }

    public String getGameSessionId() {
        return gameSessionId;
    }

    public void setGamePath(String gamePath) {
        VIULogger.water(9, "DataCenter", "API-> setGamePath=" + gamePath);
    }

    public void setLaunchSuccess(boolean launchSuccess) {
        VIULogger.water(9, "DataCenter", "API-> setLaunchSuccess=" + launchSuccess);

        this.launchSuccess = launchSuccess;
    }

    public void setLeftChargeTime(int leftChargeTime) {
        VIULogger.water(9, "DataCenter", "API-> setLeftChargeTime=" + leftChargeTime);
        this.leftChargeTime = leftChargeTime;
    }

    public String getLaunchId() {
        return launchId;
    }

    public void setLsHostIp(String lsHost) {
        VIULogger.water(9, "DataCenter", "API-> setLsHostIp=" + lsHost);
        lsHostIp = lsHost;
    }

    public void setRenderReported(boolean reported) {
        renderReported = reported;
    }

    public void setDeviceNum(int deviceNum) {
        this.deviceNum = deviceNum;
    }

    public int getDefaultTvMouseMode() {
        return defaultTvMouseMode;
    }

    public void setResourceDomain(String resourceDomain) {
        VIULogger.water(9, "DataCenter", "API-> resourceDomain=" + resourceDomain);
    }

    public void setSpecialMode(boolean special) {
        VIULogger.water(9, "DataCenter", "API-> setSpecialMode=" + special);
        this.specialMode = special;
    }

    public void setDialLimit(int dialLimit) {
        this.dialLimit = dialLimit;
    }

    public CopyOnWriteArrayList<DomainParseEntity> getDomainList() {
        return domainList;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setDirectIpAddress(String ip) {
        VIULogger.water(9, "DataCenter", "API-> setDirectIpAddress=" + ip);
        directIpAddress = ip;
    }

    public void setStartChangeCodec(boolean start) {
        VIULogger.water(9, "DataCenter", "API-> setStartChangeCodec=" + start);
        startChangeCodec = start;
    }

    public CopyOnWriteArrayList<DomainParseEntity> getBackupDomainList() {
        return backupDomainList;
    }

    public void setDirectPort(int directPort) {
        VIULogger.water(9, "DataCenter", "API-> setDirectPort=" + directPort);
        this.directPort = directPort;
    }

    public void setUid(String uid) {
        VIULogger.water(9, "DataCenter", "API-> setUID=" + uid);
        this.uid = uid;
    }

    public void setWebsocketConnected(boolean connected) {
        VIULogger.water(9, "DataCenter", "API-> setWebsocketConnect=" + connected);
        websocketConnected = connected;
    }

    /**
     * Returns 2 in the distribution environment and 1 otherwise; buildJoystickUrl sends this value
     * as env.
     */
    public int getEnvType() {
        if (UnionNetApi.getInstance().isDistributionEnv()) {
            return 2;
        }
        return 1;
    }


    public void setPlaceholderTwo(int placeholderTwo) {
    }

    public void setServerInfo(String serverInfo) {
        if (!TextUtils.isEmpty(serverInfo)) {
            this.serverInfo = serverInfo;
        }

    }

    public long getFirstDefaultIndex() {
        return firstDefaultIndex;
    }

    public void setExtraInfo(String extraInfo) {
        if (!TextUtils.isEmpty(extraInfo)) {
            this.extraInfo = extraInfo;
        }
    }

    public void setRr2TimerSeconds(int rr2TimerSeconds) {
        this.rr2TimerSeconds = rr2TimerSeconds;
    }

    /**
     * Creates a flow id of 0_ plus 12 random characters only when none is set, going through
     * setFlowId so the value is logged and the logger refreshed, and copies it to sdkFlowId. Later
     * calls return the same id until setFlowId or reset changes it.
     */
    public String getOrCreateFlowId() {
        if (TextUtils.isEmpty(flowId)) {
            setFlowId("0_" + CommonUtils.randomString(12));
            sdkFlowId = flowId;
        }
        return flowId;
    }

    /**
     * Each countdown is lowered only while it is set (not Integer.MAX_VALUE) and above 0, so it
     * stops after the first step that reaches 0 or below: idleDuration 5 with timeDiff 3 becomes
     * 2, then -1, and then stays at -1. timeDiff is subtracted as is, so it must be in the same
     * unit as the durations.
     */
    public void reduceTimers(int timeDiff) {
        if ((idleDuration != Integer.MAX_VALUE) && (idleDuration > 0)) {
            idleDuration = idleDuration - timeDiff;
        }
        if ((holdDuration != Integer.MAX_VALUE) && (holdDuration > 0)) {
            holdDuration = holdDuration - timeDiff;
        }
        if ((leftChargeTime != Integer.MAX_VALUE) && (leftChargeTime > 0)) {
            leftChargeTime = leftChargeTime - timeDiff;
        }
    }

    public GamePadAllEntity getGamePadAll() {
        return mGamePadAll;
    }

    /**
     * Smallest of the three countdowns; it stays Integer.MAX_VALUE while none is set and can be
     * negative once reduceTimers overshoots.
     */
    public int getMinDuration() {
        int minValue = Math.min(Math.min(idleDuration, holdDuration), leftChargeTime);
        return minValue;
    }

    // 网络是可用的,端口号需要根据设备动态变化
    public int getSecondaryPort() {
        // Same rule as getStreamPort with offset 4: deviceNum 3 gives 7, and deviceNum 0 with no
        // network gives the fixed port.
        if (DataCenter.getInstance().getNetworkState().isNetworkAvailable() || getDeviceIndex() > 0) {
            return getDeviceIndex() + 4;
        }
        // 网络不可用,端口号固定
        return 51880;
    }

    public int getNetRetry() {
        return netRetry;
    }

    /**
     * Reads only backupDomainList, not domainList. Returns the first entity holding any in-use
     * status, or null when the list is null or nothing is in use.
     */
    public DomainParseEntity getInUseEntity() {
        List<DomainParseEntity> domains = getBackupDomainList();
        if (domains == null) {
            return null;
        }

        for (int i = 0; i < domains.size(); i++) {
            DomainParseEntity parseEntity = domains.get(i);
            for (int j = 0; j < parseEntity.mAddressUseStatuses.size(); j++) {

                if (parseEntity.mAddressUseStatuses.get(j).isInUse()) {
                    return parseEntity;
                }
            }
        }
        return null;
    }

    public String getLsHostIp() {
        return lsHostIp;
    }

    public int getDeviceNum() {
        return deviceNum;
    }

    /**
     * Same value as getDeviceNum; the port getters read it under this name.
     */
    public int getDeviceIndex() {
        return deviceNum;
    }

    // 网络是可用的,端口号需要根据设备动态变化
    public int getTertiaryPort() {
        // Offset 26 under the same rule as getStreamPort: deviceNum 3 gives 29.
        if (DataCenter.getInstance().getNetworkState().isNetworkAvailable() || getDeviceIndex() > 0) {
            return getDeviceIndex() + 26;
        }
        // 网络不可用,端口号固定
        return 48001;
    }

    public ArrayList<LabelledTimestampMessage> getPadInfoList() {
        return padInfoList;
    }


    // ===================== Session state of the allocated resource ======================

    /** The ACC address the socket connects to once the domains are resolved. */
    private String connectAddress = "";
    /**
     * Only markDomainParsed writes this field, and it sets it to true; neither reset nor
     * resetStreamState clears it.
     */
    private boolean domainParsed;
    private String clientId;
    private boolean flagPacketSent;
    private boolean readyRenderGsm;
    private boolean render2Notified;
    private boolean endStreamGsm;
    private boolean endStreamBe;
    private boolean changingCodec;
    private boolean ackReceived;
    private boolean ipv6ReportSkipped;
    private int balanceTime;
    private int inputTimeout;
    private int controlUserId = -1;
    private int padId;
    /**
     * -1 means no index is stored; getControllerIndex reports that as 0.
     */
    private long controlVPadIndex = -1L;
    private int limit;
    private int joinTimeout;
    private int mode;
    private int version;
    private int versionCode;
    private int launchFailures;
    private String idc = "";
    private String title = "";
    private String description = "";
    private String gameName = "";
    private String region = "";
    private String regionId = "";
    private String regionName = "";
    private String instanceId = "";
    private String instanceName = "";
    private String queueTip = "";
    private String playerCode = "";
    private String controllerRsp = "";
    private String controlParams = "";
    private String extraCustomInfo = "";
    private int configId;
    private int configVersion;
    private int configFlags;
    private String configExtra = "";
    private int maxGamePadCount;
    /**
     * getFailedVPads hands out this same list, so callers change it in place.
     */
    private final ArrayList<VPadInfo> failedVPads = new ArrayList<>();
    private List addressList;

    public int roomId;
    /** The area type this client asked the union for (try_area_type). */
    public int tryAreaType;
    /** The flow id the SDK created for itself at init (before the union gives one). */
    public String sdkFlowId = "";
    public int gameMode;
    public int waitTime;
    public boolean codecFlag;
    public boolean strategyEnabled;
    public int currentVPadId;
    public String vruid = "";
    public long audioParams;
    public long videoParams;

    public String getFlowId() {
        return flowId;
    }

    public String getConnectAddress() {
        return connectAddress;
    }

    public void setConnectAddress(String connectAddress) {
        // Null is stored as the empty string, so getConnectAddress never returns null.
        this.connectAddress = connectAddress == null ? "" : connectAddress;
    }

    public boolean isDomainParsed() {
        return domainParsed;
    }

    public void markDomainParsed() {
        domainParsed = true;
    }

    /**
     * False both for the initial null and for an empty id.
     */
    public boolean hasClientId() {
        return !TextUtils.isEmpty(clientId);
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        VIULogger.water(9, "DataCenter", "API-> setClientId=" + clientId);
        this.clientId = clientId;
    }

    public boolean useCustomDeviceId() {
        return !TextUtils.isEmpty(DataCenter.getInstance().getUserState().getCustomDeviceId());
    }

    public boolean isFlagPacketSent() {
        return flagPacketSent;
    }

    public void setFlagPacketSent(boolean sent) {
        this.flagPacketSent = sent;
    }

    /** Ready-render from the control stream (the stream side); the ACC one is renderReady. */
    public void setReadyRender(boolean ready) {
        this.readyRenderGsm = ready;
    }

    public boolean isReadyRenderGsm() {
        return readyRenderGsm;
    }

    public void setRender2Notified(boolean notified) {
        this.render2Notified = notified;
    }

    public void setControlEndStream(boolean end) {
        this.endStreamGsm = end;
    }

    public boolean isEndStreamGsm() {
        return endStreamGsm;
    }

    public void setAccEndStream(boolean end) {
        this.endStreamBe = end;
    }

    public boolean isEndStreamBe() {
        return endStreamBe;
    }

    /**
     * True once either side reports ready: the ACC renderReady flag or the stream-side
     * readyRenderGsm flag.
     */
    public boolean shouldReportGameFrame() {
        return getRenderReady() || readyRenderGsm;
    }

    public boolean isChangingCodec() {
        return changingCodec;
    }

    public void setChangingCodec(boolean changing) {
        this.changingCodec = changing;
    }

    public void setSwitchingCodec(boolean switching) {
        setChangingCodec(switching);
    }

    public void setAckReceived(boolean received) {
        this.ackReceived = received;
    }

    /** Stream flags of one connect attempt start cleared. */
    public void resetStreamState() {
        readyRenderGsm = false;
        render2Notified = false;
        endStreamGsm = false;
        endStreamBe = false;
        ackReceived = false;
        // lsConnected is cleared here as well, while changingCodec, websocketConnected and the
        // game and control link flags keep their values.
        lsConnected = false;
    }

    /** Stream status of the session (1 once the stream status timer fired). */
    public int status;
    public String nodeInfo = "";
    public boolean soundEnabled = true;
    public long timeoutMs;

    public void setStreamStatus(int status) {
        this.status = status;
    }

    public void setDirect(String ip, int port) {
        setDirectIpAddress(ip);
        setDirectPort(port);
    }

    public void setServerHost(String host) {
        setLsHostIp(host);
    }

    public void setSoundEnabled(boolean enabled) {
        this.soundEnabled = enabled;
    }

    public void setTimeoutMs(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void setBalanceTime(int balanceTime) {
        VIULogger.water(9, "DataCenter", "API-> setBalanceTime=" + balanceTime);
        this.balanceTime = balanceTime;
    }

    public void setInputTimeout(int inputTimeout) {
        this.inputTimeout = inputTimeout;
    }

    public void setControlUserId(int controlUserId) {
        this.controlUserId = controlUserId;
    }

    public void setPadId(int padId) {
        this.padId = padId;
    }

    /** The virtual pad allocated to this client (0: none). */
    public int getAllocatedControlId() {
        return padId;
    }

    public long getControlVPadIndex() {
        return controlVPadIndex;
    }

    public void setControlVPadIndex(long index) {
        this.controlVPadIndex = index;
    }

    /**
     * Clamps the initial -1, and any other negative index, to 0 before narrowing to int.
     */
    public int getControllerIndex() {
        return (int) Math.max(0, controlVPadIndex);
    }

    public ArrayList<VPadInfo> getFailedVPads() {
        return failedVPads;
    }

    public int getMaxGamePadCount() {
        return maxGamePadCount;
    }

    public GamePadAllEntity getGamePadConfig() {
        return getGamePadAll();
    }

    public String buildWebAddress(int vPadId, String vPadCert, boolean isJSONParams) {
        return buildJoystickUrl(vPadId, vPadCert, isJSONParams);
    }

    public String getControllerRsp() {
        return controllerRsp;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getJoinTimeout() {
        return joinTimeout;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setGameServerType(int type) {
        setPlaceholderOne(type);
    }

    public void setSupportInputAudio(int support) {
        setPlaceholderTwo(support);
    }

    /**
     * Stores the delay that startRr2Timer reads; 0 makes it post immediately.
     */
    public void setWaitSecondsAfterRR1(int seconds) {
        setRr2TimerSeconds(seconds);
    }

    public void setSceneWindowsEx(List<LsLaunchRspEntity.SceneWindowsExBean> sceneWindows) {
        setSceneWindows(sceneWindows);
    }

    /**
     * The A, V and C session ids are kept in serverInfo, extraInfo and gameSessionId, so their
     * setters also ignore empty values.
     */
    public String getASessionId() {
        return getServerInfo();
    }

    public void setASessionId(String id) {
        setServerInfo(id);
    }

    public String getVSessionId() {
        return getExtraInfo();
    }

    public void setVSessionId(String id) {
        setExtraInfo(id);
    }

    public String getCSessionId() {
        return getGameSessionId();
    }

    public void setCSessionId(String id) {
        setGameSessionId(id);
    }

    public void onConnectFailed() {
        setWebsocketConnected(false);
    }

    /**
     * Counts each failure in launchFailures and clears launchSuccess.
     */
    public void onLaunchRequestFailed() {
        launchFailures++;
        setLaunchSuccess(false);
    }

    /**
     * Direct connect follows the scan-code mode of the auth session.
     */
    public boolean isDirectConnect() {
        return DataCenter.getInstance().getAuthSession().scanCodeMode;
    }

    public void setIdc(String idc) {
        this.idc = idc;
    }

    public void setRoomId(int roomId) {
        VIULogger.water(9, "DataCenter", "API-> setRoomId=" + roomId);
        this.roomId = roomId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDefaultDescription() {
        return "";
    }

    public void setName(String name) {
        this.gameName = name;
    }

    public String getGameName() {
        return gameName;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Writes both fields, so getVersion returns the code after this call.
     */
    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
        this.version = versionCode;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public void setQueueTip(String queueTip) {
        this.queueTip = queueTip;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    public void setPlayerCode(String playerCode) {
        this.playerCode = playerCode;
    }

    public void setAddressList(List addressList) {
        this.addressList = addressList;
    }

    public void setConfigId(int configId) {
        this.configId = configId;
    }

    public void setConfigVersion(int configVersion) {
        this.configVersion = configVersion;
    }

    public void setConfigFlags(int configFlags) {
        this.configFlags = configFlags;
    }

    public void setConfigExtra(String configExtra) {
        this.configExtra = configExtra;
    }

    public String getControlParams() {
        return controlParams;
    }

    public long getAudioParams() {
        return audioParams;
    }

    public long getVideoParams() {
        return videoParams;
    }

    public String getExtraCustomInfo() {
        return extraCustomInfo;
    }

    // ---- addresses ----

    /** The union (ACC) access address. */
    public String getAreaAddress() {
        return UnionNetApi.getInstance().getHost();
    }

    public String getAreaAccessAddress() {
        return getAreaAddress();
    }

    /**
     * Returns beHostIp, which connectDomains sets; the host getters below return lsHostIp, which
     * connectBackupDomains and setServerHost set.
     */
    public String getServerIp() {
        return getBeHostIp();
    }

    /** The stream (LS) server. */
    public String getStreamHost() {
        return getLsHostIp();
    }

    public String getHost() {
        return getLsHostIp();
    }

    public String getIp() {
        return getLsHostIp();
    }

    public String getStreamServerIp() {
        return getLsHostIp();
    }

    /**
     * getPort and getSignalPort share getStreamPort, getForwardPort uses the secondary port and
     * getFileServerPort the tertiary one.
     */
    public int getPort() {
        return getStreamPort();
    }

    public String getSignalHost() {
        return getLsHostIp();
    }

    public int getSignalPort() {
        return getStreamPort();
    }

    public int getForwardPort() {
        return getSecondaryPort();
    }

    /** The scan-code direct control address. */
    public String getControlHost() {
        return getDirectIpAddress();
    }

    public int getControlPort() {
        return getDirectPort();
    }

    public String getFileServerHost() {
        return getLsHostIp();
    }

    public int getFileServerPort() {
        return getTertiaryPort();
    }

    /** Extra connect arguments of the stream start (none by default). */
    public String getConnectOptions() {
        return "";
    }

    public String getConnectExtras() {
        return "";
    }

    /** The stream protocol the connection uses, as text. */
    public String getConnectMode() {
        return String.valueOf(DataCenter.getInstance().getAuthSession().getResolvedStreamProtocol());
    }

    public int getUgid() {
        return getGameId();
    }

    public DomainParseEntity getDomainParseEntity() {
        return getInUseEntity();
    }

    public AddressUseStatus getAddressUseStatus(CopyOnWriteArrayList<AddressUseStatus> list, AddressUseStatus.ConnectType type) {
        return getAddressStatusByType(list, type);
    }

    public AddressUseStatus selectAddress(CopyOnWriteArrayList<AddressUseStatus> list, AddressUseStatus.ConnectType type) {
        return getAddressStatusByType(list, type);
    }

    // ---- IPv6 use of the stream addresses (for reports) ----

    public boolean isIpv6ReportSkipped() {
        return ipv6ReportSkipped;
    }

    public boolean isIpv6Stream() {
        // Checks the backup list, the same one getInUseEntity reads.
        return isBackupIpv6Active();
    }

    /** The stream connected over IPv4 because its domain did not resolve. */
    public boolean isIpv4DomainParseFailed() {
        // The null check comes first because isDomainDisabled looks up the in-use entity again and
        // reads its statuses.
        return getInUseEntity() != null && isDomainDisabled();
    }

    /** The stream connected over IPv4 because its domain has no IPv6 address. */
    public boolean isIpv4DomainNotExistIpv6() {
        DomainParseEntity entity = getInUseEntity();
        // True when the in-use entity's ipv6 status has no address, as with entries built by
        // addIpAddressEntry.
        return entity != null && TextUtils.isEmpty(
                getAddressStatusByType(entity.mAddressUseStatuses, AddressUseStatus.ConnectType.ipv6).getAddress());
    }

    /** The stream connected over IPv4 because its IPv6 address failed. */
    public boolean isIpv4Ipv6NotConnect() {
        // The same guard as isIpv4DomainParseFailed, applied before isIpv6FallbackNeeded reads the
        // in-use entity.
        return getInUseEntity() != null && isIpv6FallbackNeeded();
    }

    public CopyOnWriteArrayList<DomainParseEntity> getDomainParseEntities() {
        return getBackupDomainList();
    }

    public int getGid() {
        return getCloudGameId();
    }
}
