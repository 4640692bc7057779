/*
 * Shows a key library page with three tabs: tabs 0 and 1 load their lists from KeyboardService by
 * keyword and tab index, and tab 2 reads the locally saved list from the config database. The
 * constructor inflates the page, binds its views, loads tab 0 and wires the listeners. Each tab
 * click sets currentPage, recolours the labels, then reloads the list. Adapter callbacks open a
 * config string in the watch page, upload a local config when a user is logged in, or import a
 * fetched config and store its id. Service callbacks post back with runOnUiThread by casting
 * context to Activity, so context must be an Activity.
 */
package com.limelight.binding.input.advance_setting.keyborad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.limelight.LimeLog;
import com.limelight.R;
import com.limelight.binding.input.advance_setting.ControllerManager;
import com.limelight.binding.input.advance_setting.superpage.SuperPageLayout;
import com.limelight.moonlight.base.UserManager;
import com.limelight.moonlight.model.adapter.KeyboardItem;
import com.limelight.moonlight.service.KeyboardService;
import com.limelight.moonlight.ui.adapter.KeyboardIAdapter;

import java.util.List;

public class PageKeyboardController implements KeyboardIAdapter.OnClickListener {

    private KeyboardService keyboardService;
    private Context context;
    private SuperPageLayout pageKeyboard;

    private GridView key_library_list;
    private TextView key_library_goback;
    private TextView key_library_suggest;
    private TextView key_library_share;
    private TextView key_library_my;
    private EditText et_search;
    // 点击事件，当前点击的状态
    private int currentPage = 0;
    private int currentSelect = 0;

    // 子控制器
    private ControllerManager controllerManager;

    // 适配器
    private KeyboardIAdapter keyboardIAdapter;

    private SuperPageLayout prePage;

    /**
     * Expects the ControllerManager to already provide the database helper used by loadData when
     * tab 2 is selected, and the page controllers used later by the click handlers.
     */
    public PageKeyboardController(ControllerManager controllerManager, Context context) {
        this.keyboardService = new KeyboardService();
        this.prePage = (SuperPageLayout) LayoutInflater.from(context).inflate(R.layout.page_window, null);
        this.controllerManager = controllerManager;
        this.context = context;

        pageKeyboard = (SuperPageLayout) LayoutInflater.from(context).inflate(R.layout.page_key_library, null);
        key_library_list = pageKeyboard.findViewById(R.id.key_library_list);
        key_library_goback = pageKeyboard.findViewById(R.id.key_library_goback);
        key_library_suggest = pageKeyboard.findViewById(R.id.key_library_suggest);
        key_library_share = pageKeyboard.findViewById(R.id.key_library_share);
        key_library_my = pageKeyboard.findViewById(R.id.key_library_my);
        et_search = pageKeyboard.findViewById(R.id.et_search);

        // currentPage starts at 0, so the first load is a remote search with an empty keyword, and
        // the grid stays empty until the callback arrives; the tab labels keep their layout
        // colours until a tab is clicked.
        loadData();
        registerClickEvent();
    }

    private void loadData() {
        // 根据当前page确定展示的列表
        if (currentPage == 2) {
            // Tab 2 is filled synchronously on the calling thread from the local database, with no
            // keyword filtering.
            List keyboardList = controllerManager.getSuperConfigDatabaseHelper().getMyKeyboardList();
            keyboardIAdapter = new KeyboardIAdapter(context, keyboardList, this, currentPage);
            key_library_list.setAdapter(keyboardIAdapter);
        } else {
            // Tabs 0 and 1 send an empty keyword, which search passes unchanged to the service
            // together with the tab index.
            String word = "";
            search(word);
        }
    }

    private void registerClickEvent() {
        // 点击事件：返回主界面
        key_library_goback.setOnClickListener(view -> returnPrePage());
        //切换编辑栏标签状态，(推荐0)（分享1）（自己2）
        key_library_suggest.setOnClickListener(view -> {
                    currentPage = 0;
                    // refresh runs before loadData, so the highlighted label changes at once while
                    // a remote list for the new tab may still be in flight.
                    refresh();
                    loadData();
                }
        );
        //切换编辑栏标签状态，(推荐0)（分享1）（自己2）
        key_library_share.setOnClickListener(view -> {
                    currentPage = 1;
                    refresh();
                    loadData();
                }
        );
        //切换编辑栏标签状态，(推荐0)（分享1）（自己2）
        key_library_my.setOnClickListener(view -> {
                    currentPage = 2;
                    refresh();
                    loadData();
                }
        );
        //搜索栏点击
        et_search.setOnEditorActionListener((v, actionId, event) -> {
                String word = et_search.getText().toString();
                LimeLog.info("搜索内容：" + word);
                search(word);
                // Returning false leaves the editor action unconsumed, so the default handling for
                // the action still runs.
                return false;
            }
        );

    }

