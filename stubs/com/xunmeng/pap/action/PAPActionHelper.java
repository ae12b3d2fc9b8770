// Stand-in for the Pinduoduo ads attribution SDK (com.xunmeng.pap.action), not served.
package com.xunmeng.pap.action;

public class PAPActionHelper {

    public static void onEventRegister(int registerType, boolean isSuccess) {
        if (PAPAction.inited) {
            PAPAction.record("register " + registerType + " " + isSuccess);
        }
    }

    public static void onEventOrderWay(int orderWay, int money, boolean isSuccess) {
        if (PAPAction.inited) {
            PAPAction.record("order " + orderWay + " " + money + " " + isSuccess);
        }
    }
}
