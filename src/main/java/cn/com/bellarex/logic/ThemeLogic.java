/*
 * Registers two actions with the service. On each one it copies the page number and a string extra
 * from the intent into instance fields, and it sends no request or broadcast.
 */
package cn.com.bellarex.logic;

import android.content.Intent;

import cn.com.bellarex.service.FetionService;

import java.util.ArrayList;
import java.util.List;

public class ThemeLogic extends BaseLogic {

    private final FetionService service;
    private final String logTag = "ThemeLogic";
    public static final String ACTION_GETTHEME = "cn.com.bellarex.logic.ThemeLogic.ACTION_GETTHEME";
    public static final String ACTION_GETWALLPAER = "cn.com.bellarex.logic.ThemeLogic.ACTION_GETWALLPAER";
    /**
     * Each pair of fields is overwritten by the latest intent of its action, and pageNum defaults
     * to 0 when absent.
     */
    private String themeVientiance;
    private String wallpaperVientiance;
    private int pageNumTheme;
    private int pageNumWallpaper;

    public ThemeLogic(FetionService service) {
        super(service);
        this.service = service;

        List<String> actionList = new ArrayList<String>();
        actionList.add(ACTION_GETTHEME);
        actionList.add(ACTION_GETWALLPAER);

        this.service.registerAction(this, actionList);
    }

    @Override
    public void handleIntent(final Intent intent) {

        final String action = intent.getAction();

        // Two separate if statements rather than else-if, but an intent carries one action, so
        // only one pair changes per call.
        if (ACTION_GETTHEME.equals(action)) {
            pageNumTheme = intent.getIntExtra("pageNum", 0);
            themeVientiance = intent.getStringExtra("theme_vientiance");
        }
        if (ACTION_GETWALLPAER.equals(action)) {

            pageNumWallpaper = intent.getIntExtra("pageNum", 0);
            wallpaperVientiance = intent.getStringExtra("wallpaper_vientiance");
        }

    }
}
