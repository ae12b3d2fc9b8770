/*
 * Decodes one raw inbound frame into a ParseResult that RequestManager.dispatchResponse can match
 * against a pending request. parse casts the input to a byte array and reads it as a Checksummed
 * wrapper. The wrapper's seqNo serves as the command id that picks which message type the nested
 * payload is decoded into. From the decoded message it copies the header's request id and, for
 * many types, a return code and sub code, and it flags some command ids as needing a reply. A
 * frame whose protobuf bytes fail to decode yields null instead of a result.
 */
package com.draletro.core.network.logic.helper;

import android.util.Log;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.telderex.micro.proto.AllocVPadResponse;
import com.telderex.micro.proto.ApiRsp;
import com.telderex.micro.proto.AppConfigRsp;
import com.telderex.micro.proto.AssistMessage;
import com.telderex.micro.proto.BalanceMessage;
import com.telderex.micro.proto.BatchReply;
import com.telderex.micro.proto.Checksummed;
import com.telderex.micro.proto.CodecSwitchResponse;
import com.telderex.micro.proto.CountedEnvelope;
import com.telderex.micro.proto.Envelope;
import com.telderex.micro.proto.Envelope3;
import com.telderex.micro.proto.ErrorReply;
import com.telderex.micro.proto.FreeVPadResponse;
import com.telderex.micro.proto.GameResponse;
import com.telderex.micro.proto.HandshakeRsp;
import com.telderex.micro.proto.RelaunchResponse;
import com.telderex.micro.proto.LaunchRankResponse;
import com.telderex.micro.proto.LoginCheckRsp;
import com.telderex.micro.proto.MediaApplyRsp;
import com.telderex.micro.proto.MediaHeaderMessage;
import com.telderex.micro.proto.Order;
import com.telderex.micro.proto.PageQuery;
import com.telderex.micro.proto.Record;
import com.telderex.micro.proto.RecycleVPadResponse;
import com.telderex.micro.proto.Request2;
import com.telderex.micro.proto.Request3;
import com.telderex.micro.proto.ResourceSummaryResponse;
import com.telderex.micro.proto.ServerTimeRsp;
import com.telderex.micro.proto.SessionHeaderMessage;
import com.telderex.micro.proto.SessionRsp;
import com.telderex.micro.proto.SessionTimeoutResponse;
import com.telderex.micro.proto.ValidationRsp;

/**
 * Its only state is the log tag; parse keeps everything else in locals.
 */
public class MessageParser {

    /**
     * Plain result holder; as a non-static inner class it can only be created through a
     * MessageParser instance, which parse supplies. parse sets every field before returning it.
     */
    public class ParseResult {
        /**
         * Stays empty for an unrecognized command id or when the header carries an empty id;
         * RequestManager.findRequest then matches on cmdID instead.
         */
        public String reqID;
        /**
         * Holds the frame's seqNo, the command id that selected the payload type.
         */
        public int cmdID;
        public int retCode;
        public int subCode;
        /**
         * The decoded protobuf message, or null when the command id is not recognized; callers
         * must cast it according to cmdID.
         */
        public Object message;
        /**
         * True for command ids 15, 16, 17, 18, 29, 30, 39, 41 and 59 and for unrecognized ids;
         * false for every other id.
         */
        public boolean needsReply;

        public ParseResult() {
            reqID = "";
            cmdID = 0;
            retCode = 0;
            subCode = 0;
            message = null;
            needsReply = false;
        }
    }

    private String tag = "ParseData";

