package com.draletro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.draletro.core.datareport.appreport.ReportCode;

import org.junit.Test;

/**
 * The report codes the host reacts to, and server codes without a constant of their own.
 */
public class ReportCodeTest {

    @Test
    public void hostCodesKeepTheirMeaning() {
        assertEquals(2002, ReportCode.CODE_NOTIFY_GAME_STATUS_QUEUING.errCode());
        assertEquals(2008, ReportCode.CODE_QUEUE_INFO_SUCC.errCode());
        assertEquals(2040, ReportCode.CODE_APP_LAUNCH_SUCCESS_SHOW_VIEW.errCode());
        // the first frame rendered: the host hides its loading text and starts its samples
        assertEquals(2095, ReportCode.CODE_RENDER_SUCC.errCode());
        assertTrue(ReportCode.CODE_RENDER_SUCC.isInStatus());
        assertTrue(ReportCode.CODE_NOTIFY_GAME_STATUS_QUEUE_OUT.isInStatus());
        // 2009 is the exit that ReportStatus does not retry.
        assertEquals(2009, ReportCode.CODE_BE_NOTIFY_KICKOFF.errCode());
        assertTrue(ReportCode.CODE_BE_NOTIFY_KICKOFF.bExitApp() && ReportCode.CODE_BE_NOTIFY_KICKOFF.isInError());
        assertFalse(ReportCode.CODE_APP_RELEASE.bExitApp());
    }

    @Test
    public void serverCodesMapToTheirConstantOrAGenericOne() {
        ReportCode queue = ReportCode.CODE_APLY_AREA_UNION_QUEUE;
        assertSame(queue, ReportCode.getEnum(queue.reportCode(), 1001, true, "x"));
        assertNull(ReportCode.isExist(987654));

        ReportCode unknown = ReportCode.getEnum(987654, 1001, true, "server busy");
        assertEquals(987654, unknown.reportCode());
        assertEquals(1001, unknown.errCode());
        assertTrue(unknown.bExitApp() && unknown.isInError());
        assertEquals("server busy", unknown.errCodeMsg());
    }
}
