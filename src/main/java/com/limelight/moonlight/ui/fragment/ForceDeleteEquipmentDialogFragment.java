/*
 * Confirmation dialog for force-deleting a device whose name is passed as an argument. newInstance
 * stores the name and sets a config that is cancelable but not canceled by an outside touch.
 * onInitView fills the title and a formatted message, and onBindListeners wires the cancel and
 * confirm buttons. The listener comes from the host when it implements ForceDeleteListener;
 * confirm calls it with the stored name, then dismisses.
 */
package com.limelight.moonlight.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.limelight.R;
import com.limelight.moonlight.base.BaseDialogFragment;
import com.limelight.moonlight.base.DialogConfig;

/**
 * 强制删除设备弹窗 - 基于 BaseDialogFragment
 */
public class ForceDeleteEquipmentDialogFragment extends BaseDialogFragment {

    /** 确认删除回调 */
    public interface ForceDeleteListener {
        /**
         * The name can be null when the dialog was created without one.
         */
        void onForceDeleteConfirmed(String computerName);
    }

    private static final String ARG_COMPUTER_NAME = "arg_computer_name";

    /**
     * Stays null when the host does not implement the interface; confirm then only dismisses.
     */
    private ForceDeleteListener listener;

    /**
     * 创建新实例
     * @param computerName 设备名（可空）
     */
    public static ForceDeleteEquipmentDialogFragment newInstance(String computerName) {
        ForceDeleteEquipmentDialogFragment f = new ForceDeleteEquipmentDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_COMPUTER_NAME, computerName);
        f.setArguments(args);
        f.setDialogConfig(DialogConfig.create()
                .setCancelable(true)
                .setCanceledOnTouchOutside(false));
        return f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_force_delete_equipment;
    }

    @Override
    protected void onInitView(View contentView, Bundle savedInstanceState) {
        // 根据参数设置标题和描述
        Bundle args = getArguments();
        // A missing key or a null value becomes an empty string, so the message format never
        // receives null.
        String computerName = args != null ? args.getString(ARG_COMPUTER_NAME, "") : "";

        TextView title = contentView.findViewById(R.id.tv_force_delete_title);
        TextView message = contentView.findViewById(R.id.tv_force_delete_message);
        if (title != null) title.setText(R.string.force_delete_title);
        // The device name is inserted into the force_delete_message format string.
        if (message != null) message.setText(getString(R.string.force_delete_message, computerName));
    }

    @Override
    protected void onBindListeners(View contentView) {
        TextView cancelBtn  = contentView.findViewById(R.id.tv_force_delete_cancel);
        TextView confirmBtn = contentView.findViewById(R.id.tv_force_delete_confirm);

        if (cancelBtn != null) {
            // dismissAllowingStateLoss avoids the exception plain dismiss throws after the host's
            // state has been saved.
            cancelBtn.setOnClickListener(v -> dismissAllowingStateLoss());
        }
        if (confirmBtn != null) {
            confirmBtn.setOnClickListener(v -> {
                if (listener != null) {
                    Bundle args = getArguments();
                    if (args != null) {
                        // Unlike onInitView, the default here is null, so the listener gets null
                        // rather than an empty string when no name was stored.
                        String name = args.getString(ARG_COMPUTER_NAME, null);
                        listener.onForceDeleteConfirmed(name);
                    }
                }
                // Dismisses whether or not a listener was notified.
                dismissAllowingStateLoss();
            });
        }
    }

    /**
     * Both onAttach overloads set the listener, so it is found whichever one the platform calls;
     * where both run, the same host is assigned twice.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ForceDeleteListener) {
            this.listener = (ForceDeleteListener) activity;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ForceDeleteListener) {
            this.listener = (ForceDeleteListener) context;
        }
    }
}
