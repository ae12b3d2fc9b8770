/*
 * Maintains one WebSocket connection for the ACC service and reports its state changes to the
 * attached listener. connect drops any existing client and dials a new one, while resume first
 * resolves the host and spare addresses into the data center's domain list when no connect address
 * is known yet, then dials. Each dial runs a blocking connect on a background thread while a
 * timeout registered with TimeoutManager races it, and whichever settles first for the current
 * client decides the outcome. The status moves from IDLE to CONNECTING and then to CONNECTED or
 * CLOSED under the shared static lock, and the released flag plus a static generation counter keep
 * callbacks from torn-down or replaced clients away from the listener.
 */
package com.draletro.core.network.socket;

import android.text.TextUtils;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutListener;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.entity.AddressUseStatus;
import com.draletro.core.datacenter.entity.AreaAccessInfo;
import com.draletro.core.datacenter.entity.DomainParseEntity;
import com.draletro.core.utils.CommonUtils;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.core.dns.DnsManager;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.play.config.UnionNetApi;
import com.telderex.micro.tools.AppExecutors;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkSocket extends BaseSocket {
    public NetworkSocket() {
        super(NetworkConfig.ServiceType.ACC);
    }

    /**
     * clearConnection resets it to IDLE, doConnectBlocking sets CONNECTING, onConnected sets
     * CONNECTED, and onConnectError or a remote close of an open connection sets CLOSED.
     */
    private NetworkConfig.SocketState status = NetworkConfig.SocketState.IDLE;
    /**
     * Static, so every NetworkSocket instance runs its status checks and writes on the same
     * monitor.
     */
    public static final Object lock = new Object();
    /**
     * Created by doConnect only when null and nulled by clearConnection; the dial thread and
     * timeout compare their captured client with it to tell whether they still belong to the
     * current attempt.
     */
    private org.java_websocket.client.WebSocketClient webSocketClient;
    /**
     * Static handle to the thread running the blocking dial, so clearConnection can interrupt it;
     * the thread clears it itself when it finishes.
     */
    public static Thread reconnectThread = null;
    /**
     * Holds the URL built by the most recent doConnect call.
     */
    public String url = "";

    /**
     * Only hands the write to the network IO executor and returns at once; the null, client and
     * CONNECTED checks run later on that thread under lock, so data sent before the connection is
     * marked open is dropped, not queued. data must be a byte array, since it is cast before
     * writing.
     */
    @Override
    public synchronized void send(Object data) {
        AppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (data == null) {
                        VIULogger.water(6, getLogTag(), "API-> send fail, data is null");
                        return;
                    }

                    if (webSocketClient == null) {
                        VIULogger.water(6, getLogTag(), "API-> send fail, socket is null");
                        return;
                    }

                    if (status != NetworkConfig.SocketState.CONNECTED) {
                        VIULogger.water(9, getLogTag(), "API-> send fail, socket is not open, state: " + status);
                        return;
                    }

                    byte[] bytes;
                    bytes = (byte[]) data;
                    // A failed write is only logged; the caller is not told.
                    try {
                        webSocketClient.send(bytes);
                        VIULogger.water(3, getLogTag(), "API-> send success, length:" + (bytes.length));
                    } catch (Exception e) {
                        VIULogger.water(6, getLogTag(), "send Exception， " + e.toString());
                    }
                }
            }
        });
    }

    /**
     * Moves the socket from CONNECTING to CLOSED and reports the error once. The dial thread's
     * finally block, the client's onError callback and the connect timeout can all call this for
     * one attempt; only the first finds CONNECTING, so the later calls return without notifying
     * the listener. Calls after release or in any other state are ignored.
     */
    public void onConnectError(String error) {
        VIULogger.water(6, getLogTag(), "connect error:" + error);
        boolean released;
        synchronized (lock) {
            released = this.released;
            if (released) {
                return;
            }

            if (status != NetworkConfig.SocketState.CONNECTING) {
                return;
            }
            status = NetworkConfig.SocketState.CLOSED;
        }

        // The listener runs outside the synchronized block, so lock is not held while listener
        // code executes.
        if (released) {
            return;
        }
        if (listener != null) {
            listener.onError(error);
        }
    }

    /**
     * Always starts from a fresh client: clearConnection closes and drops any existing one, which
     * makes doConnect build a new client under a new generation.
     */
    @Override
    public synchronized boolean connect() {
        clearConnection();
        return doConnect();
    }

    /**
     * Clears the released flag and the static thread handle, then dials without clearing, so an
     * existing client is reused. When no connect address is stored and domains were never parsed,
     * resolution runs first on a background thread that dials afterwards. Returns true in every
     * case, even if the dial later fails.
     */
    @Override
    public synchronized boolean resume() {
        super.resume();
        reconnectThread = null;
        if (TextUtils.isEmpty(DataCenter.getInstance().getCoreData().getConnectAddress()) && !DataCenter.getInstance().getCoreData().isDomainParsed()) {
            parseDomainsThenConnect();
        } else {
            doConnect();
        }
        return true;
    }

    /**
     * Appends the URL-encoded area token, the business type and the device id to the endpoint URL
     * from UnionNetApi; no separator is added before the token here.
     */
    @Override
    public String buildUrl() {
        String connectId = DataCenter.getInstance().getUserState().getDeviceId();

        return UnionNetApi.getInstance().getEndpointUrl()
                + CommonUtils.encode(DataCenter.getInstance().getAuthSession().areaToken)
                + "&dev_type=" + DataCenter.getInstance().getAuthSession().getBizType()
                + "&dev_id=" + connectId;
    }

    @Override
    public NetworkConfig.SocketState getStatus() {
        return this.status;
    }

    /**
     * Returns at once when there is no client, leaving the thread handle, timeout and status
     * untouched. Otherwise the client is closed and nulled first, so its dial thread and timeout
     * no longer match webSocketClient and stay silent; then the dial thread is interrupted, the
     * pending timeout dropped and the status reset to IDLE.
     */
    public void clearConnection() {
        if (this.webSocketClient == null) {
            return;
        }

        VIULogger.water(5, getLogTag(), "API-> clear connection");
        if (webSocketClient != null) {
            webSocketClient.close();
            this.webSocketClient = null;
        }

        if (reconnectThread != null) {
            reconnectThread.interrupt();
            reconnectThread = null;
        }
        TimeoutManager.getInstance().unregister(NetworkConfig.CONNECT_TIMEOUT_KEY);
        status = NetworkConfig.SocketState.IDLE;
    }

    // Incremented for every new client; callbacks from older clients are ignored.
    public static int connectGeneration = 0;

    /**
     * Returns false when there is no client or a dial is already CONNECTING, so two dials never
     * share one attempt's state. The blocking connect runs on a new thread and a connect timeout
     * is registered after it; both capture client so a result for a replaced client is ignored.
     * Returns true once both are scheduled, not when the connection opens.
     */
    public boolean doConnectBlocking() {
        final org.java_websocket.client.WebSocketClient client;
        synchronized (lock) {
            client = webSocketClient;
            if (client == null) {
                VIULogger.water(6, getLogTag(), "API-> doConnectBlocking fail,mWebSocketClient=null");
                return false;
            }

            if (status == NetworkConfig.SocketState.CONNECTING) {
                VIULogger.water(6, getLogTag(), "API-> doConnectBlocking fail,m_status:" + status);
                return false;
            }

            // Set before the thread starts so onConnectError, which acts only in CONNECTING, can
            // settle this attempt.
            status = NetworkConfig.SocketState.CONNECTING;
        }

        reconnectThread = new Thread("reconnect") {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                if (client == null) {
                    return;
                }

                if (listener != null) {
                    listener.onConnecting();
                }

                try {
                    org.java_websocket.enums.ReadyState readyState = client.getReadyState();
                    // A client that never dialed uses connectBlocking; any other ready state means
                    // this client object was used before, and the WebSocket library only lets a
                    // used client dial again through reconnectBlocking.
                    if (readyState == org.java_websocket.enums.ReadyState.NOT_YET_CONNECTED) {
                        VIULogger.water(4, getLogTag(), "connect start");
                        client.connectBlocking();
                    } else {
                        VIULogger.water(9, getLogTag(), "reconnect start");
                        client.reconnectBlocking();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    VIULogger.water(6, getLogTag(), "connect Exception， " + e.toString());
                } finally {
                    // Runs whether the dial returned or threw; success is read from isOpen rather
                    // than from a return value, and only while this client is still the current
                    // one.
                    reconnectThread = null;

                    if (released) {
                        return;
                    }
                    if (webSocketClient == client) {
                        // Dropping the timeout here keeps it from calling onConnectError after
                        // this attempt is already settled.
                        TimeoutManager.getInstance().unregister(NetworkConfig.CONNECT_TIMEOUT_KEY);
                        if (webSocketClient != null && webSocketClient.isOpen()) {
                            onConnected();
                        } else {
                            onConnectError("connect fail, curStatus:" + status);
                        }
                    }
                }
            }
        };
        reconnectThread.start();

        // Any earlier timeout under the same key is removed first so only this attempt's timeout
        // is pending; on expiry it reports an error unless released or the client has been
        // replaced.
        TimeoutManager.getInstance().unregister(NetworkConfig.CONNECT_TIMEOUT_KEY);
        TimeoutManager.getInstance().register(NetworkConfig.CONNECT_TIMEOUT_KEY, NetworkConfig.CONNECT_TIMEOUT_MS, new TimeoutListener() {
            @Override
            public void onTimeout(String key, long delay) {
                if (released || client == null || client != webSocketClient) {
                    VIULogger.water(6, getLogTag(), "connect timeout, but it's another one, cur status:" + status);
                    return;
                }
                onConnectError("connect timeout, cur status:" + status);
            }
        });
        return true;
    }

    /**
     * Rebuilds the URL on every call but creates a client only when none exists. Returns true once
     * the URI parses, whatever doConnectBlocking returned; false only on a URISyntaxException, in
     * which case no client is created.
     */
    public boolean doConnect() {
        url = buildUrl();
        VIULogger.water(8, getLogTag(), "connect, URL:" + url + ",curStatus:" + status);

        try {
            if (webSocketClient == null) {

                // Captured per client and compared with the static counter in the callbacks. For
                // example, the first client captures 1; after connect builds a second, the counter
                // is 2 and the first client's late onClose returns early.
                final int generation = ++connectGeneration;
                webSocketClient = new org.java_websocket.client.WebSocketClient(new URI(url),
                        new org.java_websocket.drafts.Draft_6455(Collections.<org.java_websocket.extensions.IExtension>emptyList()),
                        null, NetworkConfig.CONNECT_TIMEOUT_MS) {

                    // Left empty: the dial thread detects opening through isOpen after the
                    // blocking connect returns.
                    @Override
                    public void onOpen(org.java_websocket.handshake.ServerHandshake handshakeData) {

                    }

                    // Text frames never reach the listener; only binary frames are forwarded.
                    @Override
                    public void onMessage(String message) {

                    }

                    // Forwards a binary frame as its backing array only while CONNECTED, so frames
                    // arriving before onConnected sets the status are dropped.
                    @Override
                    public void onMessage(ByteBuffer message) {
                        if (released) {
                            return;
                        }

                        if (generation != NetworkSocket.connectGeneration) {
                            VIULogger.water(5, getLogTag(), "CB-> onMessage(),received last websocket message");
                            return;
                        }
                        VIULogger.water(3, getLogTag(), "CB-> onMessage(),curStatus:" + status);

                        synchronized (lock) {
                            if (status != NetworkConfig.SocketState.CONNECTED) {
                                return;
                            }
                        }

                        if (released) {
                            return;
                        }
                        if (listener != null) {
                            listener.onMessage(message.array());
                        }
                    }

                    // Only a close of the current client while CONNECTED moves the status to
                    // CLOSED and reaches the listener; a close during dialing is left to the dial
                    // thread and timeout, and a close after clearConnection finds IDLE and is
                    // ignored.
                    @Override
                    public void onClose(int code, String reason, boolean remote) {
                        VIULogger.water(5, getLogTag(), "CB-> onClose:" + String.format(",code:%d,reason:%s,remote:%b", code, reason, remote));

                        if (released) {
                            return;
                        }

                        if (generation != NetworkSocket.connectGeneration) {
                            VIULogger.water(5, getLogTag(),
                                    "CB-> onClose(),received last websocket message"
                                            + String.format(",code:%d,reason:%s,remote:%b", code, reason, remote));
                            return;
                        }
                        synchronized (lock) {
                            if (status != NetworkConfig.SocketState.CONNECTED) {
                                return;
                            }
                            VIULogger.water(9, getLogTag(), "onClose,curStatus:" + status
                                    + String.format(",code:%d,reason:%s,remote:%b", code, reason, remote));
                            status = NetworkConfig.SocketState.CLOSED;
                        }

                        if (released) {
                            return;
                        }
                        if (listener != null) {
                            listener.onClosed(code, reason, remote);
                        }
                    }

                    // Errors from the current client go through onConnectError, which reports them
                    // only while CONNECTING; an error on an open connection leaves the status
                    // unchanged.
                    @Override
                    public void onError(Exception ex) {
                        if (released) {
                            return;
                        }
                        if (generation != NetworkSocket.connectGeneration) {
                            VIULogger.water(5, getLogTag(), "CB-> onError(),received last websocket message:" + ex.getMessage());
                            return;
                        }
                        ex.printStackTrace();
                        onConnectError("onError, curStatus:" + status + ",exception:" + ex.getMessage());
                    }

                };
            }
            // Also reached with a reused client, whose dial then goes through reconnectBlocking.
            doConnectBlocking();
            return true;
        } catch (URISyntaxException exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Called from the dial thread once the current client is open; sets CONNECTED under lock and
     * notifies the listener outside it. released is checked again after the update because release
     * may run on another thread in between.
     */
    public void onConnected() {
        if (released) {
            return;
        }

        VIULogger.water(4, getLogTag(), "connect successful,curStatus:" + status);
        synchronized (lock) {
            status = NetworkConfig.SocketState.CONNECTED;
        }

        if (released) {
            return;
        }
        if (listener != null) {
            listener.onConnected();
        }
    }

    /**
     * Static bridge that writes an instance's private status directly, without taking lock, and
     * returns the new value.
     */
    public static NetworkConfig.SocketState setStatus(NetworkSocket instance, NetworkConfig.SocketState status) {
        return instance.status = status;
    }

    /**
     * Reads the status without taking lock.
     */
    public static NetworkConfig.SocketState statusOf(NetworkSocket instance) {
        return instance.status;
    }

    /**
     * May return null before the first dial or after clearConnection.
     */
    public static org.java_websocket.client.WebSocketClient clientOf(NetworkSocket instance) {
        return instance.webSocketClient;
    }

    /**
     * Static entry used by parseDomainsThenConnect to reach the private spare-address resolution.
     */
    public static void connectSpareAddresses(NetworkSocket instance) {
        instance.connectSpareAddress();
    }

    /**
     * Static entry to the private handleParseResult, with the same arguments and effect.
     */
    public static void handleParseResult(NetworkSocket instance, String[] result, String originalDomain) {
        instance.handleParseResult(result, originalDomain);
    }

    /**
     * Only resolves and records; nothing is dialed here. Each spare IPv4 access address is
     * resolved in turn, passing 4000 to resolve, and appended to the domain list as its own entry.
     */
    private void connectSpareAddress() {
        List<AreaAccessInfo.BodyBean.AccessInfoBean.SpareAddressBean> spareAddress = UnionNetApi.getInstance().getSpareAddresses();
        if (spareAddress == null || spareAddress.size() == 0) {
            VIULogger.water(9, "NetworkSocket_areaAcces", "spareAddress null");
            return;
        }
        if (spareAddress.size() > 0) {
            for (int i = 0; i < spareAddress.size(); i++) {
                final String[] strings = DnsManager.getInstance(DataCenter.getInstance().getAuthSession().context).resolve(spareAddress.get(i).getAccess_ipv4_address(), 4000);
                handleParseResult(strings, spareAddress.get(i).getAccess_ipv4_address());
            }
        }
    }

    private void handleParseResult(String[] ips, String originalDomain) {
        VIULogger.water(9, "NetworkSocket_areaAcces", "handleParseResult: " + originalDomain);
        final DomainParseEntity entity = new DomainParseEntity();
        boolean mayExistsIpv4 = false;
        final AddressUseStatus original = new AddressUseStatus();
        original.setConnectType(AddressUseStatus.ConnectType.domain);
        original.setAddress(originalDomain);

        final AddressUseStatus ipv6UseStatus = new AddressUseStatus();
        ipv6UseStatus.setConnectType(AddressUseStatus.ConnectType.ipv6);

        final AddressUseStatus ipv4UseStatus = new AddressUseStatus();
        ipv4UseStatus.setConnectType(AddressUseStatus.ConnectType.ipv4);

        long begin = System.currentTimeMillis();
        // A null or empty result disables the domain entry and sets no address on the IPv4 or IPv6
        // entry.
        if (ips == null || ips.length == 0) {
            ReportEventQueue.getInstance().postReport(ReportCode.CODE_ADDRESS_PARSE_FAILED
                    , String.format("spend tims:%dms", (int) (System.currentTimeMillis() - begin)));

            original.setDisable(true);
        } else {
            original.setDisable(false);
            for (int i = 0; i < ips.length; i++) {
                if (!TextUtils.isEmpty(ips[i]) && !"null".equalsIgnoreCase(ips[i])) {
                    VIULogger.water(9, "NetworkSocket_areaAcces", "handleParseResult: " + ips[i]);
                    if (ips[i].split("\\.").length == 4) {
                        ipv4UseStatus.setAddress(ips[i]);
                        mayExistsIpv4 = true;
                    } else {
                        ipv6UseStatus.setAddress("[" + ips[i] + "]");
                    }
                }
            }
            ReportEventQueue.getInstance().postReport(ReportCode.CODE_ADDRESS_PARSE_SUCCESS
                    , String.format("spend tims:%dms", (int) (System.currentTimeMillis() - begin)));
            // Reported when no entry counted as IPv4, including when every entry was skipped.
            if (!mayExistsIpv4) {
                ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_AREA_IPV4_NOT_EXISTS);
            }
        }

        // Determine whether the IPV6 address is disabled
        if (!DataCenter.getInstance().getAuthSession().ipV6Priority) {
            // Without IPv6 priority, IPv6 is disabled only when an IPv4 address exists, so a host
            // that resolved to IPv6 alone keeps it enabled.
            if (mayExistsIpv4) {
                ipv6UseStatus.setDisable(true);
            }
        }

        final CopyOnWriteArrayList<AddressUseStatus> list = new CopyOnWriteArrayList<>();
        list.add(original);
        list.add(ipv6UseStatus);
        list.add(ipv4UseStatus);
        entity.setAddressUseStatuses(list);
        // Entries are appended to the existing list, so repeated parses accumulate; the list is
        // written back so a newly created one gets stored.
        CopyOnWriteArrayList<DomainParseEntity> domainParseEntities = DataCenter.getInstance().getCoreData().getDomainList();
        if (domainParseEntities == null) {
            domainParseEntities = new CopyOnWriteArrayList<>();
        }
        domainParseEntities.add(entity);
        DataCenter.getInstance().getCoreData().setDomainList(domainParseEntities);
    }

    /**
     * Runs on a new thread: resolves the main host, records it, resolves the spare addresses,
     * marks parsing done so a later resume dials directly, and only then dials. released is
     * checked once, before resolution starts.
     */
    public void parseDomainsThenConnect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }

                ReportEventQueue.getInstance().postReport(ReportCode.CODE_ADDRESS_PARSE_START, UnionNetApi.getInstance().getHost());

                final String[] strings = DnsManager.getInstance(DataCenter.getInstance().getAuthSession().context)
                        .resolve(UnionNetApi.getInstance().getHost(), 4000);

                handleParseResult(NetworkSocket.this, strings, UnionNetApi.getInstance().getHost());
                connectSpareAddresses(NetworkSocket.this);
                DataCenter.getInstance().getCoreData().markDomainParsed();
                doConnect();
            }
        }).start();
    }

    /**
     * Sets released first so callbacks triggered by closing the client are suppressed, then tears
     * the connection down; resume clears the flag again.
     */
    @Override
    public synchronized void release() {
        super.release();
        clearConnection();
    }

}
