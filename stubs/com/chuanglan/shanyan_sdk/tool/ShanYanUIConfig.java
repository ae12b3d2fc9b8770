// Stand-in for the one-key login SDK (com.chuanglan.shanyan_sdk), not served.
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Look of the auth page. The stand-in page uses the login button text, the default agreement
 * state and the custom views; the other settings only style the real page.
 */
public class ShanYanUIConfig {

    public final String logBtnText;
    public final boolean privacyState;
    public final List<CustomView> customViews;

    private ShanYanUIConfig(Builder builder) {
        logBtnText = builder.logBtnText;
        privacyState = builder.privacyState;
        customViews = new ArrayList<>(builder.customViews);
    }

    public static class CustomView {
        public final View view;
        public final boolean finishAuthPage;
        public final ShanYanCustomInterface listener;

        CustomView(View view, boolean finishAuthPage, ShanYanCustomInterface listener) {
            this.view = view;
            this.finishAuthPage = finishAuthPage;
            this.listener = listener;
        }
    }

    public static class Builder {
        private String logBtnText = "";
        private boolean privacyState;
        private final List<CustomView> customViews = new ArrayList<>();

        public Builder setLogBtnText(String text) {
            logBtnText = text;
            return this;
        }

        public Builder setPrivacyState(boolean checked) {
            privacyState = checked;
            return this;
        }

        /**
         * @param finishAuthPage whether a click on the view closes the auth page
         * @param useViewRect    whether the view's own layout params place it
         */
        public Builder addCustomView(View view, boolean finishAuthPage, boolean useViewRect, ShanYanCustomInterface listener) {
            // The useViewRect argument is not stored, so each CustomView keeps only the view, the
            // finish flag and the listener, and nothing here places the view by its own layout
            // params.
            customViews.add(new CustomView(view, finishAuthPage, listener));
            return this;
        }

        public Builder setBackPressedAvailable(boolean p0) {
            return this;
        }

        public Builder setAuthBGImgPath(Drawable p0) {
            return this;
        }

        public Builder setDialogTheme(boolean p0, int p1, int p2, int p3, int p4, boolean p5) {
            return this;
        }

        public Builder setLogoImgPath(Drawable p0) {
            return this;
        }

        public Builder setLogoWidth(int p0) {
            return this;
        }

        public Builder setLogoHeight(int p0) {
            return this;
        }

        public Builder setLogoOffsetY(int p0) {
            return this;
        }

        public Builder setLogoHidden(boolean p0) {
            return this;
        }

        public Builder setAuthNavHidden(boolean p0) {
            return this;
        }

        public Builder setNumberColor(int p0) {
            return this;
        }

        public Builder setNumFieldOffsetY(int p0) {
            return this;
        }

        public Builder setNumberSize(int p0) {
            return this;
        }

        public Builder setNumberBold(boolean p0) {
            return this;
        }

        public Builder setSloganTextBold(boolean p0) {
            return this;
        }

        public Builder setSloganTextColor(int p0) {
            return this;
        }

        public Builder setSloganTextSize(int p0) {
            return this;
        }

        public Builder setSloganOffsetY(int p0) {
            return this;
        }

        public Builder setSloganHidden(boolean p0) {
            return this;
        }

        public Builder setLogBtnTextColor(int p0) {
            return this;
        }

        public Builder setLogBtnImgPath(Drawable p0) {
            return this;
        }

        public Builder setLogBtnOffsetY(int p0) {
            return this;
        }

        public Builder setLogBtnTextSize(int p0) {
            return this;
        }

        public Builder setLogBtnWidth(int p0) {
            return this;
        }

        public Builder setLogBtnHeight(int p0) {
            return this;
        }

        public Builder setAppPrivacyOne(String p0, String p1) {
            return this;
        }

        public Builder setAppPrivacyTwo(String p0, String p1) {
            return this;
        }

        public Builder setAppPrivacyColor(int p0, int p1) {
            return this;
        }

        public Builder setPrivacyOffsetY(int p0) {
            return this;
        }

        public Builder setUncheckedImgPath(Drawable p0) {
            return this;
        }

        public Builder setCheckedImgPath(Drawable p0) {
            return this;
        }

        public Builder setPrivacySmhHidden(boolean p0) {
            return this;
        }

        public Builder setPrivacyTextSize(int p0) {
            return this;
        }

        public Builder setPrivacyOffsetGravityLeft(boolean p0) {
            return this;
        }

        public Builder setPrivacyOffsetX(int p0) {
            return this;
        }

        public Builder setPrivacyGravityHorizontalCenter(boolean p0) {
            return this;
        }

        public Builder setOperatorPrivacyAtLast(boolean p0) {
            return this;
        }

        public Builder setPrivacyNameUnderline(boolean p0) {
            return this;
        }

        public Builder setPrivacyText(String p0, String p1, String p2, String p3, String p4) {
            return this;
        }

        public Builder setCheckBoxHidden(boolean p0) {
            return this;
        }

        public Builder setCheckBoxWH(int p0, int p1) {
            return this;
        }

        public Builder setCheckBoxMargin(int p0, int p1, int p2, int p3) {
            return this;
        }

        public Builder setcheckBoxOffsetXY(int p0, int p1) {
            return this;
        }

        public Builder setPrivacyCustomToastText(String p0) {
            return this;
        }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig(this);
        }
    }
}
