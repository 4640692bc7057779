/*
 * Shows a one-field text input dialog and reports the trimmed text back through a callback. The
 * static show methods build the fragment, store the hint and the optional prefill in its
 * arguments, and attach the listener. onInitView reads the arguments when the view is built and
 * wires the OK button to submit and then dismiss.
 */
package com.limelight.moonlight.ui.dialog;

import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.limelight.R;
import com.limelight.moonlight.base.BaseDialogFragment;
import com.limelight.moonlight.base.DialogConfig;

/**
 * 通用输入弹窗
 * <p>
 * 用法：
 * InputDialogFragment.show(getSupportFragmentManager(), "请输入你的姓名", content -> { ... });
 * InputDialogFragment.show(getSupportFragmentManager(), "修改户名", "默认值", content -> { ... });
 */
public class InputDialogFragment extends BaseDialogFragment {

    private static final String ARG_HINT = "arg_hint";
    private static final String ARG_PREFILL = "arg_prefill";

    public interface OnInputDialogContentSubmitListener {
        void onSubmit(String content);
    }

    /**
     * The listener is held only in this field, not in the arguments. When it is null, OK just
     * closes the dialog.
     */
    private OnInputDialogContentSubmitListener listener;

    public static void show(FragmentManager fm, String hint,
                            OnInputDialogContentSubmitListener listener) {
        show(fm, hint, null, listener);
    }

    public static void show(FragmentManager fm, String hint, String prefill,
                            OnInputDialogContentSubmitListener listener) {
        InputDialogFragment dialog = new InputDialogFragment();
        dialog.listener = listener;
        dialog.setDialogConfig(DialogConfig.create()
                .setDimAmount(0.65f)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true));
        Bundle args = new Bundle();
        // An empty hint or prefill is not stored, so onInitView falls back to the default hint
        // string and leaves the field empty.
        if (!TextUtils.isEmpty(hint)) {
            args.putString(ARG_HINT, hint);
        }
        if (!TextUtils.isEmpty(prefill)) {
            args.putString(ARG_PREFILL, prefill);
        }
        dialog.setArguments(args);
        dialog.show(fm, "add_input_dialog");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_input;
    }

    @Override
    protected void onInitView(View contentView, Bundle savedInstanceState) {
        EditText etContent = contentView.findViewById(R.id.et_content);
        TextView btnOk = contentView.findViewById(R.id.btn_ok);
        Bundle args = getArguments();
        String hint = args != null ? args.getString(ARG_HINT) : null;
        String prefill = args != null ? args.getString(ARG_PREFILL) : null;
        etContent.setHint(TextUtils.isEmpty(hint)
                ? getString(R.string.input_dialog_default_hint) : hint);
        if (!TextUtils.isEmpty(prefill)) {
            etContent.setText(prefill);
            // Puts the cursor after the prefilled text, for example after the fifth character of a
            // five-character value.
            etContent.setSelection(prefill.length());
        }
        btnOk.setOnClickListener(v -> {
            // Surrounding whitespace is removed, so "  abc " is submitted as "abc". A blank field
            // still submits an empty string.
            String result = etContent.getText().toString().trim();
            if (listener != null) {
                listener.onSubmit(result);
            }
            dismiss();
        });
    }
}
