/*
 * Base for logic handlers, with do-nothing intent and destroy hooks that subclasses override. The
 * constructor ignores its service argument.
 */
package cn.com.bellarex.logic;

import android.content.Intent;

import cn.com.bellarex.IntentHandler;
import cn.com.bellarex.service.FetionService;

public abstract class BaseLogic implements IntentHandler {

    public BaseLogic(FetionService service) {
    }

    /**
     * 处理传过来的事件
     */
    @Override
    public void handleIntent(Intent intent){}

    public void onDestroy(){}

}
