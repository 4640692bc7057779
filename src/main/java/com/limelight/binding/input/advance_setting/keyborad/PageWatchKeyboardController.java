/*
 * Previews a keyboard configuration string on a separate page. open pushes the page, replaces its
 * return listener, then has the shared ElementController build elements from the string into the
 * page's frame layout. Returning removes those elements and reopens the key library page held by
 * PageKeyboardController. The device and element controllers are taken from ControllerManager
 * once, in the constructor.
 */
package com.limelight.binding.input.advance_setting.keyborad;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.limelight.R;
import com.limelight.binding.input.advance_setting.ControllerManager;
import com.limelight.binding.input.advance_setting.PageDeviceController;
import com.limelight.binding.input.advance_setting.element.ElementController;
import com.limelight.binding.input.advance_setting.superpage.SuperPageLayout;
import com.limelight.moonlight.service.KeyboardService;

import java.util.ArrayList;
import java.util.List;

public class PageWatchKeyboardController {

    private KeyboardService keyboardService;
    private Context context;
    private SuperPageLayout pageWatchKeyboard;
    private List elements = new ArrayList();
    private FrameLayout elementsLayout;
    private ControllerManager controllerManager;

    private ElementController elementController;
    private final PageDeviceController pageDeviceController;

    public PageWatchKeyboardController( ControllerManager controllerManager, Context context) {
        this.keyboardService = new KeyboardService();
        this.controllerManager = controllerManager;
        this.context = context;
        //初始化watch页面
        pageWatchKeyboard = (SuperPageLayout) LayoutInflater.from(context).inflate(R.layout.page_watch_keyboard, null);
        elementsLayout = pageWatchKeyboard.findViewById(R.id.layer_watch_keyboard);
        //获取设备页面的controller实例
        this.pageDeviceController = controllerManager.getPageDeviceController();
        //获取元素控制器
        this.elementController = controllerManager.getElementController();
    }


    /**
     * 通过配置字符串打开
     */
    public void open(String stringOfConfig){
        controllerManager.getSuperPagesController().openNewPage(pageWatchKeyboard);

        // Replaced on every open, so only the most recent open's return behaviour applies.
        pageWatchKeyboard.setPageReturnListener(new SuperPageLayout.ReturnListener() {
            @Override
            public void returnCallBack() {
                //移除布局中的所有元素
                elementController.removeAllElementOnWatchScreen(elementsLayout);
                controllerManager.getSuperPagesController().openNewPage(controllerManager.getPageKeyboardController().getPageKeyboard());
            }
        });
        // Elements are added after the page is shown; returnCallBack clears elementsLayout, so a
        // later open does not add to the previous config's elements.
        elementController.loadAllElement(elementsLayout, stringOfConfig);
    }

}
