/*
 * Shows a full-screen dialog of selectable key buttons, built from the "addkey.json" layout, and
 * hands the chosen keys to a listener on apply. init inflates the view, wires cancel and apply,
 * reads the screen density, then calls addSubSingleKey, which places one SingleKeyButton per
 * config entry, scaled to pixels. Each button's press listener adds or removes an entry in
 * mHashMap keyed by the button's entity id. On apply, a single entry is resolved back to its
 * config entity for onAddSingleKeyApply, while two or more go to onAddCombineKeyApply as the map
 * itself.
 */
package com.controller.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.controller.input.virtualController.entity.VirtualGroupEntity;
import com.controller.input.virtualController.entity.VirtualKeyDataEntity;
import com.controller.input.virtualController.entity.VirtualLayoutEntity;
import com.controller.input.virtualController.entity.VirtualViewEntity;
import com.controller.input.virtualController.view.SingleKeyButton;
import com.controller.input.virtualController.view.VirtualControllerConfigLoader;
import com.controller.manager.ResourceManager;
import com.telderex.micro.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AddHandleKeyDialog extends Dialog {
	private static final String TAG = "AddHandleKeyDialog";
	private View mDialogView;
	private RelativeLayout mRelativeLayout;
	private float screenDensity;
	private Button mButton_cancel,mButton_apply;
	/**
	 * Config loaded by addSubSingleKey; stays null if loading fails, which is checked both when
	 * building buttons and when resolving a single selection on apply.
	 */
	private VirtualGroupEntity vritualConfigLocal;
	/**
	 * Selection state: entity id to a one-entry map of viewType to that key's first cmd value, one
	 * entry per currently pressed button.
	 */
	private HashMap<Integer,Map<Integer,Integer>> mHashMap = new HashMap<>();
	private Context mContext;
	private OnAddKeyApplyListener mOnAddKeyApplyListener;
	
	public interface OnAddKeyApplyListener{
		void onAddSingleKeyApply(VirtualViewEntity entity);
		void onAddCombineKeyApply(HashMap<Integer,Map<Integer,Integer>> hashMap);
	}

	public AddHandleKeyDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public static AddHandleKeyDialog getInstance(Context context) {
		return new AddHandleKeyDialog(context, R.style.LPKeyboardStyle);
	}

	private void init(Context context) {
		mContext = context;
		mDialogView = View.inflate(ResourceManager.getContext(), ResourceManager.getLayoutId("add_handle_key_layout"), null);
		mButton_cancel = mDialogView.findViewById(R.id.btn_cancel_add);
		mButton_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		mButton_apply = mDialogView.findViewById(R.id.btn_apply_add);
		mButton_apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//此处需要根据hashMap数量进行单个或者多个添加
				if ( mHashMap.size()  == 0){
					Toast.makeText(mContext.getApplicationContext(), "请选择要添加的按键", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if ( mHashMap.size()  == 1){
					//添加单个键值
					if (mOnAddKeyApplyListener != null){
						//找到相关的viewEntity
						VirtualViewEntity target = null;
						// Looks up the config key whose id matches the single selected id; if
						// several keys share that id, the last match wins.
						Iterator iterator = mHashMap.keySet().iterator();
						while (iterator.hasNext()){
							int id = (Integer) iterator.next();
							if (vritualConfigLocal != null){
								for (int i = 0 ; i < vritualConfigLocal.keys.size() ; i ++){
									if (id == vritualConfigLocal.keys.get(i).id){
										target = vritualConfigLocal.keys.get(i);
									}
								}
							}
						}
						// With no matching key or no config, the method returns before dismiss, so
						// the dialog stays open.
						if (target == null){
							return;
						}
						
						mOnAddKeyApplyListener.onAddSingleKeyApply(target);
					}
				}else {
					//添加组合按键
					if (mOnAddKeyApplyListener != null){
						// mHashMap itself is passed, so the listener sees later changes to the
						// selection.
						mOnAddKeyApplyListener.onAddCombineKeyApply(mHashMap);
					}
				}
				
				// Reached after either branch, including when no listener is set, so apply then
				// just closes the dialog.
				dismiss();
				
			}
		});
		
		mRelativeLayout = mDialogView.findViewById(R.id.rel_addKey);
		
		// The density converts layout units to pixels; at density 2.0, a left of 100 becomes a 200
		// px margin.
		WindowManager wm1 = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm1.getDefaultDisplay().getMetrics(dm);
		screenDensity = dm.density;

		// Must run after mRelativeLayout and screenDensity are set, since it places buttons into
		// that layout using that density.
		addSubSingleKey();
		setContentView(mDialogView);
	}
	
	/**
	 * Places the button by its top-left margins inside the relative layout; x, y, width and height
	 * are already in pixels.
	 */
	public void addElement(SingleKeyButton button, int x, int y, int width, int height) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		lp.setMargins(x, y, 0, 0);
		mRelativeLayout.addView(button, lp);
	}

	public void addSubSingleKey() {
		VirtualControllerConfigLoader loader = new VirtualControllerConfigLoader();
		
		vritualConfigLocal = loader.getVritualConfigLocal("addkey.json");

		if (vritualConfigLocal == null){
			return;
		}

		for (int i = 0; i < vritualConfigLocal.keys.size(); i++) {
			final VirtualViewEntity viewEntity = vritualConfigLocal.keys.get(i);
			final SingleKeyButton singleKeyButton = new SingleKeyButton(mContext, viewEntity.id,this);
			// Every button gets the same view id, so the selection is tracked by the entity id
			// given to the constructor, not by the view id.
			singleKeyButton.setId(R.id.gamePad_id_add);
			singleKeyButton.setText(viewEntity.keyData.desc);
			singleKeyButton.setIcon(viewEntity.keyData.bgN, viewEntity.keyData.bgH, viewEntity.keyData.src);
			singleKeyButton.setViewType(viewEntity.keyData.viewType);
			singleKeyButton.setOnClickStateListener(new SingleKeyButton.OnClickStateListener() {
				@Override
				public void onClickState(View v, boolean pressed, int id) {
					if (pressed){
						HashMap<Integer,Integer> hashMapTmp = new HashMap<Integer, Integer>();
						// Only the first cmd value is stored, so each entity's cmd list needs at
						// least one element.
						hashMapTmp.put(viewEntity.keyData.viewType,viewEntity.keyData.cmd.get(0));	
						// Pressing an id already in the map replaces its entry, so an id is never
						// counted twice.
						mHashMap.put(id, hashMapTmp);;
					}else {
						mHashMap.remove(id);
					}
				}
			});
			
			// A left of 0 means the key is placed from the right edge: a right of 60 gives left =
			// 460 - 60 = 400, in unscaled units. This overwrites the loaded entity's left value.
			if (viewEntity.keyLayout.left  == 0){
				viewEntity.keyLayout.left = 460 - viewEntity.keyLayout.right;
			}
			
			addElement(singleKeyButton, (int)(viewEntity.keyLayout.left * screenDensity), (int)(viewEntity.keyLayout.top * screenDensity), (int)(viewEntity.keyLayout.width * screenDensity), (int)(viewEntity.keyLayout.height * screenDensity));
				
		}
	}
	
	public int getCheckedKeyNum(){
		return mHashMap == null ? 0 : mHashMap.size();
	}

	// 是否含有类型为100的按键
	public boolean hasButton() {
		if (mHashMap == null)
			return false;

		// Each inner map holds the viewType of one selected key, so this checks whether any
		// selected key has viewType 100.
		Iterator iter = mHashMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Map value = (Map) entry.getValue();

			Iterator childIter = value.entrySet().iterator();
			while (childIter.hasNext()) {
				Map.Entry childEntry = (Map.Entry) childIter.next();
				if (((int) childEntry.getKey()) == 100) {
					return true;
				}
			}
		}

		return false;
	}

	// 是否含有操纵杆按键左 or 右
	public boolean hasLeftOrRightStick() {
		if (mHashMap == null)
			return false;

		// Same scan as hasButton, but matching viewType 101 or 102.
		Iterator iter = mHashMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Map value = (Map) entry.getValue();

			Iterator childIter = value.entrySet().iterator();
			while (childIter.hasNext()) {
				Map.Entry childEntry = (Map.Entry) childIter.next();
				if (((int) childEntry.getKey()) == 101 || ((int) childEntry.getKey()) == 102) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// -1 is MATCH_PARENT, so the window fills the screen in both directions.
		params.height = -1;
		params.width = -1;
		getWindow().setAttributes(params);
	}
	
	/**
	 * Returns this for chaining, as in
	 * getInstance(context).setOnAddKeyApplyListener(listener).show().
	 */
	public AddHandleKeyDialog setOnAddKeyApplyListener(OnAddKeyApplyListener onAddKeyApplyListener){
		this.mOnAddKeyApplyListener = onAddKeyApplyListener;
		return this;
	}
}
