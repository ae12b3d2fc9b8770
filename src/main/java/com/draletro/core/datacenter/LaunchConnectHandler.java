/*
 * Turns the "init_params" extra of a launch Bundle into session state for the connection layer.
 * handleInitParams first requires a cloud-config address. It then decodes the parameter string
 * with CryptoUtils and parses the outer JSON and its three nested JSON strings with Gson. The
 * apply, resource and launch results are written into the DataCenter stores, UnionNetApi and
 * TimeoutManager. addResourceAddresses and addAddressGroup rebuild the backup domain list: one
 * address group for the primary resource, then one per spare. Call order matters, because later
 * setters in handleInitParams overwrite values written earlier from the resource result.
 */
package com.draletro.core.datacenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.draletro.adapter.contract.StreamConfig;
import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutKey;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datacenter.entity.ARLEntity;
import com.draletro.core.datacenter.entity.AddressUseStatus;
import com.draletro.core.datacenter.entity.DomainParseEntity;
import com.draletro.core.datacenter.entity.LsLaunchRspEntity;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.core.utils.CryptoUtils;
import com.draletro.play.config.UnionNetApi;

import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds only static helpers and keeps no state of its own; everything is written into the
 * DataCenter singletons.
 */
public class LaunchConnectHandler {
    /**
     * The primary group is always added first, with notSpare true, and the spares follow in list
     * order, so index 0 of the backup list is the primary resource.
     */
    private static void addResourceAddresses(ARLEntity.Game_resource game_resource) {
        // The old list is cleared only when it is non-empty, so a repeated launch replaces the
        // groups instead of appending to the previous ones.
        if (DataCenter.getInstance().getCoreData().getBackupDomainList() != null &&
                DataCenter.getInstance().getCoreData().getBackupDomainList().size() > 0) {
            DataCenter.getInstance().getCoreData().clearDomainLists();
        }
        // The port segment is scaled by 100, so a segment of 3 stores a device number of 300.
        DataCenter.getInstance().getCoreData().setDeviceNum(game_resource.getResource_ipv4_portseg() * 100);
        addAddressGroup(game_resource.getResource_ipv4_address(), game_resource.getResource_ipv6_address(), true);
        List<ARLEntity.Spare_resource_address> spareResourceAddress = game_resource.getSpare_resource_address();
        // With no spares, the list holds just the primary group after this return.
        if (spareResourceAddress == null || spareResourceAddress.size() == 0) {
            VIULogger.water(9, "AVCConnHandle", "spareResourceAddress empty");
            return;
        }
        for (int i = 0; i < spareResourceAddress.size(); i++) {
            addAddressGroup(spareResourceAddress.get(i).getResource_ipv4_address(), spareResourceAddress.get(i).getResource_ipv6_address(), false);
        }
    }

