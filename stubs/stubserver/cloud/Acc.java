// Stand-in for the cloud-play access server (ACC): the engine's protobuf-nano frames over the websocket at /v1/endpoint.
package stubserver.cloud;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.telderex.micro.proto.AllocVPadResponse;
import com.telderex.micro.proto.BalanceMessage;
import com.telderex.micro.proto.Checksummed;
import com.telderex.micro.proto.CodecSwitchResponse;
import com.telderex.micro.proto.CountedEnvelope;
import com.telderex.micro.proto.Envelope3;
import com.telderex.micro.proto.ErrorReply;
import com.telderex.micro.proto.Extra;
import com.telderex.micro.proto.FreeVPadResponse;
import com.telderex.micro.proto.GameResponse;
import com.telderex.micro.proto.Identity;
import com.telderex.micro.proto.Item2;
import com.telderex.micro.proto.LaunchGameRequest;
import com.telderex.micro.proto.LaunchRankResponse;
import com.telderex.micro.proto.MediaHeaderMessage;
import com.telderex.micro.proto.NotifierVersionMessage;
import com.telderex.micro.proto.Order;
import com.telderex.micro.proto.Participant;
import com.telderex.micro.proto.Record;
import com.telderex.micro.proto.RecycleVPadResponse;
import com.telderex.micro.proto.RelaunchResponse;
import com.telderex.micro.proto.Request2;
import com.telderex.micro.proto.ResourceSummaryResponse;
import com.telderex.micro.proto.ResponseStatus;
import com.telderex.micro.proto.SessionHeaderMessage;
import com.telderex.micro.proto.SessionTimeoutResponse;
import com.telderex.micro.proto.UserResource;
import com.telderex.micro.proto.Account2;
import com.telderex.micro.proto.FreeGamePadRequest;
import com.telderex.micro.proto.LabelledTimestampMessage;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One access connection. The token in the URL must be one the union apply issued (else close
 * 4001, token invalid). Each request frame (Checksummed: seqNo = command, payload) is answered
 * with command + 1 carrying the request's id (its Identity's summary); the game's status goes out
 * as pushes of command 17: queuing (2) for the configured steps, preparing (11), allocated (1)
 * with the stream server; render-ready (status 17) follows the LS launch.
 */
final class Acc implements Wire.Endpoint {

    /** Whole-server timer for queue steps and session-timeout checks. */
    private static final Timer TIMER = new Timer("cloud-stub-acc", true);

    /** Heartbeat interval handed to the client in each hello reply, in milliseconds. */
    private static final int HELLO_INTERVAL_MS = 5000;

    private CloudServer.Session session;

    @Override
    public void onOpen(Wire.Ws ws) {
        String token = ws.request.params().get("token");
        CloudServer.Session s = CloudServer.byToken(token);
        if (s == null || s.released) {
            ws.close(4001, "token invalid");
            return;
        }
        if (s.acc != null && s.acc.isOpen() && s.acc != ws) {
            s.acc.close(4003, "kick off");
        }
        session = s;
        s.acc = ws;
    }

    @Override
    public void onClose(Wire.Ws ws, int code) {
        // The session stays until the union release or its timeouts; the client may reconnect.
    }

