/*
 * Handles five actions for the scripture message feature. They fetch a page of messages, check the
 * package version, refresh the category list, and mark a message as stored or unstored. The three
 * network handlers read a URL from the per-login server config, build a small XML args body and
 * POST it. On a 200 reply they parse the body with BibleXmlParser and broadcast the same intent
 * back with the results added. Fetched pages are kept in the static cachedMsgs list, which the
 * page fetch checks first and which storeMsg and deleteMsg update in place. Stored messages live
 * in a content-provider table keyed by code and message text, and categories live in a table keyed
 * by tab_id.
 */
package cn.com.bellarex.logic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.http.HttpRequest2;
import cn.com.bellarex.http.HttpResponse2;
import cn.com.bellarex.http.NetworkManager;
import cn.com.bellarex.parse.xml.BibleXmlParser;
import cn.com.bellarex.parse.xml.SmsBibleMsg;
import cn.com.bellarex.parse.xml.SmsBibleTab;
import cn.com.bellarex.prefs.ClientInfo;
import cn.com.bellarex.prefs.ServerConfig;
import cn.com.bellarex.service.FetionService;
import cn.com.bellarex.store.ProviderUris;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 圣经逻辑
 */
public class SmsBibleLogic extends BaseLogic {
    /**
     * Action strings registered with the service in the constructor, which handleIntent dispatches
     * on. The three network handlers send the same intent back as a broadcast, so receivers filter
     * on these names.
     */
    public static final String ACTION_GETSMSBIBLE_INFO = "cn.com.bellarex.logic.SmsBibleLogic.ACTION_GETSMSBIBLE_INFO";
    public static final String ACTION_GETSMSBIBLE_STATE = "cn.com.bellarex.logic.SmsBibleLogic.ACTION_GETSMSBIBLE_STATE";
    public static final String ACTION_UPDATE_SMSBIBLETAB = "cn.com.bellarex.logic.SmsBibleLogic.ACTION_UPDATE_SMSBIBLETAB";
    public static final String ACTION_STORE_SMSBIBLEMSG = "cn.com.bellarex.logic.SmsBibleLogic.ACTION_STORE_SMSBIBLEMSG";
    public static final String ACTION_DELETE_SMSBIBLEMSG = "cn.com.bellarex.logic.SmsBibleLogic.ACTION_DELETE_SMSBIBLEMSG";
    /**
     * Extra keys are either read from request intents (tab id, page index, message text, code, row
     * id) or written onto the returned broadcast (list, fail flag, status code).
     */
    public static final String EXTRA_SMSBIBLE_TABID = "cn.com.bellarex.logic.SmsBibleLogic.EXTRA_SMSBIBLE_TABID";
    public static final String EXTRA_SMSBIBLE_MSG = "cn.com.bellarex.logic.SmsBibleLogic.EXTRA_SMSBIBLE_MSG";
    public static final String EXTRA_SMSBIBLE_MSGID = "cn.com.bellarex.logic.SmsBibleLogic.EXTRA_SMSBIBLE_MSGID";
    public static final String EXTRA_SMSBIBLE_MSGCODE = "cn.com.bellarex.logic.SmsBibleLogic.EXTRA_SMSBIBLE_MSGCODE";
    public static final String EXTRA_SMSBIBLE_LIST = "cn.com.bellarex.logic.SmsBibleLogic.EXTRA_SMSBIBLE_LIST";
    public static final String EXTRA_SMSBIBLE_PAGEINDEX = "cn.com.bellarex.logic.SmsBibleLogic.EXTRA_SMSBIBLE_PAGEINDEX";
    public static final String EXTRA_SMSBIBLE_FAIL = "cn.com.bellarex.logic.SmsBibleLogic.EXTRA_SMSBIBLE_FAIL";
    public static final String EXTRA_STATUS_CODE = "cn.com.bellarex.logic.SmsBibleLogic.EXTRA_STATUS_CODE";
    /**
     * Server-config keys that hold the version-check URL and the message/category URL for the
     * current login.
     */
    private static final String CHECK_APP_UPDATE_URL = "check-app-update-url";
    private static final String KEY_DXBD_URL = "dxbd-url";
    /**
     * Values for the pagesize attribute: 12 for message pages in getSmsBibleList and 1 for the
     * category refresh in updateTabs.
     */
    private static final int PAGES_SIZE = 12;
    private static final int PAGES_SIZE_ONE = 1;
    /**
     * Values placed in the XML args. CHECK_UPDATE_PLATFORM and CHECK_UPDATE_DXBD are used only by
     * checkAppUpdate; the other two requests write a literal lowercase platform.
     */
    private static final String CHECK_UPDATE_TYPE = "Android";
    private static final String CHECK_UPDATE_PLATFORM = "Android";
    private static final String CHECK_UPDATE_DXBD = "dxbd";
    private final FetionService service;
    /**
     * Process-wide cache of fetched messages, shared by every instance. Each network page is
     * appended to it, lookups match by tab id and position, and this class never removes entries.
     */
    public static ArrayList<SmsBibleMsg> cachedMsgs = new ArrayList<SmsBibleMsg>();

