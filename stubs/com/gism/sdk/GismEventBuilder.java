// Stand-in for the UC attribution SDK (com.gism.sdk), not served.
package com.gism.sdk;

/**
 * Builds the UC events handed to GismSDK.onEvent: a name and its fields.
 */
public class GismEventBuilder {

    public static RegisterEventBuilder onRegisterEvent() {
        return new RegisterEventBuilder();
    }

    public static PayEventBuilder onPayEvent() {
        return new PayEventBuilder();
    }

    public static RoleEventBuilder onRoleEVent() {
        return new RoleEventBuilder();
    }

    public static UpgradeEventBuilder onUpgradeEvent() {
        return new UpgradeEventBuilder();
    }

    public static class GismEvent {
        final String text;

        GismEvent(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public static class RegisterEventBuilder {
        private boolean success;
        private String type = "";

        public RegisterEventBuilder isRegisterSuccess(boolean success) {
            this.success = success;
            return this;
        }

        public RegisterEventBuilder registerType(String type) {
            this.type = type;
            return this;
        }

        public GismEvent build() {
            return new GismEvent("register " + type + " " + success);
        }
    }

    public static class PayEventBuilder {
        private int contentNum;
        private boolean success;
        private float amount;

        public PayEventBuilder contentNum(int contentNum) {
            this.contentNum = contentNum;
            return this;
        }

        public PayEventBuilder isPaySuccess(boolean success) {
            this.success = success;
            return this;
        }

        public PayEventBuilder payAmount(float amount) {
            this.amount = amount;
            return this;
        }

        public GismEvent build() {
            return new GismEvent("pay " + amount + " " + contentNum + " " + success);
        }
    }

    public static class RoleEventBuilder {
        public GismEvent build() {
            return new GismEvent("create_role");
        }
    }

    public static class UpgradeEventBuilder {
        private int level;

        public UpgradeEventBuilder level(int level) {
            this.level = level;
            return this;
        }

        public GismEvent build() {
            return new GismEvent("upgrade " + level);
        }
    }
}