    @Override
    public void onMessage(Wire.Ws ws, byte[] data, boolean text) {
        CloudServer.Session s = session;
        if (s == null) {
            return;
        }
        try {
            Checksummed frame = MessageNano.mergeFrom(new Checksummed(), data);
            int cmd = frame.seqNo;
            CloudServer.log("ACC cmd " + cmd);
            String reqId = requestId(frame.payload);
            MessageNano reply = answer(s, cmd, frame.payload, reqId);
            if (reply != null) {
                send(ws, cmd + 1, reply);
            }
            boolean launched = cmd == 31 || (cmd == 7 && ((Record) reply).body.level == 0);
            if (launched) {
                startGame(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static MessageNano answer(CloudServer.Session s, int cmd, byte[] payload, String reqId) throws Exception {
        switch (cmd) {
            case 5: {           // hello / heartbeat
                CountedEnvelope r = new CountedEnvelope();
                r.header = head(reqId);
                r.body = item(0, 0);
                r.count = HELLO_INTERVAL_MS;    // the heartbeat interval the server asks for
                return r;
            }
            case 7: {           // launch
                LaunchGameRequest launch = MessageNano.mergeFrom(new LaunchGameRequest(), payload);
                Record r = new Record();
                r.header = head(reqId);
                boolean ok = launch.gameId == 0 || s.gid == 0 || launch.gameId == s.gid;
                r.body = item(ok ? 0 : 1, ok ? 0 : 1002);
                r.sequence = s.uuid;
                r.text = "P" + s.uuid;
                return r;
            }
            case 31: {          // relaunch (reconnect to the game already running)
                RelaunchResponse r = new RelaunchResponse();
                r.header = head(reqId);
                r.body = item(0, 0);
                r.sequence = s.uuid;
                r.text = "P" + s.uuid;
                return r;
            }
            case 9: {           // exit: the game process stops, the area stays until released
                s.cancelled = true;
                for (Wire.Ws stream : new java.util.ArrayList<>(s.streams)) {
                    stream.close(1000, "exit");
                }
                SessionHeaderMessage r = new SessionHeaderMessage();
                r.header = head(reqId);
                r.result = item(0, 0);
                return r;
            }
            case 21: {          // queue rank
                LaunchRankResponse r = new LaunchRankResponse();
                r.header = head(reqId);
                r.body = item(0, 0);
                r.rank = s.queueLeft;
                r.total = Math.max(s.queueLeft, CloudServer.intSetting("queue.acc", 1));
                r.waitTime = s.queueLeft;
                r.period = 1;
                return r;
            }
            case 33: {          // allocate a virtual pad
                Account2 a = MessageNano.mergeFrom(new Account2(), payload);
                AllocVPadResponse r = new AllocVPadResponse();
                r.header = head(reqId);
                long id = a.accountId > 0 ? a.accountId : s.vPads.size() + 1;
                r.status = status(s.vPads.containsKey(id) ? 1 : 0);
                s.vPads.put(id, 1);
                r.vPadId = id;
                r.dPadId = id;
                return r;
            }
            case 35:            // free a virtual pad
            case 43: {          // recycle a virtual pad
                FreeGamePadRequest f = MessageNano.mergeFrom(new FreeGamePadRequest(), payload);
                boolean had = s.vPads.remove((long) f.gamepadId) != null;
                if (cmd == 35) {
                    FreeVPadResponse r = new FreeVPadResponse();
                    r.header = head(reqId);
                    r.status = status(had ? 0 : 1);
                    return r;
                }
                RecycleVPadResponse r = new RecycleVPadResponse();
                r.header = head(reqId);
                r.status = status(had ? 0 : 1);
                return r;
            }
            case 45: {          // resource summary: this user's session and the vPads it holds
                ResourceSummaryResponse r = new ResourceSummaryResponse();
                r.header = head(reqId);
                r.status = status(0);
                UserResource own = new UserResource();
                own.uuid = String.valueOf(s.uuid);
                own.vPads = new long[s.vPads.size()];
                int i = 0;
                for (long id : s.vPads.keySet()) {
                    own.vPads[i++] = id;
                }
                r.resources = new UserResource[]{own};
                return r;
            }
            case 37: {          // stream status switch
                MediaHeaderMessage r = new MediaHeaderMessage();
                r.header = head(reqId);
                r.detail = item(0, 0);
                return r;
            }
            case 51: {          // get session timeout
                SessionTimeoutResponse r = new SessionTimeoutResponse();
                r.header = head(reqId);
                r.ret = item(0, 0);
                r.timeout = new SessionTimeoutResponse.Timeout();
                r.timeout.heartbeatTimeout = s.heartbeatTimeout;
                r.timeout.inactiveAlert = s.inactiveAlert;
                r.timeout.inactiveTimeout = s.inactiveTimeout;
                return r;
            }
            case 53: {          // set session timeout: heartbeat, inactive alert, inactive timeout (seconds)
                NotifierVersionMessage m = MessageNano.mergeFrom(new NotifierVersionMessage(), payload);
                if (m.version != null) {
                    s.heartbeatTimeout = m.version.major;
                    s.inactiveAlert = m.version.minor;
                    s.inactiveTimeout = m.version.patch;
                    s.alerted = false;
                    s.lastInput = System.currentTimeMillis();
                    watchIdle(s);
                }
                Envelope3 r = new Envelope3();
                r.header = head(reqId);
                r.item = item(0, 0);
                return r;
            }
            case 55: {          // host method / codec check: the stand-in keeps the codec it streams
                CodecSwitchResponse r = new CodecSwitchResponse();
                r.header = head(reqId);
                r.result = item(0, 0);
                r.needChange = 0;
                r.codecInfo = new Extra();
                r.codecInfo.codec = s.codec;
                r.codecInfo.streamType = 3;
                return r;
            }
            case 61: {          // decode info update: the stream type stays websocket
                Order r = new Order();
                r.header = head(reqId);
                r.item = item(0, 0);
                r.count = 0;
                r.detail = new Extra();
                r.detail.codec = s.codec;
                r.detail.streamType = 3;
                return r;
            }
            default:            // 16 (ack of a pass-through message) and unknown commands: nothing to answer
                return null;
        }
    }

    /** After a launch: queue steps (one a second), preparing, then the allocation with the stream server. */
    private static void startGame(final CloudServer.Session s) {
        synchronized (s) {
            if (s.allocated) {
                push(s, allocated(s));
                return;
            }
            if (s.starting) {
                return;
            }
            s.starting = true;
        }
        s.queueLeft = CloudServer.intSetting("queue.acc", 1);
        TIMER.schedule(new TimerTask() {
            @Override
            public void run() {
                if (s.released || s.acc == null || !s.acc.isOpen()) {
                    cancel();
                    return;
                }
                if (s.queueLeft > 0) {
                    GameResponse queuing = new GameResponse();
                    queuing.header = head("");
                    queuing.gameStatus = 2;
                    queuing.rank = s.queueLeft;
                    queuing.total = CloudServer.intSetting("queue.acc", 1);
                    queuing.queueInfo = new GameResponse.QueueInfo();
                    queuing.queueInfo.waitTime = s.queueLeft;
                    push(s, queuing);
                    s.queueLeft--;
                    return;
                }
                GameResponse preparing = new GameResponse();
                preparing.header = head("");
                preparing.gameStatus = 11;
                push(s, preparing);
                synchronized (s) {
                    s.allocated = true;
                    s.starting = false;
                }
                push(s, allocated(s));
                watchIdle(s);
                cancel();
            }
        }, 200, 1000);
    }

    private static GameResponse allocated(CloudServer.Session s) {
        GameResponse r = new GameResponse();
        r.header = head("");
        r.gameStatus = 1;
        r.playerCode = "P" + s.uuid;
        GameResponse.AllocInfo a = new GameResponse.AllocInfo();
        a.name = CloudServer.LS_HOST;
        a.url = "";
        a.version = 1;
        a.status = 1;
        a.title = "Cloud game " + s.gid;
        a.description = "";
        a.entries = new Participant[0];
        a.addresses = new LabelledTimestampMessage[0];
        a.instanceId = "instance-" + s.uuid;
        a.instanceName = CloudServer.LS_HOST;
        a.regionName = "loopback";
        a.regionId = "0";
        a.flowSessionId = s.flowId;
        r.allocInfo = a;
        r.streamConfig = new GameResponse.StreamConfig();
        r.streamConfig.streamType = 3;      // the websocket stream: the only one this stand-in serves
        r.streamConfig.codecType = s.codec;
        r.streamConfig.fps = 30;
        r.streamConfig.streamOption = CloudServer.intSetting("stream.option", 0);   // 2: a mobile game, played by touch
        return r;
    }

    /** Render-ready (status 17): the game is on screen on the stream server. */
    static void renderReady(CloudServer.Session s) {
        GameResponse r = new GameResponse();
        r.header = head("");
        r.status = 17;
        push(s, r);
    }

    static void pushBalance(CloudServer.Session s, int seconds) {
        BalanceMessage m = new BalanceMessage();
        m.header = head("");
        m.balanceTime = seconds;
        push(s, m, 29);
    }

    /** A server notice (command 15, ErrorReply): its code says what the client must do (7: enter the game again). */
    static void pushNotice(CloudServer.Session s, int code, String detail) {
        ErrorReply m = new ErrorReply();
        m.header = head("");
        m.code = code;
        m.detail = detail;
        push(s, m, 15);
        if (code == 7) {
            // The area session ends here; the client applies for a new one.
            synchronized (CloudServer.class) {
                s.released = true;
                CloudServer.sessionsByToken.remove(s.token);
            }
        }
    }

    static void switchCodec(CloudServer.Session s, int codec) {
        // This encoder makes H.264 only: a switch to it starts (mode 1), any other fails (mode 2).
        Request2 m = new Request2();
        m.header = head("");
        m.mode = codec == 0 ? 1 : 2;
        m.extra = new Extra();
        m.extra.codec = codec;
        m.extra.streamType = 3;
        push(s, m, 59);
        if (codec == 0) {
            s.codec = codec;
            Ls.restartStream(s);
        }
    }

    /** Inactive alert (status 9, seconds left) and inactive timeout (status 12) from the control input's time. */
    private static void watchIdle(final CloudServer.Session s) {
        if (s.inactiveTimeout <= 0 && s.inactiveAlert <= 0) {
            return;
        }
        TIMER.schedule(new TimerTask() {
            @Override
            public void run() {
                if (s.released) {
                    cancel();
                    return;
                }
                long idle = (System.currentTimeMillis() - s.lastInput) / 1000;
                if (s.inactiveTimeout > 0 && idle >= s.inactiveTimeout) {
                    GameResponse end = new GameResponse();
                    end.header = head("");
                    end.status = 12;
                    push(s, end);
                    cancel();
                } else if (s.inactiveAlert > 0 && idle >= s.inactiveAlert && !s.alerted) {
                    s.alerted = true;
                    GameResponse alert = new GameResponse();
                    alert.header = head("");
                    alert.status = 9;
                    alert.inputTimeout = (int) Math.max(0, s.inactiveTimeout - idle);
                    push(s, alert);
                } else if (idle < s.inactiveAlert) {
                    s.alerted = false;
                }
            }
        }, 1000, 1000);
    }

    private static void push(CloudServer.Session s, GameResponse message) {
        push(s, message, 17);
    }

    private static void push(CloudServer.Session s, MessageNano message, int cmd) {
        Wire.Ws ws = s.acc;
        if (ws != null && ws.isOpen()) {
            send(ws, cmd, message);
        }
    }

    private static void send(Wire.Ws ws, int cmd, MessageNano message) {
        Checksummed frame = new Checksummed();
        frame.seqNo = cmd;
        frame.payload = MessageNano.toByteArray(message);
        ws.send(MessageNano.toByteArray(frame));
    }

    private static Identity head(String reqId) {
        Identity head = new Identity();
        head.summary = reqId;
        head.serial = System.currentTimeMillis();
        return head;
    }

    private static Item2 item(int level, int rank) {
        Item2 item = new Item2();
        item.level = level;
        item.rank = rank;
        item.label = level == 0 ? "ok" : "error";
        return item;
    }

    private static ResponseStatus status(int code) {
        ResponseStatus status = new ResponseStatus();
        status.code = code;
        status.message = code == 0 ? "ok" : "error";
        return status;
    }

    /** The request's id: the summary of the first embedded Identity (header or profile) that carries a time. */
    private static String requestId(byte[] payload) {
        try {
            CodedInputByteBufferNano in = CodedInputByteBufferNano.newInstance(payload);
            while (true) {
                int tag = in.readTag();
                if (tag == 0) {
                    return "";
                }
                if ((tag & 7) == 2) {          // length-delimited
                    byte[] field = in.readBytes();
                    try {
                        Identity id = MessageNano.mergeFrom(new Identity(), field);
                        if (id.serial != 0 && !id.summary.isEmpty()) {
                            return id.summary;
                        }
                    } catch (Exception notIdentity) {
                        // another kind of field
                    }
                } else if (!in.skipField(tag)) {
                    return "";
                }
            }
        } catch (Exception e) {
            return "";
        }
    }
}