    /**
     * Registers the five actions so the service routes matching intents to handleIntent.
     */
    public SmsBibleLogic(FetionService service) {
        super(service);
        this.service = service;
        List<String> actionList = new ArrayList<String>();
        actionList.add(ACTION_GETSMSBIBLE_INFO);
        actionList.add(ACTION_GETSMSBIBLE_STATE);
        actionList.add(ACTION_UPDATE_SMSBIBLETAB);
        actionList.add(ACTION_STORE_SMSBIBLEMSG);
        actionList.add(ACTION_DELETE_SMSBIBLEMSG);
        this.service.registerAction(this, actionList);
    }

    /**
     * Dispatches on the action and ignores any unknown action. Each handler gets the original
     * intent, which the network handlers reuse as the reply broadcast.
     */
    @Override
    public void handleIntent(final Intent intent) {
        final String action = intent.getAction();
        if (ACTION_GETSMSBIBLE_INFO.equals(action)) {
            getSmsBibleList(intent);
        } else if (ACTION_GETSMSBIBLE_STATE.equals(action)) {
            checkAppUpdate(intent);
        } else if (ACTION_UPDATE_SMSBIBLETAB.equals(action)) {
            updateTabs(intent);
        } else if (ACTION_STORE_SMSBIBLEMSG.equals(action)) {
            storeMsg(intent);
        } else if (ACTION_DELETE_SMSBIBLEMSG.equals(action)) {
            deleteMsg(intent);
        }
    }

    /**
     * 圣经包版本检测
     */
    private void checkAppUpdate(final Intent intent) {
        // With no configured check URL, nothing is sent and no broadcast happens, so a caller
        // waiting for a reply gets none.
        String url = ServerConfig.getString(service, AccountState.getLoginName(), CHECK_APP_UPDATE_URL, null);
        if (!TextUtils.isEmpty(url)) {
            StringBuffer build = new StringBuffer();
            // The body is an args element holding a client element (type, the version from
            // ClientInfo, platform) followed by an empty dxbd element.
            build.append("<args><client type=\"" + CHECK_UPDATE_TYPE + "\" version=\"" + ClientInfo.getVersionName(service)
                    + "\" platform=\"" + CHECK_UPDATE_PLATFORM + "\"/>").append("<" + CHECK_UPDATE_DXBD + " /></args>");
            HttpRequest2 request = new HttpRequest2(url, HttpRequest2.METHOD_POST, new NetworkManager.HttpResponseListener() {

                @Override
                public void onResponse(HttpResponse2 response) {
                    // Only a 200 with a non-empty body produces a broadcast. Other codes and empty
                    // bodies end without one, unlike updateTabs, which reports -1 on a non-200.
                    if (response.getResponseCode() == 200) {
                        byte[] bodyByte = response.getBody();
                        if (bodyByte != null && bodyByte.length >= 1) {
                            BibleXmlParser xmlHandler = new BibleXmlParser();
                            // new String(byte[]) decodes with the platform default charset.
                            String resultXml = new String(bodyByte);
                            String[] result = xmlHandler.parseDxbd(resultXml);
                            // The parser's String array is stored under the status-code extra, so
                            // receivers must read that extra as a String array here, not as the
                            // int used by updateTabs.
                            intent.putExtra(EXTRA_STATUS_CODE, result);
                            service.sendBroadcast(intent);
                        }
                    }
                }
            });
            request.setBody(build.toString().getBytes());
            // Read timeout is 15 seconds, given in milliseconds.
            request.setReadTimeout(15 * 1000);
            request.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            request.addHeader("Content-Length", String.valueOf(build.toString().length()));
            request.addHeader("Accept-Language", "zh-cn");
            request.addHeader("X-UP-CALLING-LINE-ID", "15800000000");
            service.submitRequest(request);
        }
    }

