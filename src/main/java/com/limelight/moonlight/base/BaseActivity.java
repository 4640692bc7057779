package com.limelight.moonlight.base;

import android.app.Activity;
import android.os.Bundle;

import com.limelight.R;
import com.limelight.moonlight.utils.OkHttpUtils;

/**
 * Base of the app's screens. Each screen calls its own initViews, setupListener and loadData;
 * this class only loads the account and the service address at start and shows the chosen
 * background.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserManager.init(this);
        OkHttpUtils.setBaseUrl(getString(R.string.api_base_url));
    }

    @Override
    protected void onResume() {
        super.onResume();
        BackgroundManager.applyBackground(this);
    }

    public void initViews() {
    }

    public void setupListener() {
    }

    public void loadData() {
    }
}
