/*
 * Shows a notice dialog whose text starts as a loading placeholder and is replaced when
 * NoticeService returns the latest notice. show stores the placeholder in the arguments, starts
 * the fetch and only then shows the dialog, so the result may arrive before or after the view
 * exists. updateContent covers both cases: it writes to the arguments and, once the fragment is
 * added, updates the TextView on the UI thread. The text is rendered as HTML in legacy mode.
 */
package com.limelight.moonlight.ui.dialog;

import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.limelight.LimeLog;
import com.limelight.R;
import com.limelight.moonlight.base.BaseDialogFragment;
import com.limelight.moonlight.base.DialogConfig;
import com.limelight.moonlight.service.NoticeService;

/**
 * 全局公告弹窗
 * <p>
 * 弹出时立即显示"加载中..."，异步拉取接口后主线程更新文本。
 */
public class NoticeDialogFragment extends BaseDialogFragment {

    private static final String ARG_CONTENT = "arg_content";

    /**
     * Only onSuccess is handled. An empty result becomes the "no notice" text 暂无公告.
     */
    private void fetchAndShow() {
        LimeLog.info("NoticeDialogFragment 获取公告");
        NoticeService service = new NoticeService();
        service.getLatestNotice(new NoticeService.GetLatestNoticeCallback() {
            @Override
            public void onSuccess(String content) {
                updateContent(TextUtils.isEmpty(content) ? "暂无公告" : content);
            }
        });
    }

    /**
     * 显示公告弹窗，弹出时显示"加载中..."，接口回调后更新内容
     * */
    public static void show(FragmentManager fm) {
        NoticeDialogFragment dialog = new NoticeDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CONTENT, "加载中...");
        dialog.setArguments(args);
        dialog.setDialogConfig(DialogConfig.create()
                .setDimAmount(0.65f)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true));
        // The fetch starts before show. If the callback arrives first, onInitView already reads
        // the final content from the arguments.
        dialog.fetchAndShow();
        dialog.show(fm, "notice_dialog");
    }

    private void updateContent(String content) {
        if (TextUtils.isEmpty(content)) {
            content = "暂无公告";
        }
        // The content is stored in the arguments first. If the view is not built yet, onInitView
        // reads it from there. The Bundle is changed in place: an active fragment whose state is
        // saved refuses setArguments.
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        args.putString(ARG_CONTENT, content);
        // Before the fragment is attached, the stored argument is enough, because onInitView will
        // display it.
        if (!isAdded()) {
            return;
        }
        final String finalContent = content;
        if (getActivity() != null) {
            // The change is posted to the UI thread because the callback's thread is not assumed.
            // If the view is gone by then, the update is dropped.
            getActivity().runOnUiThread(() -> {
                View root = getView();
                if (root == null) {
                    return;
                }
                TextView tvContent = root.findViewById(R.id.tv_notice_content);
                if (tvContent != null) {
                    tvContent.setText(HtmlCompat.fromHtml(finalContent, HtmlCompat.FROM_HTML_MODE_LEGACY));
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_notice;
    }

    @Override
    protected void onInitView(View contentView, Bundle savedInstanceState) {
        TextView tvContent = contentView.findViewById(R.id.tv_notice_content);
        Bundle args = getArguments();
        // Reads whatever show or updateContent last stored: the placeholder or the fetched notice.
        String content = args != null ? args.getString(ARG_CONTENT, "") : "";
        if (TextUtils.isEmpty(content)) {
            content = "暂无公告";
        }
            tvContent.setText(HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_LEGACY));

    }
}
