/*
 * Passes events from the SDK behind SQGamesSDK into this layer's own state and statistics.
 * handleLoginType copies the SDK's current login type string into the local LoginTypeManager.
 * listenEventCallback registers a callback on an SQGamesSDK instance so that each event it raises
 * reaches a private mapper. The mapper turns the integer event id into an event code and an event
 * name, and posts them with the event's key-value map as a custom "data_statistics" event through
 * EventManager. Events with no mapping are dropped without posting, and the class keeps no state
 * of its own.
 */
package com.game.usdk.platform;

import android.text.TextUtils;

import com.game.usdk.manager.EventManager;
import com.lanrato.h5gamessdk.SQGamesSDK;
import com.lanrato.h5gamessdk.manager.LoginTypeManager;
import com.lanrato.h5gamessdk.manager.SQEventManager;

import java.util.HashMap;

/**
 * Package-private and final, with only static members, so it is called through the class name from
 * code in this package.
 */
final class SQEventHandler {

    /**
     * Copies the login type reported by the SDK-side LoginTypeManager into the same-named manager
     * in com.game.usdk.manager, but only for the eight recognised strings. Any other value falls
     * to default and leaves the local login type as it was: "qq" results in setLoginType("qq"),
     * while "email" changes nothing. The value read here must not be null, because a switch on a
     * null String throws NullPointerException before any case is tested.
     */
    static void handleLoginType() {
        String type = LoginTypeManager.getLoginType();
        // Each case passes on a literal equal to its own label, so the switch works as a filter on
        // allowed values rather than a translation; a new login type needs a new case here or it
        // is ignored.
        switch (type) {
            case "wechat":
                com.game.usdk.manager.LoginTypeManager.setLoginType("wechat");
                break;
            case "qq":
                com.game.usdk.manager.LoginTypeManager.setLoginType("qq");
                break;
            case "account":
                com.game.usdk.manager.LoginTypeManager.setLoginType("account");
                break;
            case "phone":
                com.game.usdk.manager.LoginTypeManager.setLoginType("phone");
                break;
            case "quickLogin":
                com.game.usdk.manager.LoginTypeManager.setLoginType("quickLogin");
                break;
            case "autoLogin":
                com.game.usdk.manager.LoginTypeManager.setLoginType("autoLogin");
                break;
            case "shanyan":
                com.game.usdk.manager.LoginTypeManager.setLoginType("shanyan");
                break;
            case "none":
                com.game.usdk.manager.LoginTypeManager.setLoginType("none");
                break;
            // Unrecognised types are dropped silently, with no log and no reset of the stored
            // type.
            default:
                break;
        }
    }

    /**
     * Hooks the statistics mapping into the given SDK. The anonymous SQEventManager.EventCallback
     * does no work of its own and hands every event id and callback map to the private overload
     * below. sdkP is dereferenced at once, so it must not be null.
     */
    static void listenEventCallback(SQGamesSDK sdkP) {
        sdkP.addEventCallback(new SQEventManager.EventCallback() {
            @Override
            public void onEventCall(int eventType, HashMap<String, String> callback) {
                // Qualified with the class name and resolved by parameter list to the private
                // two-argument overload, not to the public one-argument method of the same name.
                SQEventHandler.listenEventCallback(eventType, callback);
            }
        });

    }

