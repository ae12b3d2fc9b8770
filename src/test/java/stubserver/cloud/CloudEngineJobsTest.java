/*
 * Drives one cloud session through the engine calls a host makes while the game runs, and checks
 * each one against what CloudServer records. The rule starts the servers, and CloudGameRun.play
 * brings the game up to status 2040. Every later step reuses the engine object and the session
 * captured there, so the steps depend on their order. Outgoing packets are matched with sent, and
 * asynchronous answers are parked in AtomicReference holders by callback and vPad. Every wait goes
 * through run.waitFor, which keeps the main looper turning while the servers answer on their own
 * threads.
 */
package stubserver.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.draletro.core.api.APIFactory;
import com.draletro.core.api.ILightPlay;
import com.draletro.core.bridge.IGamePadBridgeService;
import com.draletro.core.datacenter.entity.UserResourceInfo;
import com.draletro.play.api.OnAsyncTaskCallback;
import com.draletro.play.api.OnControlVPadCallBack;
import com.draletro.play.api.OnUserResouceInfoCallBack;
import com.draletro.play.api.PlayFrameRate;
import com.draletro.play.api.PlayMode;
import com.game.usdk.plugin.cloudgame.CloudGameActivity;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/**
 * The cloud-play engine's jobs the host drives while the game runs (ILightPlay, as the micro
 * client calls it), from the app's start against the cloud stand-in: stream controls, ACC
 * requests, server pushes, the real-time stats and the gamepad bridge. One session runs through them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-mdpi")
public class CloudEngineJobsTest {

    /**
     * No settings are passed, so CloudServer.set is never called before CloudServer starts.
     */
    @Rule
    public final CloudGameRun run = new CloudGameRun();

    @Test
    public void engineServesControlsAccRequestsPushesStatsAndGamepadBridge() throws Exception {
        CloudGameActivity game = run.play();
        ILightPlay lightPlay = APIFactory.createILightPlay();
        // Kept so later steps can tell this session from the one a re-entry creates, and can
        // compare uuid, flowId and gid against it.
        CloudServer.Session session = CloudServer.live();

        // stream controls: bitrate and frame rate packets reach the game's control socket
        lightPlay.setBitRateKbps(3000);
        lightPlay.setFrameRate(PlayFrameRate.F60);
        // ByteBuffer writes big-endian, so 3000 must arrive as the tail 00 00 0B B8 and 60 as 00
        // 3C; both packets are polled in one condition, so they may arrive in either order.
        run.waitFor(() -> sent(0x0401, 0x40, ByteBuffer.allocate(4).putInt(3000).array())
                && sent(0x0401, 65, ByteBuffer.allocate(2).putShort((short) 60).array()));

        // ACC requests: play modes and each vPad allocation (answered once, not sent again), session
        // timeout set and read back, vPads allocated, listed, freed and recycled
        lightPlay.setSupportPlayMode(Arrays.asList(PlayMode.Assist, PlayMode.Watch));
        AtomicReference<Object> set = new AtomicReference<>();
        AtomicReference<Object> got = new AtomicReference<>();
        // Each callback stores a Bundle on success and an Integer code on failure, so the
        // instanceof check below tells which came back, and its message prints both.
        lightPlay.setSessionTimeout(120, 300, 600, callback(set));
        run.waitFor(() -> set.get() != null);
        // Read only after the set has answered, so the values read back are the ones just written.
        lightPlay.getSessionTimeout("", callback(got));
        run.waitFor(() -> got.get() != null);
        assertTrue(set.get() + " " + got.get(), set.get() instanceof Bundle && got.get() instanceof Bundle);
        assertEquals(Arrays.asList(120, 300, 600), Arrays.asList(((Bundle) got.get()).getInt("heartbeat_timeout"),
                ((Bundle) got.get()).getInt("inactive_alert"), ((Bundle) got.get()).getInt("inactive_timeout")));

        // Start time of the allocations; the sleep further down measures its five-second window
        // from here.
        long allocSent = System.currentTimeMillis();
        // vPad returns only once the callback has answered, so the second allocation goes out only
        // after the first has returned index 2.
        assertEquals("ok 2", vPad(cb -> lightPlay.allocateControlVPad(cb, 2)));
        assertEquals("ok 3", vPad(cb -> lightPlay.allocateControlVPad(cb, 3)));
        AtomicReference<List<UserResourceInfo>> resources = new AtomicReference<>();
        lightPlay.getAllUserResourceInfo(new OnUserResouceInfoCallBack() {
            @Override
            public void onSuccess(List<UserResourceInfo> infos) {
                resources.set(infos);
            }

            @Override
            public void onFailed(String msg) {
                // A failure stores an empty list so the wait still ends; the get(0) that follows
                // then fails with an index error instead of timing out.
                resources.set(Collections.emptyList());
            }
        });
        run.waitFor(() -> resources.get() != null);
        // The first resource must belong to this session's uuid and hold vPad 2, the first one
        // allocated.
        assertEquals(session.uuid + " 2", resources.get().get(0).getUuid() + " " + resources.get().get(0).getVPad());
        assertEquals("ok 0", vPad(cb -> lightPlay.releaseControlVPad(cb, 2)));
        assertEquals("ok 0", vPad(cb -> lightPlay.manageRecycleControlVPad(cb, 3, 0)));
        // Sleeps out whatever is left of five seconds since the allocations (zero if that time has
        // passed), so a repeated request would have reached the log before it is counted.
        Thread.sleep(Math.max(0, allocSent + 5000 - System.currentTimeMillis()));
        // Exact frequencies, not mere presence, are what show the answered requests were not sent
        // again.
        assertEquals(1, Collections.frequency(CloudServer.requests(), "ACC cmd 55"));
        assertEquals(2, Collections.frequency(CloudServer.requests(), "ACC cmd 33"));

        // the virtual gamepad's bridge: the running session, and its input reaches the game
        IGamePadBridgeService bridge = APIFactory.getIGamePadBridgeService();
        assertTrue(bridge.isPlaying());
        // The bridge must hand back the very activity instance play() returned, not an equal one.
        assertSame(game, bridge.getActivity());
        assertEquals(String.valueOf(session.uuid), bridge.getUUID());
        bridge.sendInsertData("hi");
        // The inserted text goes out as type 0x0206, kind 41, with the bytes of "hi" at the end of
        // its payload.
        run.waitFor(() -> sent(0x0206, 41, "hi".getBytes()));

        // the real-time stats the host reads (debug key 1025): this session's flow and game
        Map<?, ?> stats = (Map<?, ?>) lightPlay.debug_get("8DF20A61-298E-4696-A1ED-22C51E47CDCF1025");
        // flowid is compared as it is, while game_id is compared with the decimal text of the
        // session's gid.
        assertEquals(session.flowId, stats.get("flowid"));
        assertEquals(String.valueOf(session.gid), stats.get("game_id"));

        // server pushes, as the host's listeners hear them: balance low (status 2010 with the
        // seconds left); enter again (a new area: applied for, the game allocated and launched
        // there, its own access link kept alive by the heartbeat, and playing again once the first
        // frame of its stream comes; the host's 2040 is once per launch, so it is not heard again)
        List<String> heard = new CopyOnWriteArrayList<>();
        // Listeners are registered only now, so heard starts empty; it is a copy-on-write list
        // because the engine may call the listeners off the test thread.
        lightPlay.setOnStatusListener((status, value1, value2, code, msg) -> heard.add("status " + status + " " + value1));
        lightPlay.setOnErrorListener((errorCode, code, msg) -> heard.add("error " + errorCode));
        lightPlay.setOnReleasedListener((errorCode, code, relogin, msg) -> heard.add("released " + errorCode));
        CloudServer.pushBalance(90);
        run.waitFor(() -> heard.contains("status 2010 90"));
        CloudServer.notice(7, "enter again");
        // Waits for a different Session object that has reached launch, which is how the re-entry
        // is told apart from the first session.
        run.waitFor(() -> CloudServer.live() != null && CloudServer.live() != session && CloudServer.live().launched);
        CloudServer.Session again = CloudServer.live();
        assertEquals(session.gid, again.gid);
        List<String> log = CloudServer.requests();
        // Position in the request log of the first access-link call that carries the new session's
        // token; if there is none, orElse("") makes indexOf return -1 and the next assert fails.
        int link = log.indexOf(log.stream().filter(r -> r.contains("/v1/endpoint?token=" + again.token + "&")).findFirst().orElse(""));
        assertTrue(link > 0);
        // Only requests logged after that link count, so an ACC cmd 5 from before it cannot
        // satisfy the wait.
        run.waitFor(() -> CloudServer.requests().subList(link, CloudServer.requests().size()).contains("ACC cmd 5"));
        run.waitFor(bridge::isPlaying);

        // kicked off by the server (another device took the account): the host hears error 2009
        // and the engine releases itself, leaving the area to the other device (no union release)
        CloudServer.kickOff();
        // Released is awaited first; error 2009 is then checked as already heard, since both come
        // from the same kick-off.
        run.waitFor(() -> heard.contains("released 2009"));
        assertTrue(heard.toString(), heard.contains("error 2009"));
        // The new session's flow must be absent from the released flows: the engine let go without
        // a server-side release.
        assertFalse(CloudServer.releasedFlows().contains(again.flowId));
    }

    /** Whether the control socket got a packet of this type and kind that ends with these bytes. */
    private static boolean sent(int type, int kind, byte[] end) {
        for (CloudServer.Input input : CloudServer.controlInput()) {
            // Offset where the expected tail would start; a short payload makes it negative, which
            // fails the from >= 12 test before copyOfRange is reached.
            int from = input.payload.length - end.length;
            // A match needs at least twelve bytes ahead of the tail: a 16-byte payload with a
            // 4-byte tail passes at offset 12, while a 15-byte one gives 11 and fails.
            if (input.type == type && input.kind == kind && from >= 12
                    && Arrays.equals(end, Arrays.copyOfRange(input.payload, from, input.payload.length))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adapts the async callback to a holder: any answer, success or failure, makes the holder
     * non-null and so ends a waitFor on it.
     */
    private static OnAsyncTaskCallback callback(AtomicReference<Object> result) {
        return new OnAsyncTaskCallback() {
            @Override
            public void onResult(Bundle bundle) {
                result.set(bundle);
            }

            @Override
            public void onFailed(int code) {
                result.set(code);
            }
        };
    }

    /** The outcome of one vPad request: "ok index" or "failed message". */
    private String vPad(Consumer<OnControlVPadCallBack> request) throws InterruptedException {
        // Set from the callback, which may run on another thread, hence the atomic holder.
        AtomicReference<String> result = new AtomicReference<>();
        request.accept(new OnControlVPadCallBack() {
            @Override
            public void onSuccess(int index, String msg) {
                result.set("ok " + index);
            }

            @Override
            public void onFailed(String msg) {
                result.set("failed " + msg);
            }
        });
        // Pumps the looper until either callback has fired, so vPad returns a finished outcome or
        // times out after thirty seconds.
        run.waitFor(() -> result.get() != null);
        return result.get();
    }
}
