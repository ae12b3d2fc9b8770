/*
 * A toolbar view that inflates its four buttons (recover, apply, cancel, add) into itself and
 * forwards each click to an onActionClickListener; clicks made before a listener is set are
 * ignored.
 */
package com.controller.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.controller.manager.ResourceManager;
import com.telderex.micro.R;

public class EditHandleLayout extends LinearLayout {
	private onActionClickListener mOnActionClickListener;
	private Button mImageView_recover;// 重置、应用、取消、添加
	private Button mImageView_aply;
	private Button mImageView_cancel;
	private Button mImgaeView_add;
	private Context mContext;

	public EditHandleLayout(Context context) {
		// Delegates to the two-argument constructor, so initView runs once on either path.
		this(context, null);
	}

	public EditHandleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView() {
		// Inflating with this as root attaches the buttons as children of this layout, and the
		// returned view is this layout.
		View view = LayoutInflater.from(ResourceManager.getContext()).inflate(ResourceManager.getLayout("lp_edithandle"), this);
		mImageView_recover = view.findViewById(R.id.img_recover);
		mImageView_recover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnActionClickListener != null) {
					mOnActionClickListener.onRecover();
				}
			}
		});

		mImageView_aply = view.findViewById(R.id.img_aply);
		mImageView_aply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnActionClickListener != null) {
					mOnActionClickListener.onApply();
				}
			}
		});

		mImageView_cancel = view.findViewById(R.id.img_cancel);
		mImageView_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnActionClickListener != null) {
					mOnActionClickListener.onCancel();
				}
			}
		});

		mImgaeView_add = view.findViewById(R.id.img_add);
		mImgaeView_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnActionClickListener != null) {
					// onAdd receives the add button itself.
					mOnActionClickListener.onAdd(mImgaeView_add);
				}
			}
		});
	}

	/**
	 * Replaces any earlier listener; passing null makes every button ignore clicks.
	 */
	public void setOnActionClickListener(onActionClickListener onActionClickListener) {
		this.mOnActionClickListener = onActionClickListener;
	}

	public interface onActionClickListener {
		void onRecover();

		void onApply();

		void onCancel();

		void onAdd(Button button);

	}
}