    /**
     * 圣经包数据更新
     */
    private void updateTabs(final Intent intent) {
        // Shares the dxbd-url endpoint with getSmsBibleList. Tab and page default to 1 when their
        // extras are absent.
        String url = ServerConfig.getString(service, AccountState.getLoginName(), KEY_DXBD_URL, null);
        if (!TextUtils.isEmpty(url)) {
            int tabId = intent.getIntExtra(SmsBibleLogic.EXTRA_SMSBIBLE_TABID, 1);
            int pageIndex = intent.getIntExtra(SmsBibleLogic.EXTRA_SMSBIBLE_PAGEINDEX, 1);
            StringBuffer build = new StringBuffer();
            // Same args layout as the message fetch but with pagesize 1. For example, tabId 3 and
            // pageIndex 2 give <tab id="3"  pageindex="2"  pagesize="1"/>.
            build.append("<args><client type=\"" + CHECK_UPDATE_TYPE + "\" version=\"" + ClientInfo.getVersionName(service)
                    + "\" platform=\"android\"/>").append("<tab id=\"" + String.valueOf(tabId) + "\"  pageindex=\"" + String.valueOf(pageIndex) + "\"  pagesize=\""
                    + String.valueOf(SmsBibleLogic.PAGES_SIZE_ONE) + "\"/></args>");
            HttpRequest2 request = new HttpRequest2(url, HttpRequest2.METHOD_POST, new NetworkManager.HttpResponseListener() {

                @Override
                public void onResponse(HttpResponse2 response) {
                    if (response.getResponseCode() == 200) {
                        byte[] bodyByte = response.getBody();
                        if (bodyByte != null && bodyByte.length >= 1) {
                            BibleXmlParser xmlHandler = new BibleXmlParser();
                            String resultXml = new String(bodyByte);
                            List<SmsBibleTab> result = xmlHandler.parseTabs(resultXml, false);
                            // saveTabs writes to the category table synchronously before the
                            // broadcast, so a receiver that reloads on status 1 sees the new rows.
                            saveTabs(result);
                            // Status 1 marks success. A 200 with an empty body sends no broadcast
                            // at all.
                            intent.putExtra(EXTRA_STATUS_CODE, 1);
                            service.sendBroadcast(intent);
                        }
                    } else {
                        // Any non-200 code is reported as -1.
                        intent.putExtra(EXTRA_STATUS_CODE, -1);
                        service.sendBroadcast(intent);
                    }
                }
            });
            request.setBody(build.toString().getBytes());
            request.setReadTimeout(15 * 1000);
            request.setRequestMethod(HttpRequest2.METHOD_POST);
            request.addHeader("X-UP-CALLING-LINE-ID", "15800000000");
            service.submitRequest(request);
        }
    }

