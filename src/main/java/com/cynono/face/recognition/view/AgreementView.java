/*
 * Turns the text of a TextView into two tappable agreement links. At construction it finds the
 * last occurrence of each bracketed agreement name, colours it and attaches a click span. A tap on
 * either link passes a flag to the callback held by the FaceRecognitionManager singleton. Each
 * link has its own pair of timestamps, so repeated taps are ignored per link, independently of the
 * other link.
 */
package com.cynono.face.recognition.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.gamesdk.baselibs.utils.ResourceMan;
import com.cynono.face.recognition.manager.FaceRecognitionManager;

/**
 * 自定义协议文本View
 */
public class AgreementView extends TextView {

    private static final String AGREEMENT_NAME_PRIVACY_POLICY = "《隐私政策》";
    private static final String AGREEMENT_NAME_USER_PROTOCOL = "《用户协议》";

    private static final int AGREEMENT_URL_FLAG_PRIVACY_POLICY = 1;
    private static final int AGREEMENT_URL_FLAG_USER_PROTOCOL = 2;

    /**
     * Minimum gap in milliseconds between two taps on the same link for the second tap to count.
     */
    private static final long CLICK_INTERVAL = 600;

    private long protocolFirstClickTime = 0;
    private long privacyFirstClickTime = 0;
    private long protocolSecondClickTime;
    private long privacySecondClickTime;
    private Context context;

    public AgreementView(Context context) {
        this(context, null);
    }

    public AgreementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * 初始化文本协议的点击跳转事件
     */
    private void initView() {
        // Spans are only built from the text present when the constructor runs, such as text set
        // from XML attributes. Text set later through setText gets no links.
        if (TextUtils.isEmpty(getText().toString())) {
            return;
        }
        // 获取文本，编辑spannableString,方便后面调用设置点击跳转
        String content = getText().toString();
        SpannableString spannableString = new SpannableString(content);

        ClickableSpan userClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                try {
                    protocolSecondClickTime = System.currentTimeMillis();
                    // A tap counts only if more than 600 ms have passed since the previous tap.
                    // The very first tap always passes, because the stored time starts at 0. With
                    // taps at 0, 400 and 900 ms, only the first fires: 400 is within 600 of 0, and
                    // 900 is only 500 after 400.
                    if ((protocolSecondClickTime - protocolFirstClickTime) > CLICK_INTERVAL) {
                        if (FaceRecognitionManager.getInstance().getFaceRecognitionCallback() != null) {
                            FaceRecognitionManager.getInstance().getFaceRecognitionCallback().agreementClick(AGREEMENT_URL_FLAG_USER_PROTOCOL);
                        }
                    }
                    // Updated on every tap, including ignored ones, so a steady stream of fast
                    // taps keeps being suppressed.
                    protocolFirstClickTime = protocolSecondClickTime;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Colours the link from the named colour resource and drops the default underline.
                ds.setColor(context.getResources().getColor(ResourceMan.getColorId(context, "sq_h5_sdk_face_recognition_color_cyan")));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                try {
                    privacySecondClickTime = System.currentTimeMillis();
                    // Same debounce as the user-agreement link, using the privacy link's own
                    // timestamps.
                    if ((privacySecondClickTime - privacyFirstClickTime) > CLICK_INTERVAL) {
                        if (FaceRecognitionManager.getInstance().getFaceRecognitionCallback() != null) {
                            FaceRecognitionManager.getInstance().getFaceRecognitionCallback().agreementClick(AGREEMENT_URL_FLAG_PRIVACY_POLICY);
                        }
                    }
                    privacyFirstClickTime = privacySecondClickTime;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(ResourceMan.getColorId(context, "sq_h5_sdk_face_recognition_color_cyan")));
                ds.setUnderlineText(false);
            }
        };
        // 设置高亮色为透明，否则点击后会有背景色
        setHighlightColor(Color.TRANSPARENT);
        // 查找协议名称最后出现的位置，设置点击事件
        int userIndex = content.lastIndexOf(AGREEMENT_NAME_USER_PROTOCOL);
        if (userIndex >= 0) {
            spannableString.setSpan(userClickableSpan, userIndex, userIndex + AGREEMENT_NAME_USER_PROTOCOL.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        int privacyIndex = content.lastIndexOf(AGREEMENT_NAME_PRIVACY_POLICY);
        if (privacyIndex >= 0) {
            spannableString.setSpan(privacyClickableSpan, privacyIndex, privacyIndex + AGREEMENT_NAME_PRIVACY_POLICY.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        // 设置TextView文本
        setText(spannableString);
        // 设置TextView可点击
        setLinksClickable(true);
        // ClickableSpan receives taps only when a LinkMovementMethod is installed on the TextView.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

}
