/*
 * Shows a cancelable dialog whose body is an HTML document read from the app's assets. The static
 * show method packs a title and an asset file name into the fragment arguments, applies a dimmed,
 * cancelable dialog config and shows it. When onInitView runs, those arguments are read back: a
 * non-empty title replaces the layout's title, and loadAssetContent fills the body or falls back
 * to a load-failed string.
 */
package com.limelight.moonlight.ui.dialog;

import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.limelight.R;
import com.limelight.moonlight.base.BaseDialogFragment;
import com.limelight.moonlight.base.DialogConfig;

import java.io.IOException;
import java.io.InputStream;

/**
 * 金币规则说明弹窗 - 基于 BaseDialogFragment
 */
public class RulesDialogFragment extends BaseDialogFragment {

    /**
     * Argument keys shared by show, which writes them, and onInitView, which reads them back.
     */
    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_ASSET = "arg_asset";

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_rules;
    }

    @Override
    protected void onInitView(View contentView, Bundle savedInstanceState) {
        TextView titleView  = contentView.findViewById(R.id.dialog_title);
        TextView contentView2 = contentView.findViewById(R.id.tv_gold_coin_rules_content);
        TextView cancelBtn  = contentView.findViewById(R.id.dialog_gold_coin_rules_cancel);

        Bundle args = getArguments();
        // Missing arguments yield null for both values, so the layout's own title text stays and
        // the body shows the failure string.
        String title = args != null ? args.getString(ARG_TITLE) : null;
        String asset = args != null ? args.getString(ARG_ASSET) : null;

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        loadAssetContent(contentView2, asset);

        cancelBtn.setOnClickListener(v -> dismiss());
    }

    private void loadAssetContent(TextView textView, String assetName) {
        if (textView == null) return;
        String empty = textView.getContext().getString(R.string.user_center_order_load_failed);
        // An empty asset name or a detached fragment, which has no activity to reach the assets,
        // shows the failure text instead.
        if (TextUtils.isEmpty(assetName) || getActivity() == null) {
            textView.setText(empty);
            return;
        }
        try {
            InputStream is = getActivity().getAssets().open(assetName);
            // The asset is read into a buffer sized by available(), then decoded as UTF-8 HTML.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String html = new String(buffer, "UTF-8");
            // API 24 and later take the flags overload of fromHtml; older versions use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
            } else {
                textView.setText(Html.fromHtml(html));
            }
        } catch (IOException e) {
            textView.setText(empty);
        }
    }

    /**
     * 显示规则弹窗
     */
    public static void show(FragmentManager fm, String title, String assetName) {
        RulesDialogFragment f = new RulesDialogFragment();

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_ASSET, assetName);
        f.setArguments(args);

        // Dims the background to 0.7 and lets the dialog be canceled, including by touching
        // outside it.
        f.setDialogConfig(DialogConfig.create()
                .setDimAmount(0.7f)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true));

        f.show(fm, "rules_dialog");
    }

}
