/*
 * Bottom popup that offers to take a photo or to pick one, tied to DWebView. Each choice sets its
 * flag, dismisses the window and then calls the listener. The dismiss listener uses the flags to
 * tell a choice from a cancel. Cancel, the back key, an outside tap or a tap above the menu all
 * end with no flag set, so the page is told there is no value through DWebView.onReceiveNullValue.
 */
package com.lanrato.h5gamessdk.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.gamesdk.baselibs.utils.ResourceMan;

import wendu.dsbridge.DWebView;

public class ImageSelectPopDialog extends PopupWindow implements View.OnClickListener {

    private Button btn_take_photo, btn_pick_photo, btn_cancel;
    private View mMenuView;
    private OnItemClickListener lisnerer;

    /**
     * Set just before dismiss when a choice is made and cleared by the dismiss listener, so
     * neither carries over to the next showing.
     */
    private boolean isSelectPic = false;
    private boolean isTakePic = false;

    public interface OnItemClickListener {
        void selectPic();
        void takePic();
    }


    public ImageSelectPopDialog(final Activity context, OnItemClickListener itemsOnClick){
        super(context);

        this.lisnerer = itemsOnClick;
        mMenuView = LayoutInflater.from(context).inflate(ResourceMan.getLayoutId(context, SDKAppManager.getInstance().getResName("SDK_LAYOUT_IMAGE_SELECT")), null);
        btn_take_photo = (Button) mMenuView.findViewById(ResourceMan.getResourceId(context, "btn_take_photo"));
        btn_pick_photo = (Button) mMenuView.findViewById(ResourceMan.getResourceId(context, "btn_pick_photo"));
        btn_cancel = (Button) mMenuView.findViewById(ResourceMan.getResourceId(context, "btn_cancel"));
        // 取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                //销毁弹出框
                dismiss();
            }
        });
        //设置按钮监听
        btn_pick_photo.setOnClickListener(this);
        btn_take_photo.setOnClickListener(this);
        /* 设置弹出窗口特征 */
        // 设置视图
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽和高
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);

        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);

        ColorDrawable color = new ColorDrawable(0xb0000000);
        // 实例化一个ColorDrawable颜色为半透明
        this.setBackgroundDrawable(color);

        // The content view spans the window, so touches above the layout_pop block land here. For
        // example, with the layout_pop top at 600 px, lifting a finger at y 300 closes the window.
        // Every touch is consumed.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @SuppressWarnings("deprecation")
            public boolean onTouch(View v, MotionEvent event) {
                //获取pop的布局的top距离
                int height = mMenuView.findViewById(ResourceMan.getResourceId(context,"layout_pop")).getTop();

                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (y < height) {
                        //销毁弹出框
                        dismiss();
                    }
                }
                return true;
            }
        });
        //添加消失监听
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // No choice was made, so the page receives an empty result; otherwise the flags
                // are reset for the next showing.
                if(!isSelectPic && !isTakePic){
                    //说明是被关闭了,给网页发空
                    DWebView.onReceiveNullValue();
                }else{
                    isSelectPic = false;
                    isTakePic = false;
                }

            }
        });
    }

    public void show(View view) {
        // 在底部显示
        int[] location = new int[2];
        // 获取控件在屏幕中的位置
        view.getLocationOnScreen(location);
        // The view only supplies the window to attach to; the menu is placed at the bottom with no
        // offset.
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        if(v == btn_pick_photo){
            // The flag must be set before dismiss, because the dismiss listener would otherwise
            // report an empty value to the page.
            isSelectPic = true;
            dismiss();
            if(lisnerer != null){
                lisnerer.selectPic();
            }
        }else if(v == btn_take_photo){
            isTakePic = true;
            dismiss();
            if(lisnerer != null){
                lisnerer.takePic();
            }

        }

    }
}