    // Maps an SDK event id to a statistics event code and name; unknown ids are not posted
    private static void listenEventCallback(int eventType, HashMap<String, String> callback) {
        // Both strings start empty and are filled only by a matching case, so an id with no case
        // leaves them empty and the check after the switch skips posting. A new case must set both
        // values or its event is lost.
        String eventCode = "";
        String eventName = "";
        switch (eventType) {
            // In every case the event name begins with the three digits of its event code,
            // followed by a two-digit suffix that tells apart events sharing a code, as with code
            // "105" and the names "10501" and "10502" for the two dialogs here.
            case SQEventManager.EVENT_LOGIN_SHOW_PHONE_DIALOG:
                eventCode = "105";
                eventName = "10501";
                break;
            case SQEventManager.EVENT_LOGIN_SHOW_ACCOUNT_DIALOG:
                eventCode = "105";
                eventName = "10502";
                break;
            // This case posts code "125" with name "12501" although it sits among the login dialog
            // events. The other "125" names, "12502" and "12503", are set further down, so check
            // every member of a code group before picking a new suffix.
            case SQEventManager.EVENT_LOGIN_SHANYAN_SHOW_LOGIN_SUCCESS:
                eventCode = "125";
                eventName = "12501";
                break;
            case SQEventManager.EVENT_LOGIN_SHOW_QUICKLOGIN_DIALOG:
                eventCode = "106";
                eventName = "10601";
                break;
            case SQEventManager.EVENT_LOGIN_GET_VERIFICATION_CODE:
                eventCode = "107";
                eventName = "10701";
                break;
            case SQEventManager.EVENT_LOGIN_INPUT_ACCOUT:
                eventCode = "108";
                eventName = "10801";
                break;
            case SQEventManager.EVENT_LOGIN_CLICK_USER_AGREEMENT:
                eventCode = "109";
                eventName = "10901";
                break;
            case SQEventManager.EVENT_LOGIN_CLICK_PRIVACY_POLICY:
                eventCode = "109";
                eventName = "10902";
                break;
            // Two separate ids fall through to one pair, so closing either document is recorded as
            // the same "111"/"11101" event and the statistics cannot tell them apart.
            case SQEventManager.EVENT_LOGIN_CLOSE_USER_AGREEMENT:
            case SQEventManager.EVENT_LOGIN_CLOSE_PRIVACY_POLICY:
                eventCode = "111";
                eventName = "11101";
                break;
            case SQEventManager.EVENT_LOGIN_CEHCKED_AGREEMENT:
                eventCode = "112";
                eventName = "11201";
                break;
            case SQEventManager.EVENT_LOGIN_CLICK_FORGET_PASSWORD:
                eventCode = "113";
                eventName = "11301";
                break;
            case SQEventManager.EVENT_LOGIN_CLICK_LOGIN:
                eventCode = "114";
                eventName = "11401";
                break;
            case SQEventManager.EVENT_LOGIN_CLICK_QUICKLOGIN:
                eventCode = "115";
                eventName = "11501";
                break;
            case SQEventManager.EVENT_LOGIN_REGISTER_SUCCESS:
                eventCode = "117";
                eventName = "11701";
                break;
            // Both failure reasons share code "118" and differ only in the name suffix, "11802"
            // against "11805".
            case SQEventManager.EVENT_LOGIN_FALIED_UNAGREE_AGREEMENT:
                eventCode = "118";
                eventName = "11802";
                break;
            case SQEventManager.EVENT_LOGIN_FALIED_OTHER_REASON:
                eventCode = "118";
                eventName = "11805";
                break;
            case SQEventManager.EVENT_LOGIN_REGISTER_FALIED:
                eventCode = "119";
                eventName = "11901";
                break;
            case SQEventManager.EVENT_LOGIN_SWITCH_ACCOUNT:
                eventCode = "120";
                eventName = "12001";
                break;
            case SQEventManager.EVENT_LOGIN_SAVE_ACCOUNT:
                eventCode = "122";
                eventName = "12201";
                break;
            // The plain init and preload events take suffix 01 of codes "123" and "124"; their
            // success and failure outcomes take suffixes 02 and 03 in the cases further down.
            case SQEventManager.EVENT_LOGIN_SHANYAN_INIT:
                eventCode = "123";
                eventName = "12301";
                break;
            case SQEventManager.EVENT_LOGIN_SHANYAN_PRELOGIN:
                eventCode = "124";
                eventName = "12401";
                break;
            case SQEventManager.EVENT_LOGIN_SHANYAN_CLICK_USER_AGREEMENT:
                eventCode = "127";
                eventName = "12701";
                break;
            case SQEventManager.EVENT_LOGIN_SHANYAN_CLICK_OPERATOR_AGREEMENT:
                eventCode = "126";
                eventName = "12601";
                break;
            case SQEventManager.EVENT_LOGIN_SHANYAN_CLICK_LOGIN:
                eventCode = "128";
                eventName = "12801";
                break;
            // Payment cancel and a missing order id use two separate codes, "163" and "162", not
            // two suffixes of one code.
            case SQEventManager.EVENT_PAY_CANCEL:
                eventCode = "163";
                eventName = "16301";
                break;
            case SQEventManager.EVENT_PAY_FAILED_ORDER_ID_NULL:
                eventCode = "162";
                eventName = "16203";
                break;
            // The real-name events take the consecutive codes "146" to "150", each with a single
            // name, and the anti-addiction apply event takes "151".
            case SQEventManager.EVENT_SHOW_REALNAME_DIALOG:
                eventCode = "146";
                eventName = "14601";
                break;
            case SQEventManager.EVENT_CLICK_REALNAME_VERIFY:
                eventCode = "147";
                eventName = "14701";
                break;
            case SQEventManager.EVENT_CLICK_CLOSE_REALNAME_DILAOG:
                eventCode = "148";
                eventName = "14801";
                break;
            case SQEventManager.EVENT_REALNAME_SUCCESS:
                eventCode = "149";
                eventName = "14901";
                break;
            case SQEventManager.EVENT_REALNAME_FAILED:
                eventCode = "150";
                eventName = "15002";
                break;
            case SQEventManager.EVENT_ANTI_ADDICTION_APPLY:
                eventCode = "151";
                eventName = "15101";
                break;

            case SQEventManager.EVENT_LOGIN_SHANYAN_INIT_SUCCESS:
                eventCode = "123";
                eventName = "12302";
                break;
            case SQEventManager.EVENT_LOGIN_SHANYAN_INIT_FAILED:
                eventCode = "123";
                eventName = "12303";
                break;
            case SQEventManager.EVENT_LOGIN_SHANYAN_PRELOGIN_SUCCESS:
                eventCode = "124";
                eventName = "12402";
                break;
            case SQEventManager.EVENT_LOGIN_SHANYAN_PRELOGIN_FAILED:
                eventCode = "124";
                eventName = "12403";
                break;
            case SQEventManager.EVENT_LOGIN_SHANYAN_SHOW_LOGIN:
                eventCode = "125";
                eventName = "12502";
                break;
            case SQEventManager.EVENT_LOGIN_SHANYAN_SHOW_LOGIN_FAILED:
                eventCode = "125";
                eventName = "12503";
                break;


            // Code "128" groups the Shanyan login click ("12801", set above) with the five outcome
            // events here, which use suffixes 02 to 06.
            case SQEventManager.EVENT_LOGIN_SHANYAN_LOGIN_SUCCESS:
                eventCode = "128";
                eventName = "12802";
                break;
            case SQEventManager.EVENT_LOGIN_SHANYAN_LOGIN_FAILED:
                eventCode = "128";
                eventName = "12803";
                break;
            case SQEventManager.EVENT_LOGIN_SHANYAN_VALIDATE_SUCCESS:
                eventCode = "128";
                eventName = "12804";
                break;
            case SQEventManager.EVENT_LOGIN_SHANYAN_VALIDATE_FAILED:
                eventCode = "128";
                eventName = "12805";
                break;
            case SQEventManager.EVENT_LOGIN_SHANYAN_UNSUPPORTED:
                eventCode = "128";
                eventName = "12806";
                break;

            case SQEventManager.EVENT_ACTIVE_PREPARE_START:
                eventCode = "192";
                eventName = "19201";
                break;
            case SQEventManager.EVENT_ACTIVE_START:
                eventCode = "192";
                eventName = "19202";
                break;
            case SQEventManager.EVENT_ACTIVE_SUCCESS:
                eventCode = "192";
                eventName = "19203";
                break;
            case SQEventManager.EVENT_ACTIVE_FAILED:
                eventCode = "192";
                eventName = "19204";
                break;
            // These ids are integer literals rather than SQEventManager constants. Each maps to a
            // name equal to the id written as a string and to a code equal to its first three
            // digits: 18104 gives code "181" and name "18104". Java rejects duplicate case labels,
            // so an SQEventManager constant whose value matched one of these literals would stop
            // this switch from compiling.
            case 18001:
                eventCode = "180";
                eventName = "18001";
                break;
            case 18002:
                eventCode = "180";
                eventName = "18002";
                break;
            case 18003:
                eventCode = "180";
                eventName = "18003";
                break;
            case 18101:
                eventCode = "181";
                eventName = "18101";
                break;
            case 18102:
                eventCode = "181";
                eventName = "18102";
                break;
            case 18103:
                eventCode = "181";
                eventName = "18103";
                break;
            case 18104:
                eventCode = "181";
                eventName = "18104";
                break;
            case 18105:
                eventCode = "181";
                eventName = "18105";
                break;
            case 18106:
                eventCode = "181";
                eventName = "18106";
                break;
            case 18107:
                eventCode = "181";
                eventName = "18107";
                break;
            case 18108:
                eventCode = "181";
                eventName = "18108";
                break;
            case 18109:
                eventCode = "181";
                eventName = "18109";
                break;
            case 18201:
                eventCode = "182";
                eventName = "18201";
                break;
            case 18202:
                eventCode = "182";
                eventName = "18202";
                break;
            case 18203:
                eventCode = "182";
                eventName = "18203";
                break;
            case 18204:
                eventCode = "182";
                eventName = "18204";
                break;
            case 18205:
                eventCode = "182";
                eventName = "18205";
                break;
            // The reporter events all share code "190" and differ only by suffix, so a new one
            // needs a suffix not yet used within "190".
            case SQEventManager.REPORTER_EVENT_LAUNCH:
                eventCode = "190";
                eventName = "19001";
                break;
            case SQEventManager.REPORTER_EVENT_INIT:
                eventCode = "190";
                eventName = "19002";
                break;
            case SQEventManager.REPORTER_EVENT_UNI_UID:
                eventCode = "190";
                eventName = "19003";
                break;
            case SQEventManager.REPORTER_EVENT_REG:
                eventCode = "190";
                eventName = "19004";
                break;
            case SQEventManager.REPORTER_EVENT_ON_RESUME:
                eventCode = "190";
                eventName = "19005";
                break;
            case SQEventManager.REPORTER_EVENT_CREATE_ROLE:
                eventCode = "190";
                eventName = "19007";
                break;
            case SQEventManager.REPORTER_EVENT_ENTER_GAME:
                eventCode = "190";
                eventName = "19008";
                break;
            case SQEventManager.REPORTER_EVENT_PAY_START:
                eventCode = "190";
                eventName = "19009";
                break;
            case SQEventManager.REPORTER_EVENT_PAY_SUCCESS:
                eventCode = "190";
                eventName = "19010";
                break;
            case SQEventManager.REPORTER_EVENT_PAY_FAIL:
                eventCode = "190";
                eventName = "19011";
                break;
            case SQEventManager.REPORTER_EVENT_EXIT:
                eventCode = "190";
                eventName = "19012";
                break;
            case SQEventManager.REPORTER_EVENT_GAME_DURATION:
                eventCode = "190";
                eventName = "19013";
                break;


        }
        // Testing both strings also covers any case that sets only one of them. With the current
        // cases they are always set together, so the test comes down to whether eventType matched.
        // For EVENT_LOGIN_CLICK_PRIVACY_POLICY, code "109" and name "10902" are both non-empty and
        // the event is posted; for an unmapped id both are "" and nothing happens.
        if (!TextUtils.isEmpty(eventCode) && !TextUtils.isEmpty(eventName)) {
            // The SDK's callback map goes into the event unread and unchanged by this method, next
            // to the fixed category "data_statistics".
            EventManager.postCustomEvent(new EventManager.CustomEvent(
                            "data_statistics",
                            eventCode,
                            eventName,
                            callback
                    )
            );
        }


    }

}
