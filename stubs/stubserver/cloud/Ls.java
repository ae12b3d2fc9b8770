// Stand-in for the cloud game's stream server (LS): launch, cancel, restart, screenshot and file over https, and the audio/video/control websockets.
package stubserver.cloud;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The LS serves the session the ACC allocated to it (found by flow id). Its video socket carries
 * the H.264 stream of {@link H264} at 30 frames a second (a key frame every two seconds), the audio
 * socket stays silent, and every control packet is recorded for tests ({@link CloudServer#controlInput()}).
 * A size packet (0x0401, kind 0x42) re-makes the stream for that size.
 */
final class Ls {

    /** The stand-in encodes at a quarter of the asked size (see H264 for its bounds). */
    private static final int FRAME_MS = 33, GOP = 60, SCALE = 4;
    /** Control signalling kinds the player knows (PacketParser): ready to render, window ready. */
    private static final int READY_RENDER = 33, WINDOW_READY = 39;

    private Ls() {
    }

    static Wire.Response http(Wire.Request r) throws Exception {
        boolean post = "POST".equals(r.method);
        JSONObject body = post ? new JSONObject(r.bodyText().isEmpty() ? "{}" : r.bodyText()) : new JSONObject();
        Map<String, String> query = r.params();
        String flowId = post ? body.optString("flowId", "") : query.get("flowId");
        CloudServer.Session s = CloudServer.byFlow(flowId);
        boolean live = s != null && s.allocated && !s.released;
        switch (r.path) {
            case "/launch":
                return launch(s, live, body);
            case "/cancel":
                if (!live) {
                    return result(1100204, "flow not allocated");
                }
                s.cancelled = true;
                closeStreams(s);
                return result(0, "");
            case "/restartGame":
                if (!live || !s.launched) {
                    return result(1100204, "flow not allocated");
                }
                restartStream(s);
                return result(0, "");
            case "/updateBaseInfo":
                if (!live) {
                    return result(1100204, "flow not allocated");
                }
                s.baseInfo = body.optJSONObject("baseInfo");
                return result(0, "");
            case "/putFile": {
                String name = query.get("fileName");
                if (!"PUT".equals(r.method) || !live || !s.launched || name == null || name.isEmpty() || name.contains("/")
                        || name.contains("..")) {
                    return result(1100205, "bad file");
                }
                synchronized (s) {
                    s.putFiles.put(name, r.body);
                }
                return result(0, "");
            }
            case "/screenshot":
                if (!live || s.video == null) {
                    return Wire.Response.status(404);
                }
                return new Wire.Response(200, "image/png", s.video.png());
            case "/getFile": {
                String name = query.get("fileName");
                if (!live || !s.launched || name == null || name.isEmpty() || name.contains("/") || name.contains("..")) {
                    return Wire.Response.status(404);
                }
                // The game's files: what the host put under that name, a picture of the game (its
                // current frame) for an image name, else what the game process wrote for this flow.
                byte[] put;
                synchronized (s) {
                    put = s.putFiles.get(name);
                }
                if (put != null) {
                    return new Wire.Response(200, "application/octet-stream", put);
                }
                if ((name.endsWith(".png") || name.endsWith(".jpg")) && s.video != null) {
                    return new Wire.Response(200, "image/png", s.video.png());
                }
                byte[] data = ("file " + name + " of game " + s.gid + ", flow " + s.flowId + "\n").getBytes(StandardCharsets.UTF_8);
                return new Wire.Response(200, "application/octet-stream", data);
            }
            default:
                return Wire.Response.status(404);
        }
    }

    private static Wire.Response launch(CloudServer.Session s, boolean live, JSONObject body) throws Exception {
        if (!live) {
            return result(1100204, "flow not allocated");
        }
        if (body.has("gid") && s.gid != 0 && body.optInt("gid") != s.gid) {
            return result(1100202, "invalid game id");
        }
        if (!"webSockets".equals(body.optString("connectionType"))) {
            return result(1100203, "only the websocket stream is served");
        }
        synchronized (s) {
            s.launched = true;
            s.cancelled = false;
            s.aSession = CloudServer.newId("a");
            s.vSession = CloudServer.newId("v");
            s.cSession = CloudServer.newId("c");
            s.video = new H264(body.optInt("desiredWidth", 1280) / SCALE, body.optInt("desiredHeight", 720) / SCALE, (int) s.uuid);
        }
        JSONObject rsp = new JSONObject().put("retCode", 0).put("lsVersion", "stub-ls-1")
                .put("aSessionId", s.aSession).put("vSessionId", s.vSession).put("cSessionId", s.cSession)
                .put("waitSecondsAfterRR1", 0).put("supportInputAudio", 0).put("gameServerType", 1)
                .put("supportRtcAnswerMode", 0).put("videoCodecProfile", 0).put("sceneWindowsEx", new JSONArray())
                .put("startupWaitSeconds", 0);
        final CloudServer.Session session = s;
        Thread ready = new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            if (!session.released && !session.cancelled) {
                Acc.renderReady(session);
            }
        }, "cloud-stub-render-ready");
        ready.setDaemon(true);
        ready.start();
        return Wire.Response.json(rsp);
    }

    private static Wire.Response result(int code, String desc) throws Exception {
        return Wire.Response.json(new JSONObject().put("retCode", code).put("codeDesc", desc));
    }

    /** A new key frame at the current size (restart, codec switch, size change). */
    static void restartStream(CloudServer.Session s) {
        synchronized (s) {
            if (s.video != null) {
                s.video = new H264(s.video.width, s.video.height, (int) s.uuid + s.codec);
            }
        }
    }

    private static void closeStreams(CloudServer.Session s) {
        for (Wire.Ws ws : new java.util.ArrayList<>(s.streams)) {
            ws.close(1000, "cancelled");
        }
    }

    /** The endpoint of /video, /audio or /control for the session that launched on this server. */
    static Wire.Endpoint stream(final String path) {
        if (!"/video".equals(path) && !"/audio".equals(path) && !"/control".equals(path)) {
            return null;
        }
        return new Wire.Endpoint() {
            private CloudServer.Session session;

            @Override
            public void onOpen(Wire.Ws ws) {
                CloudServer.Session s = CloudServer.live();
                if (s == null || !s.launched || s.cancelled) {
                    ws.close(1008, "no launched game");
                    return;
                }
                session = s;
                synchronized (s) {
                    s.streams.add(ws);
                }
                if ("/video".equals(path)) {
                    Thread sender = new Thread(() -> sendVideo(s, ws), "cloud-stub-video");
                    sender.setDaemon(true);
                    sender.start();
                } else if ("/control".equals(path)) {
                    s.control = ws;
                    Thread ready = new Thread(() -> announceWindow(s, ws), "cloud-stub-control");
                    ready.setDaemon(true);
                    ready.start();
                }
            }

            @Override
            public void onMessage(Wire.Ws ws, byte[] data, boolean text) {
                CloudServer.Session s = session;
                if (s == null || !"/control".equals(path)) {
                    return;
                }
                record(s, data);
                acknowledge(ws, data);
            }

            @Override
            public void onClose(Wire.Ws ws, int code) {
                CloudServer.Session s = session;
                if (s != null) {
                    synchronized (s) {
                        s.streams.remove(ws);
                    }
                }
            }
        };
    }

    /**
     * Once the game's first picture has gone out, the control socket says so: ready to render (33),
     * then the game window is ready (39). Signalling frame: type 0x0801, size, kind (little-endian).
     */
    private static void announceWindow(CloudServer.Session s, Wire.Ws ws) {
        long end = System.currentTimeMillis() + 30000;
        while (ws.isOpen() && s.framesSent == 0 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
        for (int kind : new int[]{READY_RENDER, WINDOW_READY}) {
            signal(ws, kind, new byte[0]);
        }
    }

    /** A message from the game to the host: the messenger's frame (type 2 = message, sequence, time; big-endian) and the text. */
    static void gameMessage(CloudServer.Session s, String payload) {
        byte[] text = payload.getBytes(StandardCharsets.UTF_8);
        gameData(s.control, ByteBuffer.allocate(12 + text.length).putShort((short) 2)
                .putShort((short) (s.framesSent & 0x3fff)).putLong(System.currentTimeMillis()).put(text).array());
    }

    /**
     * The game acknowledges a message from the host (game data of kind 49 whose messenger frame is of type 1 or 2)
     * as the game's side of the messenger does: the frame's 12-byte head with the type set to 3.
     */
    private static void acknowledge(Wire.Ws ws, byte[] data) {
        ByteBuffer b = ByteBuffer.wrap(data);
        if (data.length >= 24 && (b.order(ByteOrder.LITTLE_ENDIAN).getShort(0) & 0xffff) == 0x0206
                && b.order(ByteOrder.BIG_ENDIAN).getInt(8) == 49 && (b.getShort(12) == 1 || b.getShort(12) == 2)) {
            byte[] head = java.util.Arrays.copyOfRange(data, 12, 24);
            head[1] = 3;
            gameData(ws, head);
        }
    }

    /** Game data to the host: frame 0x0206 (little-endian size), kind 49 (big-endian), then the messenger's frame. */
    private static void gameData(Wire.Ws ws, byte[] message) {
        if (ws == null || !ws.isOpen()) {
            return;
        }
        ByteBuffer frame = ByteBuffer.allocate(12 + message.length).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 0x0206)
                .putShort((short) 0).putInt(4 + message.length);
        frame.order(ByteOrder.BIG_ENDIAN).putInt(49).put(message);
        ws.send(frame.array());
    }

    /** Control signalling to the host: frame 0x0801, size and kind (little-endian), then the signal's body. */
    private static void signal(Wire.Ws ws, int kind, byte[] body) {
        if (ws == null || !ws.isOpen()) {
            return;
        }
        ws.send(ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 0x0801)
                .putShort((short) (4 + body.length)).putInt(kind).put(body).array());
    }

    /** Signal kind 53: the mode byte, then the file name. */
    static void fileTask(CloudServer.Session s, int mode, String fileName) {
        byte[] name = fileName.getBytes(StandardCharsets.UTF_8);
        signal(s.control, 53, ByteBuffer.allocate(1 + name.length).put((byte) mode).put(name).array());
    }

    /** Signal kind 38: the screen's new direction (one byte). */
    static void rotate(CloudServer.Session s, int direction) {
        signal(s.control, 38, new byte[]{(byte) direction});
    }

    /** Signal kind 32, the game asks for its input box: the text's length (two bytes, little-endian), then the text. */
    static void askInput(CloudServer.Session s, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        signal(s.control, 32, ByteBuffer.allocate(2 + bytes.length).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) bytes.length).put(bytes).array());
    }

    /** Frame type (little-endian short), then for framed packets the kind (big-endian int after the 8-byte head). */
    private static void record(CloudServer.Session s, byte[] data) {
        ByteBuffer b = ByteBuffer.wrap(data);
        int type = data.length >= 2 ? b.order(ByteOrder.LITTLE_ENDIAN).getShort(0) & 0xffff : 0;
        int kind = data.length >= 12 ? b.order(ByteOrder.BIG_ENDIAN).getInt(8) : 0;
        CloudServer.input.add(new CloudServer.Input(type, kind, data));
        if (type != 0x0206 || kind != 0x2A) {      // a key-frame request is the player's, not the user's input
            s.lastInput = System.currentTimeMillis();
            s.alerted = false;
        }
        if (type == 0x0401 && kind == 0x42 && data.length >= 16) {
            int width = b.order(ByteOrder.BIG_ENDIAN).getShort(12) & 0xffff;
            int height = b.getShort(14) & 0xffff;
            synchronized (s) {
                s.video = new H264(width / SCALE, height / SCALE, (int) s.uuid + s.codec);
            }
        }
    }

    private static void sendVideo(CloudServer.Session s, Wire.Ws ws) {
        H264 sent = null;
        int n = 0;
        while (ws.isOpen() && !s.released && !s.cancelled) {
            H264 video;
            synchronized (s) {
                video = s.video;
            }
            if (video == null) {
                return;
            }
            byte[] frame = video != sent || n % GOP == 0 ? video.keyFrame() : video.nextFrame();
            sent = video;
            ws.send(frame);
            synchronized (s) {
                s.framesSent++;
            }
            n++;
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