    /**
     * The argument must be a byte array; any other type fails the cast with a ClassCastException,
     * which is not caught here and reaches the caller. Only InvalidProtocolBufferNanoException is
     * caught, so null comes back only for undecodable bytes.
     */
    public ParseResult parse(Object data) {
        // Declared outside the try so the catch can log it; if the outer Checksummed frame itself
        // fails to decode, the logged id is still 0.
        int cmdId = 0;
        try {
            Checksummed frame = MessageNano.mergeFrom(new Checksummed(), (byte[]) data);
            cmdId = frame.seqNo;
            ParseResult rst = new ParseResult();
            String reqId = "";
            boolean needsReply = false;
            int retCode = 0;
            int subCode = 0;
            Object message = null;

            // Each branch decodes frame.payload into a fresh message of the type tied to that id.
            // The chain tests exact values, so branch order carries no meaning, but a duplicated
            // id would only ever reach its first branch.
            if (cmdId == 2) {
                HandshakeRsp msg = MessageNano.mergeFrom(new HandshakeRsp(), frame.payload);
                message = msg;
                // Most types carry their status in a result field with code and subCode; the
                // branches for 22 and 32 read the same pair from body instead.
                retCode = msg.result.code;
                subCode = msg.result.subCode;
                reqId = msg.header.reqId;
            } else if (cmdId == 4) {
                SessionRsp msg = MessageNano.mergeFrom(new SessionRsp(), frame.payload);
                message = msg;
                retCode = msg.result.code;
                subCode = msg.result.subCode;
                reqId = msg.header.reqId;
            } else if (cmdId == 6) {
                CountedEnvelope msg = MessageNano.mergeFrom(new CountedEnvelope(), frame.payload);
                message = msg;
                retCode = msg.result.code;
                subCode = msg.result.subCode;
                reqId = msg.header.reqId;
            } else if (cmdId == 8) {
                Record msg = MessageNano.mergeFrom(new Record(), frame.payload);
                message = msg;
                retCode = msg.result.code;
                subCode = msg.result.subCode;
                reqId = msg.header.reqId;
            } else if (cmdId == 10) {
                SessionHeaderMessage msg = MessageNano.mergeFrom(new SessionHeaderMessage(), frame.payload);
                message = msg;
                retCode = msg.result.code;
                subCode = msg.result.subCode;
                reqId = msg.header.reqId;
            }
            else if (cmdId == 12) {

                AppConfigRsp msg = MessageNano.mergeFrom(new AppConfigRsp(), frame.payload);
                message = msg;
                retCode = msg.result.code;
                subCode = msg.result.subCode;
                reqId = msg.header.reqId;
            }
            else if (cmdId == 14) {
                ValidationRsp msg = MessageNano.mergeFrom(new ValidationRsp(), frame.payload);
                message = msg;
                retCode = msg.result.code;
                subCode = msg.result.subCode;
                reqId = msg.header.reqId;
            }
            else if (cmdId == 20) {
                PageQuery msg = MessageNano.mergeFrom(new PageQuery(), frame.payload);
                message = msg;
                retCode = msg.result.code;
                subCode = msg.result.subCode;
                reqId = msg.header.reqId;
            }

            else if (cmdId == 22) {
                LaunchRankResponse msg = MessageNano.mergeFrom(new LaunchRankResponse(), frame.payload);
                message = msg;
                retCode = msg.body.code;
                subCode = msg.body.subCode;
                reqId = msg.header.reqId;
            }
            else if (cmdId == 24) {
                LoginCheckRsp msg = MessageNano.mergeFrom(new LoginCheckRsp(), frame.payload);
                message = msg;
                retCode = msg.result.code;
                subCode = msg.result.subCode;
                reqId = msg.header.reqId;
            }
            else if (cmdId == 26) {
                BatchReply msg = MessageNano.mergeFrom(new BatchReply(), frame.payload);
                message = msg;
                retCode = msg.result.code;
                subCode = msg.result.subCode;
                reqId = msg.header.reqId;
            }else if (cmdId == 28) {
                Request3 msg = MessageNano.mergeFrom(new Request3(), frame.payload);
                message = msg;
                retCode = msg.result.code;
                subCode = msg.result.subCode;
                reqId = msg.header.reqId;
            }
            else if (cmdId == 32) {
                RelaunchResponse msg = MessageNano.mergeFrom(new RelaunchResponse(), frame.payload);
                message = msg;
                retCode = msg.body.code;
                subCode = msg.body.subCode;
                reqId = msg.header.reqId;
            }
            else if(cmdId == 15)
            {
                ErrorReply msg = MessageNano.mergeFrom(new ErrorReply(), frame.payload);
                message = msg;
                reqId = msg.header.reqId;
                // retCode is still its initial 0 at this point, so both retCode and subCode come
                // out as 0 for this command id.
                subCode = retCode;
                needsReply = true;
            }
            else if (cmdId == 16)
            {
                Envelope msg = MessageNano.mergeFrom(new Envelope(), frame.payload);
                message = msg;
                retCode = msg.result.code;
                subCode = msg.result.subCode;
                reqId = msg.header.reqId;
                needsReply = true;
            }
            else if (cmdId == 17) {
                // This branch and the others that read no status (18, 29, 30, 38, 39, 41, 56, 59,
                // 54, 52 and 62) leave retCode and subCode at their initial 0.
                GameResponse msg = MessageNano.mergeFrom(new GameResponse(), frame.payload);
                message = msg;
                reqId = msg.header.reqId;
                needsReply = true;
            }
            else if (cmdId == 18) {
                ApiRsp msg = MessageNano.mergeFrom(new ApiRsp(), frame.payload);
                message = msg;
                reqId = msg.header.reqId;
                needsReply = true;
            }
            else if (cmdId == 29) {
                BalanceMessage msg = MessageNano.mergeFrom(new BalanceMessage(), frame.payload);
                message = msg;
                reqId = msg.header.reqId;
                needsReply = true;
            }else if (cmdId == 30) {
                ServerTimeRsp msg = MessageNano.mergeFrom(new ServerTimeRsp(), frame.payload);
                message = msg;
                reqId = msg.header.reqId;
                needsReply = true;
            }else if (cmdId == 34) {
                AllocVPadResponse msg = MessageNano.mergeFrom(new AllocVPadResponse(), frame.payload);
                message = msg;
                // The VPad and resource branches for 34, 36, 44 and 46 take retCode from
                // status.code and subCode from status.errorCode.
                retCode = msg.status.code;
                subCode = msg.status.errorCode;
                reqId = msg.header.reqId;
            } else if (cmdId == 36) {
                FreeVPadResponse msg = MessageNano.mergeFrom(new FreeVPadResponse(), frame.payload);
                message = msg;
                retCode = msg.status.code;
                subCode = msg.status.errorCode;
                reqId = msg.header.reqId;
            } else if (cmdId == 44) {
                RecycleVPadResponse msg = MessageNano.mergeFrom(new RecycleVPadResponse(), frame.payload);
                message = msg;
                retCode = msg.status.code;
                subCode = msg.status.errorCode;
                reqId = msg.header.reqId;
            } else if (cmdId == 46) {
                ResourceSummaryResponse msg = MessageNano.mergeFrom(new ResourceSummaryResponse(), frame.payload);
                message = msg;
                retCode = msg.status.code;
                subCode = msg.status.errorCode;
                reqId = msg.header.reqId;
            }
            else if (cmdId == 38) {
                // Unlike the neighbouring media branch for 39, this one leaves needsReply false.
                MediaApplyRsp msg = MessageNano.mergeFrom(new MediaApplyRsp(), frame.payload);
                message = msg;
                reqId = msg.header.reqId;
            }
            else if (cmdId == 39) {
                MediaHeaderMessage msg = MessageNano.mergeFrom(new MediaHeaderMessage(), frame.payload);
                message = msg;
                reqId = msg.header.reqId;
                needsReply = true;
            } else if (cmdId == 41) {
                AssistMessage msg = MessageNano.mergeFrom(new AssistMessage(), frame.payload);
                message = msg;
                reqId = msg.header.reqId;
                needsReply = true;
            } else if (cmdId == 56) {
                CodecSwitchResponse msg = MessageNano.mergeFrom(new CodecSwitchResponse(), frame.payload);
                message = msg;
                reqId = msg.header.reqId;
            } else if (cmdId == 59) {
                Request2 msg = MessageNano.mergeFrom(new Request2(), frame.payload);
                message = msg;
                reqId = msg.header.reqId;
                needsReply = true;
            } else if (cmdId == 54) {
                Envelope3 msg = MessageNano.mergeFrom(new Envelope3(), frame.payload);
                message = msg;
                reqId = msg.header.reqId;
            } else if (cmdId == 52) {
                SessionTimeoutResponse msg = MessageNano.mergeFrom(new SessionTimeoutResponse(), frame.payload);
                message = msg;
                reqId = msg.header.reqId;
            } else if (cmdId == 62) {
                Order msg = MessageNano.mergeFrom(new Order(), frame.payload);
                message = msg;
                reqId = msg.header.reqId;
            } else {
                // An unknown id still produces a result instead of null, with message null and
                // reqID empty, so dispatchResponse will try to match a pending request by cmdID
                // alone.
                VIULogger.water(Log.ERROR, tag, "parse onMessage unrecognized cmd:" + cmdId);
                message = null;
                needsReply = true;
            }
            // Fields are copied only after the branch finishes, so a decode failure inside any
            // branch never returns a half-filled result.
            rst.cmdID = cmdId;
            rst.reqID = reqId;
            rst.retCode = retCode;
            rst.subCode = subCode;
            rst.message = message;
            rst.needsReply = needsReply;
            return rst;
        } catch (InvalidProtocolBufferNanoException ex) {
            // Proto parse fail, handle error
            VIULogger.water(Log.ERROR, tag, "parse onMessage fail, cmdID:" + cmdId);
            // Every command id's decode failure is reported under this same report code.
            ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_REQ_LAUNCH_GAME_PARSE_MSG_FAIL);
        }

        // Reached only through the catch above.
        return null;
    }
}
