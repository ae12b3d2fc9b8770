/*
 * Dialog for editing one key: a name field, a five-step size selector, and apply, delete and
 * cancel buttons that report to an OnActionListener. The caller sets the starting size step with
 * setOriginStatus and opens the dialog with shown(label). The small and big icons move changeIndex
 * and highlight one of five dots. Apply clamps changeIndex into range and reports the size
 * relative to the starting step.
 */
package com.controller.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.controller.manager.ResourceManager;
import com.telderex.micro.R;

public class CustomDialog extends Dialog {
	public Button mButton_cancel;
	public Button mButton_apply;
	public Button mButton_delete;
	public EditText et_key;
	private View mDialogView;
	public OnActionListener mOnActionListener;

	public interface OnActionListener {
		void onApply(String keyName, int alpha, float scale, int index);

		void onDelete();

		void onCancel();
	}

	private ImageView mImageView_small, mImageView_big;
	private View mView_1,mView_2,mView_3,mView_4,mView_5;

	private SeekBar mSeekBar;
	
	/**
	 * Size steps 0 to 4, which match the dots mView_1 to mView_5.
	 */
	public float[] scale = {0.6f,1.0f,1.4f,1.8f,2.2f};// 大小比例

	/**
	 * Passed as the alpha argument of onApply and never changed in this class.
	 */
	private int mprogress = 50;
	/**
	 * index is the starting step from setOriginStatus and changeIndex is the current choice; both
	 * are 0 if setOriginStatus is never called.
	 */
	private int index,changeIndex;
	
	public CustomDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public static CustomDialog getInstance(Context context) {
		return new CustomDialog(context, R.style.LPKeyboardStyle);
	}

	private void init(Context context) {
		mDialogView = View.inflate(ResourceManager.getContext(), ResourceManager.getLayoutId("delete_edit_key_layout"), null);
		et_key = mDialogView.findViewById(R.id.et_desc);
		mButton_apply = mDialogView.findViewById(R.id.btn_apply);
		mButton_cancel = mDialogView.findViewById(R.id.btn_cancel);
		mButton_delete = mDialogView.findViewById(R.id.btn_delete);
		mButton_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener, none of the three buttons does anything, and the dialog
				// stays open.
				if (mOnActionListener != null) {
					mOnActionListener.onDelete();
					CustomDialog.this.dismiss();
				}
			}
		});

		mButton_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnActionListener != null) {
					mOnActionListener.onCancel();
					CustomDialog.this.dismiss();
				}
			}
		});

		mButton_apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnActionListener != null) {
					
					// changeIndex can run past either end, because the small and big clicks keep
					// counting, so it is clamped to 0..4 here.
					if (changeIndex > (scale.length-1)){
						changeIndex = scale.length-1;
					}
					
					if (changeIndex < 0){
						changeIndex = 0;
					}
					
					float osScale = scale[changeIndex];
					float originOsScale = scale[index];
					// The ratio of the new step to the old: starting at 1 (1.0) and choosing 3
					// (1.8) gives 1.8; going from 2 (1.4) to 0 (0.6) gives about 0.43.
					float tmp = (osScale / originOsScale);
					
					mOnActionListener.onApply(et_key.getText().toString(), mprogress, tmp,changeIndex);
					CustomDialog.this.dismiss();
				}
			}
		});

		mImageView_small = mDialogView.findViewById(R.id.img_small);
		mImageView_small.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Repeated clicks at step 0 drive changeIndex negative without updating the dots;
				// from -2, one big click only reaches -1, and the dots still do not change.
				changeIndex -- ;
				if (changeIndex >= 0){
					showSelectBackgroud(changeIndex);
				}
			}
		});
		
		mImageView_big = mDialogView.findViewById(R.id.img_big);
		mImageView_big.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeIndex++;
				if (changeIndex <= (scale.length-1)){
					showSelectBackgroud(changeIndex);
				}
			}
		});
		
		
		mView_1 = mDialogView.findViewById(R.id.view_first);
		mView_2 = mDialogView.findViewById(R.id.view_second);
		mView_3 = mDialogView.findViewById(R.id.view_three);
		mView_4 = mDialogView.findViewById(R.id.view_four);
		mView_5 = mDialogView.findViewById(R.id.view_five);

		setContentView(mDialogView);
	}
	
	/**
	 * Highlights only the dot matching index; an index outside 0..4 leaves all five plain.
	 */
	private void showSelectBackgroud(int index){
		Resources resources = ResourceManager.getContext().getResources();
		Drawable drawable1 = resources.getDrawable(R.drawable.lp_circle_select);
		Drawable drawable2 = resources.getDrawable(R.drawable.lp_circle); 
		
		mView_1.setBackground(index == 0 ? drawable1 : drawable2);
		mView_2.setBackground(index == 1 ? drawable1 : drawable2);
		mView_3.setBackground(index == 2 ? drawable1 : drawable2);
		mView_4.setBackground(index == 3 ? drawable1 : drawable2);
		mView_5.setBackground(index == 4 ? drawable1 : drawable2);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// -1 is MATCH_PARENT, so the dialog window fills the screen.
		params.height = -1;
		params.width = -1;
		getWindow().setAttributes(params);
	}

	public CustomDialog setOnActionListener(OnActionListener onActionListener) {
		this.mOnActionListener = onActionListener;
		return this;
	}
	
	/**
	 * Sets both the ratio base and the current choice, so call it before the user can press apply.
	 */
	public CustomDialog setOriginStatus(int index){
		this.index = index;
		this.changeIndex = index;
		showSelectBackgroud(index);
		return this;
	}

	public void shown(String label) {
		// The dialog is shown first, then the label is set with the cursor at its end; a null
		// label skips the cursor step.
		super.show();
		et_key.setText(label);
		if (label != null) {
			et_key.setSelection(label.length());
		}
	}
}