    /**
     * 获取圣经包数据
     */
    private void getSmsBibleList(final Intent intent) {
        // Serves from cachedMsgs when any cached message matches the tab and page, and goes to the
        // network only on a miss.
        String url = ServerConfig.getString(service, AccountState.getLoginName(), KEY_DXBD_URL, null);
        if (!TextUtils.isEmpty(url)) {
            final int tabId = intent.getIntExtra(SmsBibleLogic.EXTRA_SMSBIBLE_TABID, 1);
            final int pageIndex = intent.getIntExtra(SmsBibleLogic.EXTRA_SMSBIBLE_PAGEINDEX, 1);
            // findCachedMsgs compares pageIndex with each message's getPosition, so a hit depends
            // on the position the parser stored for each message.
            ArrayList<SmsBibleMsg> cacheMsgs = findCachedMsgs(tabId, pageIndex);
            // A non-null empty list counts as a miss too; this happens when the cache has entries
            // but none for this tab and page.
            if (cacheMsgs != null && cacheMsgs.size() > 0) {
                intent.putParcelableArrayListExtra(EXTRA_SMSBIBLE_LIST, cacheMsgs);
                service.sendBroadcast(intent);
            } else {
                StringBuffer build = new StringBuffer();
                build.append("<args><client type=\"" + CHECK_UPDATE_TYPE + "\" version=\"" + ClientInfo.getVersionName(service)
                        + "\" platform=\"android\"/>").append("<tab id=\"" + String.valueOf(tabId) + "\"  pageindex=\"" + String.valueOf(pageIndex) + "\"  pagesize=\""
                        + String.valueOf(SmsBibleLogic.PAGES_SIZE) + "\"/></args>");
                HttpRequest2 request = new HttpRequest2(url, HttpRequest2.METHOD_POST, new NetworkManager.HttpResponseListener() {

                    @Override
                    public void onResponse(HttpResponse2 response) {
                        if (response.getResponseCode() == 200) {
                            byte[] bodyByte = response.getBody();
                            if (bodyByte != null && bodyByte.length >= 1) {
                                BibleXmlParser xmlHandler = new BibleXmlParser();
                                String resultXml = new String(bodyByte);
                                // tabId and pageIndex are final so this callback can capture them
                                // and hand them to the parser.
                                ArrayList<SmsBibleMsg> result = xmlHandler.parseMsgs(resultXml, tabId, pageIndex);
                                // 从本地数据库取标识标示收藏
                                ArrayList<SmsBibleMsg> resultStorage = null;
                                if (null != result && result.size() > 0) {
                                    // markStoredMsgs sets status 1 on messages already in the
                                    // stored table, so the list shows which ones are saved.
                                    resultStorage = markStoredMsgs(result);
                                }
                                // If parsing gave null or an empty list, the list extra is null
                                // but the broadcast still goes out, so receivers must handle a
                                // missing list.
                                intent.putParcelableArrayListExtra(SmsBibleLogic.EXTRA_SMSBIBLE_LIST, resultStorage);
                                service.sendBroadcast(intent);
                                // The page is cached after the broadcast, so the next request for
                                // the same tab and page is answered from memory without a network
                                // call.
                                if (null != resultStorage && resultStorage.size() > 0) {
                                    for (int i = 0; i < resultStorage.size(); i++) {
                                        SmsBibleLogic.cachedMsgs.add(resultStorage.get(i));
                                    }
                                }
                            }
                        } else {
                            // Failure is signalled by the presence of the fail extra, whose value
                            // is 0, not by a status code.
                            intent.putExtra(SmsBibleLogic.EXTRA_SMSBIBLE_FAIL, 0);
                            service.sendBroadcast(intent);
                        }
                    }
                });
                request.setBody(build.toString().getBytes());
                request.setReadTimeout(15 * 1000);
                request.setRequestMethod(HttpRequest2.METHOD_POST);
                request.addHeader("X-UP-CALLING-LINE-ID", "15800000000");
                service.submitRequest(request);
            }
        }

    }

    /**
     * 本地是否存在缓存数据
     */
    private ArrayList<SmsBibleMsg> findCachedMsgs(int tabId, int position) {
        // Returns null when the cache is empty and an empty list when nothing matches; the caller
        // checks for both. Example: with cached messages at (tab 2, position 1) and (tab 2,
        // position 2), a request for (2, 1) returns one message.
        ArrayList<SmsBibleMsg> msgs = null;
        if (cachedMsgs != null && cachedMsgs.size() > 0) {
            msgs = new ArrayList<SmsBibleMsg>();
            for (int i = 0; i < cachedMsgs.size(); i++) {
                SmsBibleMsg msg = cachedMsgs.get(i);
                if ((msg.getTabId() == tabId) && (msg.getPosition() == position))
                    msgs.add(msg);
            }
        }
        return msgs;
    }

