/*
 * Loading indicator that inflates the dialog_loading layout into this frame and starts a rotate
 * animation on its image. It keeps the tip text view so setBodyText can change the message later.
 */
package com.ralmevex.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telderex.micro.R;

public class LiteLoadingView extends FrameLayout {
    public TextView bodyTextView;

    public LiteLoadingView(Context context) {
        super(context);
        initView();
    }

    public LiteLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiteLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public final void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with a null parent, so layout params from the XML root are not applied; addView
        // below supplies WRAP_CONTENT params instead.
        View view = inflater.inflate(R.layout.dialog_loading, null);

        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.dialog_view);
        ImageView spaceshipImage = (ImageView) view.findViewById(R.id.img);
        TextView tipTextView = (TextView) view.findViewById(R.id.tipTextView);

        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate);
        // The animation starts during construction, whether or not the view is ever shown.
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);

        bodyTextView = tipTextView;
        addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * bodyTextView is assigned by every constructor, so this works at any time after construction.
     */
    public void setBodyText(CharSequence bodyText) {
        bodyTextView.setText(bodyText);
    }
}