    /**
     * 根据关键词对keyboard进行查找,并展示出查到的结果
     * @param word 关键词
     */
    private void search(String word) {
        // The tab at request time is captured so the reply can be matched to it: a request made on
        // tab 0 whose reply arrives after the user switched to tab 1 gives 0 != 1 and is ignored.
        final int page = currentPage;
        keyboardService.getKeyboardList(word, page, new KeyboardService.KeyboardItemCallback() {
            @Override
            public void onFailure(String msg) {
                ((Activity) context).runOnUiThread(()->{
                    Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onSuccess(List<KeyboardItem> list) {
                ((Activity) context).runOnUiThread(()->{
                    // A result for a tab that is no longer shown is dropped.
                    if (page != currentPage) {
                        return;
                    }
                    // Because page equals currentPage here, the new adapter is built for the same
                    // tab the request was made for.
                    keyboardIAdapter = new KeyboardIAdapter(context, list, PageKeyboardController.this, currentPage);
                    key_library_list.setAdapter(keyboardIAdapter);
                });
            }
        });
    }

    /**
     * Used by the watch page to reopen this page when it returns.
     */
    public SuperPageLayout getPageKeyboard() {
        return pageKeyboard;
    }

    @Override
    public void onClickListener(KeyboardItem item, int position) {
        // For positions 0 and 1 the config is fetched by id from the service and opened later on
        // the UI thread; any other position exports it from the local database and opens it
        // immediately.
        if (position == 0 || position == 1){
            keyboardService.getKeyboardById(item.getId(), new KeyboardService.KeyboardStringCallback() {
                @Override
                public void onFailure(String msg) {
                    ((Activity) context).runOnUiThread(()->{
                        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void onSuccess(String stringOfConfig) {
                    ((Activity) context).runOnUiThread(()->{
                        controllerManager.getPageWatchKeyboardController().open(stringOfConfig);
                    });
                }
            });
        }else {
            String stringOfConfig = controllerManager.getSuperConfigDatabaseHelper().exportConfig(item.getId());
            controllerManager.getPageWatchKeyboardController().open(stringOfConfig);
        }
    }

    @Override
    public void onClickUploadListener(KeyboardItem item) {
        // The config is exported before the login check, and when no user is logged in the method
        // returns with no message.
        String stringOfConfig = controllerManager.getSuperConfigDatabaseHelper().exportConfig(item.getId());
        if (!UserManager.isLoggedIn()) return;

        // The upload sends the exported string, the item's name and the logged-in user's id.
        keyboardService.uploadKeyboard(stringOfConfig, item.getName(), UserManager.getUserInfo().getUserId(), new KeyboardService.KeyboardUploadCallback() {
            @Override
            public void onFailure(String msg) {
                ((Activity) context).runOnUiThread(()->{
                    Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                });
            }
            @Override
            public void onSuccess(Boolean value) {
                ((Activity) context).runOnUiThread(()->{
                    //上传成功，等待审核
                    Toast.makeText(context,"上传成功，等待审核",Toast.LENGTH_SHORT).show();
                });

            }
        });
    }

    @Override
    public void onClickUsedListener(KeyboardItem item) {
        keyboardService.getKeyboardById(item.getId(), new KeyboardService.KeyboardStringCallback() {
            @Override
            public void onFailure(String msg) {
                ((Activity) context).runOnUiThread(()->{
                    Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onSuccess(String stringOfConfig) {
                ((Activity) context).runOnUiThread(()->{
                    // importConfig signals failure with negative codes: -1 or -2 for a config that
                    // could not be read and -3 for a version mismatch; any other value is taken as
                    // the new config's id.
                    Long longDB = controllerManager.getSuperConfigDatabaseHelper().importConfig(stringOfConfig);
                    if (longDB == -1L || longDB == -2L) { // 如果导入配置失败
                        Toast.makeText(context, "读取配置文件失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (longDB == -3L) { //如果导入配置字符串版本错误
                        Toast.makeText(context, "配置文件版本不匹配", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(context, "导入配置文件成功", Toast.LENGTH_SHORT).show();

                    // The imported id is saved as current_config_id in the default preferences;
                    // apply writes it asynchronously.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    editor.putLong("current_config_id", longDB);
                    editor.apply();
                });
            }
        });
    }




    /**
     * 打开键盘库
     */
    public void open() {
        // Sets a fresh return listener on each open; on return the layout is refreshed and the
        // empty page is shown instead of this one.
        controllerManager.getSuperPagesController().openNewPage(pageKeyboard);
        pageKeyboard.setPageReturnListener(new SuperPageLayout.ReturnListener() {
            @Override
            public void returnCallBack() {
                controllerManager.refreshLayout();
                controllerManager.getSuperPagesController().openNewPage(controllerManager.getSuperPagesController().getPageNull());
            }
        });
    }

    /**
     * 刷新界面显示
     */
    public void refresh() {
        // Exactly one label gets the tv_clicked colour; any currentPage other than 0 or 1 falls
        // into the tab 2 branch.
        if(currentPage == 0) {
            key_library_suggest.setTextColor(context.getResources().getColor(R.color.tv_clicked));
            key_library_share.setTextColor(context.getResources().getColor(R.color.tv_default));
            key_library_my.setTextColor(context.getResources().getColor(R.color.tv_default));
        }else if (currentPage == 1){
            key_library_suggest.setTextColor(context.getResources().getColor(R.color.tv_default));
            key_library_share.setTextColor(context.getResources().getColor(R.color.tv_clicked));
            key_library_my.setTextColor(context.getResources().getColor(R.color.tv_default));
        }else {
            key_library_suggest.setTextColor(context.getResources().getColor(R.color.tv_default));
            key_library_share.setTextColor(context.getResources().getColor(R.color.tv_default));
            key_library_my.setTextColor(context.getResources().getColor(R.color.tv_clicked));
        }
    }

    //界面回跳
    public void returnPrePage() {
        // Goes back by opening the super menu page through ControllerManager; the inflated prePage
        // is not used here.
        controllerManager.getPageSuperMenuController().open();
    }
}