    /**
     * 圣经数据入库
     */
    private void storeMsg(final Intent intent) {
        // The code extra, not the row-id extra, fills the stored code column.
        String msg = intent.getStringExtra(EXTRA_SMSBIBLE_MSG);
        String msgId = intent.getStringExtra(EXTRA_SMSBIBLE_MSGCODE);
        Cursor cursor = null;
        ContentResolver cr = service.getContentResolver();
        // Inserts only when no row has the same code and text, so storing one message repeatedly
        // keeps a single row. Empty text or code skips the database, but the cache loop below
        // still runs.
        if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(msgId)) {
            try {
                ContentValues values = new ContentValues();
                cursor = cr.query(ProviderUris.smsbibleMessageUri, null, "code= ? and message=?", new String[]{
                        msgId, msg}, null);
                if (cursor == null || cursor.getCount() < 1) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    values.clear();
                    values.put("message", msg);
                    values.put("code", msgId);
                    // create_time is the current wall-clock time in milliseconds.
                    values.put("create_time", new Date().getTime());
                    cr.insert(ProviderUris.smsbibleMessageUri, values);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Every cached entry whose text equals the stored text gets status 1, across all tabs and
        // pages, so a later cache hit shows it as saved.
        if (cachedMsgs != null && cachedMsgs.size() > 0) {
            for (int j = 0; j < cachedMsgs.size(); j++) {
                SmsBibleMsg message = cachedMsgs.get(j);
                if (message.getContent().equals(msg)) {
                    message.setStatus(1);
                    cachedMsgs.set(j, message);
                }

            }
        }
    }

    /**
     * 圣经数据出库
     */
    private void deleteMsg(final Intent intent) {
        String msg = intent.getStringExtra(EXTRA_SMSBIBLE_MSG);
        String msgId = intent.getStringExtra(EXTRA_SMSBIBLE_MSGCODE);
        String id = intent.getStringExtra(EXTRA_SMSBIBLE_MSGID);
        ContentResolver cr = service.getContentResolver();
        // Runs two independent deletes: by row id when one is given, and by code plus text when
        // both are given. Either, both or neither may run.
        if (!TextUtils.isEmpty(id)) {
            cr.delete(ProviderUris.smsbibleMessageUri, "_id= ?  ", new String[]{
                    id});
        }
        if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(msgId)) {
            cr.delete(ProviderUris.smsbibleMessageUri, "code= ? and message=?", new String[]{
                    msgId, msg});
        }
        // Cached copies with matching text go back to status 0, so the next cached page shows them
        // as not saved.
        if (cachedMsgs != null && cachedMsgs.size() > 0) {
            for (int j = 0; j < cachedMsgs.size(); j++) {
                SmsBibleMsg message = cachedMsgs.get(j);
                if (message.getContent().equals(msg)) {
                    message.setStatus(0);
                    cachedMsgs.set(j, message);
                }
            }
        }
    }