    /**
     * Builds one DomainParseEntity with three AddressUseStatus entries, appends it to the shared
     * backup list and stores that list back. notSpare only controls which reports are posted.
     */
    private static void addAddressGroup(String ipV4Address, String ipV6Address, boolean notSpare) {
        DomainParseEntity domainParseEntity = new DomainParseEntity();
        CopyOnWriteArrayList<AddressUseStatus> addressStatuses = new CopyOnWriteArrayList<>();
        AddressUseStatus domain = new AddressUseStatus();
        // The domain entry never gets an address in this method.
        domain.setConnectType(AddressUseStatus.ConnectType.domain);
        AddressUseStatus ipv6 = new AddressUseStatus();
        ipv6.setConnectType(AddressUseStatus.ConnectType.ipv6);
        AddressUseStatus ipv4 = new AddressUseStatus();
        ipv4.setConnectType(AddressUseStatus.ConnectType.ipv4);

        // An empty IPv4 string leaves the ipv4 entry without an address, but the entry is still
        // added.
        if (!TextUtils.isEmpty(ipV4Address)) {
            ipv4.setAddress(ipV4Address);
        }
        // For the primary group, this report is posted whenever IPv6 priority is off, whether or
        // not an IPv4 address exists.
        if (false == DataCenter.getInstance().getAuthSession().ipV6Priority){
            if (notSpare){
                ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_IPV4_NOT_OPEN_PRIORITY);
            }
        }
        // When IPv6 priority is off, an existing IPv6 address is still stored but marked disabled,
        // so the entry stays in the list.
        if (!TextUtils.isEmpty(ipV6Address)) {
            ipv6.setAddress(ipV6Address);
            if (false == DataCenter.getInstance().getAuthSession().ipV6Priority) {
                ipv6.setDisable(true);
            }
        } else if (notSpare && DataCenter.getInstance().getAuthSession().ipV6Priority) {
            ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_IPV4_IPV6_NOT_EXIST);
        }
        // Entries are always inserted in the order domain, ipv6, ipv4.
        addressStatuses.add(domain);
        addressStatuses.add(ipv6);
        addressStatuses.add(ipv4);

        domainParseEntity.setAddressUseStatuses(addressStatuses);
        CopyOnWriteArrayList<DomainParseEntity> list = DataCenter.getInstance().getCoreData().getBackupDomainList();
        // A null list from core data is replaced by a new one, which the setter below then stores.
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
        }
        list.add(domainParseEntity);
        DataCenter.getInstance().getCoreData().setBackupDomainList(list);
    }

    /**
     * Returns false only when extras is null or lacks "init_params". Once the key is present it
     * returns true, even if the address lookup or the parsing fails.
     */
    public static boolean handleInitParams(Bundle extras) {

        if (extras != null && extras.containsKey("init_params")) {
            // The ready flag is set and the callback cleared before the address check, so both
            // happen even on the early return below.
            DataCenter.getInstance().getCoreData().setReady(true);
            CloudConfigCenter.getInstance().setCallback((CloudConfigCenter.ResultCallback) null);
            // Without a cloud-config address, nothing from the parameters is read; only the
            // access-key error is reported.
            if (CloudConfigCenter.getInstance().findAddress() == null) {
                ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_ACCESSKEY_ERROR);
                return true;
            }
            VIULogger.water(9, "AVCConnHandle", CloudConfigCenter.getInstance().findAddress().toString());
            DataCenter.getInstance().getAuthSession().resourceVersion = CloudConfigCenter.getInstance().findAddress().getAuthVer();
            //set uniongw domain
            UnionNetApi.getInstance().setUnionUrl(CloudConfigCenter.getInstance().findAddress().getUnion_url());
            // A missing value defaults to an empty string, which is then decoded like any other
            // input.
            String init_params = extras.getString("init_params", "");
            byte[] json = CryptoUtils.getInstance().decode(init_params.getBytes(Charset.defaultCharset()));
            String stringJson = new String(json, Charset.defaultCharset());
            // the decoded parameters carry the session token, so only their size is logged
            VIULogger.water(3, "AVCConnHandle", "init_params length:" + stringJson.length());

            // The outer JSON holds the apply, resource and launch results as nested JSON strings,
            // and each is parsed separately; if any of the four parses fails or yields null, only
            // an error report with the payload length is posted.
            ARLEntity arl = null;
            ARLEntity.Apply_ret applyRet = null;
            ARLEntity.Resource_ret resourceRet = null;
            LsLaunchRspEntity launchRet = null;
            try {
                arl = new Gson().fromJson(stringJson, new TypeToken<ARLEntity>() {
                }.getType());
                if (arl != null) {
                    applyRet = new Gson().fromJson(arl.getApply_ret(), new TypeToken<ARLEntity.Apply_ret>() {
                    }.getType());
                    resourceRet = new Gson().fromJson(arl.getResource_ret(), new TypeToken<ARLEntity.Resource_ret>() {
                    }.getType());
                    launchRet = new Gson().fromJson(arl.getLaunch_ret(), new TypeToken<LsLaunchRspEntity>() {
                    }.getType());
                }
            } catch (JsonParseException e) {
                VIULogger.water(9, "AVCConnHandle", "init_params parse failed");
            }
            // Any null here means no session state is written at all. Only the error report,
            // carrying the decoded length, is posted.
            if (arl == null || applyRet == null || resourceRet == null || launchRet == null) {
                ReportEventQueue.getInstance().postReport(ReportCode.CODE_PARAMS_NO_LAUNCH_ERROR, "no launch param error, length:" + stringJson.length());
            } else {
                DataCenter.getInstance().getUserState().setDeviceId(arl.getDev_id());
                CoreDataStore coreDataStore = DataCenter.getInstance().getCoreData();
                AppData authSession = DataCenter.getInstance().getAuthSession();
                authSession.uuid = String.valueOf(applyRet.getUuid());
                // numericUuid holds the int cast of the same value that uuid keeps as a string.
                authSession.numericUuid = (int) applyRet.getUuid();
                coreDataStore.setUid(String.valueOf(applyRet.getUid()));
                coreDataStore.setFlowId(applyRet.getFlow_id());
                coreDataStore.setCloudGameId(applyRet.getGid());
                authSession.setAreaToken(applyRet.getToken());
                if (applyRet.getGame_info() != null) {
                    coreDataStore.setDirectIpAddress(applyRet.getGame_info().getRoomid());
                }
                // Without access info, the UnionNetApi host, spare addresses and port are left as
                // they were.
                if (applyRet.getAccess_info() != null) {
                    coreDataStore.setAreaType(applyRet.getAccess_info().getArea_type());
                    //set uniongw init ip/port and spareIps
                    UnionNetApi.getInstance().setHost(applyRet.getAccess_info().getAccess_ipv4_address());
                    UnionNetApi.getInstance().setSpareAddresses(applyRet.getAccess_info().getSpare_address());
                    UnionNetApi.getInstance().setPort(applyRet.getAccess_info().getAccess_ipv4_port());
                }
                ReportEventQueue.getInstance().flushPendingReports();
                if (resourceRet.getGame_resource() != null) {
                    // These three values are overwritten further down by the launch result's
                    // session ids, so the launch values are the ones that remain.
                    coreDataStore.setServerInfo(resourceRet.getGame_resource().getA_session_id());
                    coreDataStore.setExtraInfo(resourceRet.getGame_resource().getV_session_id());
                    coreDataStore.setGameSessionId(resourceRet.getGame_resource().getControl_info_url());
                    coreDataStore.setLaunchTime(resourceRet.getGame_resource().getVpad_total());
                    coreDataStore.setResourceDomain(resourceRet.getGame_resource().getResource_domain());
                    coreDataStore.setVimId(resourceRet.getGame_resource().getVmid());
                    coreDataStore.setFlowSessionId(resourceRet.getGame_resource().getFlow_session_id());
                    // The backup domain list is rebuilt only when a game resource is present;
                    // otherwise the previous list is kept.
                    addResourceAddresses(resourceRet.getGame_resource());
                }
                coreDataStore.setDialLimit(resourceRet.getRemain_hold_duration());
                if (resourceRet.getGame_info() != null) {
                    coreDataStore.applyGameInfo(resourceRet.getGame_info().getRaw_info());
                }
                // If authSession.isH265 is set, H265 is enabled. Otherwise decode_type 1 enables
                // it and any other value disables it, and without decode info the setting is left
                // untouched.
                if (authSession.isH265) {
                    coreDataStore.setH265Enabled(true);
                } else {
                    if (resourceRet.getDecode_info() != null) {
                        coreDataStore.setH265Enabled(1 == resourceRet.getDecode_info().getDecode_type());
                    }
                }
                if (resourceRet.getDecode_info() != null) {
                    int decodeFps = resourceRet.getDecode_info().getDecode_fps();
                    // The server fps only lowers the decode rate: with decodeFps 30 and an
                    // orientation fps of 60, setDecodeFps(30) is called. A value of 0, or 60 and
                    // above, changes nothing.
                    if (decodeFps != 0 && decodeFps < DataCenter.getInstance().getOrientationState().fps) {
                        VIULogger.water(4, "AVCConnHandle", "fps limit ,use be fps: " + decodeFps);
                        DataCenter.getInstance().getOrientationState().setDecodeFps(decodeFps);
                    }
                    if (resourceRet.getDecode_info().getStream_type() != 0) {
                        authSession.setBeStreamProtocol(resourceRet.getDecode_info().getStream_type());
                    }
                    // The render type is applied only under the same non-zero stream-type
                    // condition as the stream protocol.
                    if (resourceRet.getDecode_info().getStream_type() != 0) {
                        authSession.setRtcRenderType(resourceRet.getDecode_info().getRtc_render_type());
                    }
                }
                // A forced H265 display flag wins over every earlier decision, because it is
                // applied last.
                if (DataCenter.getInstance().getDisplayState().h265Forced) {
                    DataCenter.getInstance().getCoreData().setH265Enabled(true);
                }

                DataCenter.getInstance().getUserState().setLsVersion(launchRet.lsVersion);

                coreDataStore.setServerInfo(launchRet.aSessionId);
                DataCenter.getInstance().getCoreData().setExtraInfo(launchRet.vSessionId);
                DataCenter.getInstance().getCoreData().setGameSessionId(launchRet.cSessionId);
                DataCenter.getInstance().getCoreData().setRr2TimerSeconds(launchRet.waitSecondsAfterRR1);
                DataCenter.getInstance().getCoreData().setPlaceholderTwo(launchRet.supportInputAudio);
                DataCenter.getInstance().getCoreData().setPlaceholderOne(launchRet.gameServerType);
                // Only a supportRtcAnswerMode of exactly 1 enables the codec; every other value
                // disables it.
                StreamConfig.setCodecEnabled(launchRet.supportRtcAnswerMode == 1);
                DataCenter.getInstance().getCoreData().setSceneWindows(launchRet.sceneWindowsEx);
                // Seconds are converted to milliseconds, so 20 becomes 20000. Zero or negative
                // values keep the current startup timeout.
                if (launchRet.startupWaitSeconds > 0) {
                    TimeoutManager.getInstance().updateTimeout(TimeoutKey.STARTUP, launchRet.startupWaitSeconds * 1000);
                }

            }
            // True marks the key as handled, whether or not the parse succeeded.
            return true;
        }
        return false;
    }

}
