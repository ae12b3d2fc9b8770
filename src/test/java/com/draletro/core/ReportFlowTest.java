/*
 * Checks how reports in ReportEventQueue reach the host listeners registered on APPListenerHelper.
 * listen() records each status as a (status, value1) pair and each error code. The first test
 * idles the main looper so queued reports are delivered, then checks their codes and values. The
 * second sets a PlayingNode as the flow's current status and posts a kickoff report, which must
 * put GameFlowManager into releasing with no error callback. tearDown releases both singletons so
 * listeners and flow state do not carry over.
 */
package com.draletro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.core.gameFlow.GameFlowManager;
import com.draletro.core.gameFlow.GameStatus;
import com.draletro.core.gameFlow.StatusNode;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.api.OnPlayErrorListener;
import com.draletro.play.api.OnPlayStatusListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reports to the host: status codes with their values reach OnPlayStatusListener, and an exit
 * code starts the release of the session instead of a plain error callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportFlowTest {

    /**
     * Each entry is {status, value1}; the other callback arguments are ignored.
     */
    private final List<int[]> statuses = new ArrayList<>();
    private final List<Integer> errors = new ArrayList<>();

    @After
    public void tearDown() {
        GameFlowManager.release();
        APPListenerHelper.releaseInstance();
    }

    private void listen() {
        APPListenerHelper.getInstance().addOnPlayStatusListener(new OnPlayStatusListener() {
            @Override
            public void onStatus(int status, int value1, int value2, int reportCode, String msg) {
                statuses.add(new int[]{status, value1});
            }
        });
        APPListenerHelper.getInstance().addOnPlayErrorListener(new OnPlayErrorListener() {
            @Override
            public void onError(int errCode, int reportCode, String msg) {
                errors.add(errCode);
            }
        });
    }

    @Test
    public void statusReportsReachHostWithTheirValues() {
        listen();
        ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_STREAM_BALLANCE_LOW, "", 120, 0, "", 0);
        ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_NOTIFY_GAME_STATUS_QUEUE_OUT);
        // Reports reach the listeners through the main looper, so it is idled before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, statuses.size());
        assertEquals(2010, statuses.get(0)[0]);
        // The low-balance report arrives as status 2010, with the 120 passed in as its value1.
        assertEquals(120, statuses.get(0)[1]);
        assertEquals(2056, statuses.get(1)[0]);
    }

    @Test
    public void exitCodeStartsReleaseWhilePlaying() {
        listen();
        GameFlowManager flow = (GameFlowManager) GameFlowManager.getInstance();
        // Setting the field directly makes the flow report playing without running any real node.
        flow.currentStatus = new PlayingNode();

        ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_BE_NOTIFY_KICKOFF);

        // No looper idle is needed here: the release has already begun when postSimpleReport
        // returns.
        assertTrue(flow.isReleasing());
        // The kickoff is handled as a release, not as an error callback.
        assertTrue(errors.isEmpty());
    }

    /** A running playing node (the flow's own nodes need the whole player). */
    private static class PlayingNode implements StatusNode {
        @Override
        public void create(GameStatus gameStatus, StatusSwitcher statusSwitcher, LinkedHashMap<String, Object> bundle) {
        }

        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }

        @Override
        public GameStatus getStatus() {
            return GameStatus.playing;
        }

        @Override
        public void onTick(long interval) {
        }
    }
}