    /**
     * 分类信息入库
     */
    private void saveTabs(List<SmsBibleTab> tabs) {
        // Null or empty input leaves the table untouched. An empty table gets a plain insert of
        // every named tab. Otherwise each tab is updated, inserted or left alone, and then rows
        // with higher ids are deleted.
        if (tabs != null && tabs.size() >= 1) {
            ContentResolver cr = service.getContentResolver();
            Cursor cursor = null, cursorS = null;
            try {
                cursor = cr.query(ProviderUris.smsbibleTabUri, null, null, null, null);
                if (cursor == null || cursor.getCount() == 0) {
                    ContentValues values = new ContentValues();
                    for (SmsBibleTab tab : tabs) {
                        values.clear();
                        // Tabs without a name are skipped on this path and on the insert path
                        // below.
                        if (!TextUtils.isEmpty(tab.getName())) {
                            values.put("tab_id", tab.getId());
                            values.put("name", tab.getName());
                            values.put("msgcount", tab.getMsgCount());
                            cr.insert(ProviderUris.smsbibleTabUri, values);
                        }
                    }
                } else {
                    // Always true at this point, since the first branch already took the null and
                    // empty cases.
                    if (cursor != null && cursor.getCount() > 0) {
                        ContentValues values = new ContentValues();
                        Iterator<SmsBibleTab> iterator = tabs.iterator();
                        while (iterator.hasNext()) {
                            SmsBibleTab tab = iterator.next();
                            int tabId = tab.getId();
                            String name = tab.getName();
                            int msgCount = tab.getMsgCount();
                            // One query per returned tab reads its current name and count.
                            cursorS = cr.query(ProviderUris.smsbibleTabUri, new String[]{"tab_id", "name", "msgcount"}, "tab_id=?", new String[]{String
                                    .valueOf(tabId)}, null);
                            if (cursorS != null && cursorS.getCount() > 0 && cursorS.moveToFirst()) {
                                String ids = cursorS.getString(0);
                                String names = cursorS.getString(1);
                                int msgs = cursorS.getInt(2);
                                // Closed as soon as the row is read, because cursorS is reassigned
                                // for the next tab.
                                cursorS.close();
                                if (!TextUtils.isEmpty(name)) {
                                    // Rewrites a row only if its name or count changed. Example:
                                    // tab 4 stored as (A, 10) and returned as (A, 12) is updated,
                                    // while a return of (A, 10) leaves it as is.
                                    if (!names.equals(name) || msgCount != msgs) {
                                        values.clear();
                                        values.put("tab_id", tabId);
                                        values.put("name", name);
                                        values.put("msgcount", msgCount);
                                        // The tab_id read back as a string becomes the where
                                        // argument.
                                        cr.update(ProviderUris.smsbibleTabUri, values, "tab_id=?", new String[]{String.valueOf(ids)});
                                    }
                                }
                            } else {
                                // An unknown tab id is inserted only when it has a name. values is
                                // cleared afterwards, because this branch fills it before checking
                                // the name.
                                values.put("tab_id", tabId);
                                values.put("name", name);
                                values.put("msgcount", msgCount);
                                if (!TextUtils.isEmpty(name))
                                    cr.insert(ProviderUris.smsbibleTabUri, values);
                                values.clear();

                            }
                        }
                        // Only ids above the largest returned id are removed, so gaps below it
                        // stay. For example, a return of 1, 2 and 5 keeps stored tabs 3 and 4.
                        int maxTabId = 0;
                        for (SmsBibleTab returned : tabs) {
                            maxTabId = Math.max(maxTabId, returned.getId());
                        }
                        // Rows whose tab_id is greater than the highest tab id returned are
                        // deleted. For example, if the server returned tabs 1 to 5, tabs 6 and
                        // above are removed.
                        cr.delete(ProviderUris.smsbibleTabUri, "tab_id> ?", new String[]{String.valueOf(maxTabId)});
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (cursorS != null) {
                    cursorS.close();
                }
            }
        }

    }

    /**
     * 从本地数据库中取出数据，然后标识收藏
     */
    private ArrayList<SmsBibleMsg> markStoredMsgs(ArrayList<SmsBibleMsg> msgs) {
        // Returns a new list with the same message objects in order. Each non-null message with
        // both code and text is looked up in the stored table, and a match sets its status to 1.
        // Null entries are dropped, and messages lacking code or text keep their status.
        Cursor cursor = null;
        ContentResolver cr = service.getContentResolver();
        ArrayList<SmsBibleMsg> result = new ArrayList<SmsBibleMsg>();
        try {
            if (msgs != null && msgs.size() > 0) {
                for (SmsBibleMsg msg : msgs) {
                    if (msg == null) {
                        continue;
                    }
                    String msgId = msg.getMsgId();
                    String msgContent = msg.getContent();
                    if (!TextUtils.isEmpty(msgContent) && !TextUtils.isEmpty(msgId)) {
                        cursor = cr.query(ProviderUris.smsbibleMessageUri, null, "code= ? and message=?", new String[]{
                                msgId, msgContent}, null);
                        if (cursor != null && cursor.getCount() > 0) {
                            msg.setStatus(1);
                        }
                    }
                    result.add(msg);
                    // Each cursor is closed and nulled inside the loop, so the finally block only
                    // closes one left open by an exception.
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;

    }
}
