/*
 * Defines and maintains the schema of one SQLite database file for a messaging client, using
 * Android's SQLiteOpenHelper and a single shared helper held in a static field. The stated version
 * is 6. On a new file, onCreate builds every table and then the two views that read from them. On
 * an older file, onUpgrade chooses a path from the stored version: below 3 it drops and rebuilds
 * everything, and for 3, 4 and 5 it applies copy and ALTER steps, then rebuilds the views and the
 * openapi table. Most per-user tables point at user(_id) with ON DELETE CASCADE, and onOpen turns
 * on foreign key enforcement so those cascades apply.
 */
package cn.com.bellarex.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.bellarex.DebugLog;

/**
 * The helper calls onCreate, onUpgrade and onOpen itself the first time a database is fetched, so
 * every private method here is reached only through those three callbacks.
 */
public class FetionDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Created lazily and assigned only inside the synchronized block of getInstance.
     */
    private static FetionDatabaseHelper instance;
    /**
     * Holds the context from the first getInstance call; contexts passed in later calls do not
     * replace it.
     */
    private final Context context;

    private FetionDatabaseHelper(Context context) {
        // The helper compares this version, 6, with the one stored in the file. A new file
        // triggers onCreate, and a lower stored version triggers onUpgrade with oldv set to that
        // value. Raising the number needs a matching branch in onUpgrade and the same schema
        // change in createTables.
        super(context, "fetion.db", null, 6);
        this.context = context;
    }

    /**
     * Returns one helper to every caller. The null check is inside the class lock, so two threads
     * racing on the first call cannot each build a helper.
     */
    public static final FetionDatabaseHelper getInstance(Context context) {
        synchronized (FetionDatabaseHelper.class) {
            if (instance == null)
                instance = new FetionDatabaseHelper(context);
        }

        return instance;
    }

    /**
     * 创建数据库表.
     * 
     * @param db
     */
    private void createTables(SQLiteDatabase db) {
        // These three tables declare ower_id REFERENCES user(_id) before the user table exists.
        // SQLite accepts this because it looks up a foreign key's parent table only when rows are
        // written or deleted, not at CREATE TABLE time.
        createMessageTable("message", db);
        createFileMessageTable("audios_message", db);
        createOpenapiTable(db);

        // Holds one row per signed-in account, and its _id is the parent key that ower_id in the
        // other tables points to. The occupation column has no declared type, so SQLite gives it
        // no type affinity and stores values as given. The version default of -1 is stored as the
        // text '-1' because the column has TEXT affinity.
        String createUserSql = "CREATE TABLE user (_id INTEGER PRIMARY KEY,"
                + "version TEXT NOT NULL DEFAULT -1"
                + "," + "register_email TEXT,"//注册账号
                + "sid TEXT,"//内部sid(u号)
                + "mobile_no TEXT,"//手机号
                + "uri TEXT,"//外部sid(飞信号)
                + "name TEXT,"//姓名
                + "nick_name TEXT,"//昵称
                + "gender TEXT,"//性别
                + "impresa TEXT,"//个人签名
                + "birth_date TEXT,"//生日
                + "portrait_crc TEXT,"//头像crc
                + "birthday_valid INTEGER,"//生日是否公开
                + "carrier TEXT,"//运营商
                + "carrier_status INTEGER,"//运营商运营状态
                + "carrier_region TEXT,"//运营商归属地
                + "user_region TEXT,"//用户所在地区
                + "profile TEXT,"//个人说明
                + "blood_type TEXT,"//血型
                + "occupation,"//职业
                + "hobby TEXT,"//兴趣爱好
                + "job_title TEXT,"//职称
                + "home_phone TEXT,"//家庭电话
                + "work_phone TEXT,"//工作电话
                + "other_phone TEXT,"//其他电话
                + "personal_email TEXT,"//个人电子邮件
                + "work_email TEXT,"//工作电子邮件
                + "other_email TEXT,"//其他电子邮件
                + "primary_email TEXT,"
                + "company TEXT,"//公司
                + "company_website TEXT,"//公司网站
                + "save_xeno_msg INTEGER,"//是否保存非好友消息
                + "sms_online_status TEXT,"//短信在线状态
                + "email_binding_status INTEGER,"//电子邮件绑定状态
                + "email_binding_alias TEXT,"
                + "set_pwd_question TEXT,"//问答
                + "global_permission TEXT,"//全局权限
                + "alv_version TEXT,"
                + "alv_warn INTEGER,"
                + "need_syn_contact INTEGER NOT NULL DEFAULT 1,"//是否需要同步通讯录
                + "contact_version TEXT,"//通讯录版本
                + "discussion_group_version TEXT,"//讨论组版本
                + "pg_group_version TEXT," + "need_sync_photo INTEGER,"//是否需要同步头像
                + "app_version TEXT," + "api_version TEXT,"
                + "exit_is_receive_fetionmessage INTEGER);";
        db.execSQL(createUserSql);

        // 当前登录用户的一些 nav 服务端设置
        String createNavNodeSql = "CREATE TABLE nav_node (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "node_name TEXT," + "account_name TEXT," + "version TEXT" + ");";
        // Each nav_info row belongs to a nav_node row through node_id, and with foreign keys on,
        // deleting a node deletes its key/value rows. Both tables store account_name instead of a
        // reference to user, so deleting a user row leaves them in place.
        db.execSQL(createNavNodeSql);

        String createNavInfoSql = "CREATE TABLE nav_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "nav_key TEXT," + "nav_value TEXT," + "node_id INTEGER REFERENCES nav_node(_id)"
                + " ON DELETE CASCADE," + "account_name TEXT" + ");";
        db.execSQL(createNavInfoSql);
        
        
        // Per-user row with a cascade from user. Unless the insert gives other values, a new row
        // starts with is_friend 1, notify 1, need_download_photo 1 and portrait_crc '0'.
        String createPublicPlatformTbSql = "CREATE TABLE public_platform (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "user_id INTEGER," + "uri TEXT," + "open_sid TEXT," + "open_show_id TEXT,"
            + "nick_name TEXT," + "verify INTEGER DEFAULT 0,"
            + "is_friend INTEGER DEFAULT 1," + "notify INTEGER DEFAULT 1,"
            + "is_recommend INTEGER DEFAULT 0," + "description TEXT,"
            + "mood TEXT," + "portrait_url TEXT,"
            + "portrait_crc TEXT DEFAULT 0," + "photo_path TEXT,"
            + "need_download_photo INTEGER DEFAULT 1," + "impresa TEXT,"
            + "mobile_no TEXT," + "local_name TEXT,"
            + "contactGroupId TEXT," + "relationStatus INTEGER,"
            + "permission TEXT," + "_type INTEGER,"
            + "is_top INTEGER DEFAULT 0," + "sort_key TEXT,"
            + "english_chinese_order INTEGER," + "special_characters INTEGER,"
            + "is_blocked INTEGER DEFAULT 0," + "carrier TEXT," + "version TEXT,"
            + "email TEXT," + "address TEXT," + "business TEXT,"
            + "ower_id INTEGER REFERENCES user(_id) ON DELETE CASCADE"
            + ");";
        db.execSQL(createPublicPlatformTbSql);

        // contactType and flag are NOT NULL with defaults, so an insert may leave them out but
        // cannot set them to null. flag has no declared type, so it has no affinity.
        String createRecommendFansTbSql = "CREATE TABLE recommend_friends (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "type TEXT," + "user_id TEXT DEFAULT 0,"
            + "sid TEXT," + "name TEXT,"
            + "friendcount TEXT," + "bosscount TEXT,"
            + "addressbook TEXT," + "bothway TEXT,"
            + "mobileNo TEXT," + "ower_id INTEGER REFERENCES user(_id) "
            + " ON DELETE CASCADE," + "userinfoex TEXT,"
            + "localName TEXT,"
            + "portrait_crc TEXT DEFAULT 0," + "need_download_photo TEXT," 
            + "contactType smallint default 3 not null," + "flag default 0 not null"
            + ");";
        
        db.execSQL(createRecommendFansTbSql);

        // 通讯录表
        String createContactTbSql = "CREATE TABLE contact (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "user_id INTEGER," + "local_name TEXT," + "impresa TEXT,"
                + "is_blocked INTEGER DEFAULT 0," + "nick_name TEXT,"
                + "gender TEXT," + "region TEXT," + "birth_date TEXT,"
                + "portrait_crc TEXT DEFAULT 0," + "sid INTEGER,"
                + "photo_path TEXT," + "sort_key INTEGER," + "is_top INTEGER DEFAULT 0,"
                + "version TEXT," + "special_characters INTEGER DEFAULT 1,"
                + "mobile_no TEXT," + "uri TEXT," + "carrier TEXT,"
                + "sms_online_status TEXT," + "english_chinese_order INTEGER,"
                + "need_download_photo INTEGER DEFAULT 1," + "contact_status INTEGER DEFAULT 1,"
                + "device_id TEXT," + "device_type TEXT," + "device_caps TEXT,"
                + "score_level TEXT," + "services TEXT," + "space TEXT," + "show TEXT,"
                + "is_vip INTEGER DEFAULT 0,"
                + "ower_id INTEGER REFERENCES user(_id)" + " ON DELETE CASCADE" + ");";
        // contact_group_view joins this table to contact_group_relation on user_id and ower_id, so
        // renaming or retyping either column also means changing that view.
        db.execSQL(createContactTbSql);
        
        // 最近会话表
        String createRecentConversationTbSql = "CREATE TABLE recent_conversation "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + "last_active_date TEXT,"
                + "sid INTEGER," + "sender_nickname TEXT," + "unread_count INTEGER DEFAULT 1,"
                + "ower_id INTEGER REFERENCES user(_id)" + " ON DELETE CASCADE,"
                + "content TEXT," + "create_date TEXT," + "error_reason TEXT,"
                + "message_type TEXT," + "message_status INTEGER,"
                + "conversation_type INTEGER," + "read_status TEXT," + "receive_type TEXT,"
                + "send_flag TEXT," + "display_title TEXT,"
                + "send_sort_key TEXT," + "send_status INTEGER,"
                + "message_category INTEGER,"
                + "message_top_time TEXT DEFAULT 0 ," + "target TEXT,"
                + "receive_user_url TEXT" + ");";
        // unread_count defaults to 1, so a row inserted without that column already counts one
        // unread item. message_top_time defaults to '0', and addRecentConversationColumns adds the
        // same column with the same default on upgraded files.
        db.execSQL(createRecentConversationTbSql);
        
        // 讨论组表
        String createDiscussionGroupTbSql = "CREATE TABLE discussion_group (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "group_name TEXT,"
                + "group_uri TEXT,"
                + "invite_group_current_member_count INTEGER DEFAULT 0,"
                + "invite_group_limit_member_count INTEGER,"
                + "member_major_version TEXT,"
                + "group_minor_version TEXT,"
                + "version TEXT,"
                + "need_init INTEGER DEFAULT 1,"
                + "sort_key INTEGER,"
                + "is_top INTEGER DEFAULT 0,"
                + "special_characters INTEGER DEFAULT 1,"
                + "english_chinese_order INTEGER,"
                + "ower_id INTEGER REFERENCES user(_id) " + " ON DELETE CASCADE" + ");";

        // need_init starts at 1 for each new group row unless the insert sets it.
        db.execSQL(createDiscussionGroupTbSql);

        // 讨论组成员表
        String createDiscussionGroupMemberTbSql = "CREATE TABLE discussion_group_member (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "user_id TEXT," + "member_id TEXT," + "nick_name TEXT," + "local_name TEXT,"
                + "photo_path TEXT," + "protrait_crc TEXT," + "sid TEXT,"
                + "need_download_photo INTEGER DEFAULT 1 ," + "version TEXT,"
                + "sort_key INTEGER," + "is_top INTEGER DEFAULT 0,"
                + "special_characters INTEGER DEFAULT 1,"
                + "english_chinese_order INTEGER,"
                + "ower_id INTEGER REFERENCES user(_id) " + " ON DELETE CASCADE" + ");";
        db.execSQL(createDiscussionGroupMemberTbSql);

        String createPGGroupTbSql = "CREATE TABLE pg_group  (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uri TEXT,"
                + "name TEXT,"
                + "group_id INTEGER," // 群的平台id
                + "display_title TEXT," + " identity TEXT,"
                + "group_nickename TEXT,"
                + "iic_name TEXT,"
                + "msg_receive_policy INTEGER DEFAULT 1,"
                + "sms_receive_policy INTEGER,"
                + "version TEXT,"
                + "introduce TEXT,"
                + "bulletin TEXT,"
                + "group_type INTEGER," // 套餐类型
                + "category TEXT,"
                + "group_rank INTEGER," // 群等级
                + "portrait_crc TEXT,"
                + "max_rank INTEGER,"
                + "searchable TEXT,"
                + "current_member_count INTEGER,"
                + "limit_member_count INTEGER,"//最大群成员数
                + "join_approved_type TEXT,"//加入群策略
                + "get_group_portrait_hds TEXT," + "set_group_portrait_hds TEXT,"
                + "enable_member_invited INTEGER,"//一般群成员是否可以邀请他人入群
                + "need_download_group_photo INTEGER,"//是否需要下载群头像
                + "create_time TEXT,"//创建时间
                + "destroy_time TEXT," + "sort_key INTEGER," + "is_top INTEGER DEFAULT 0,"
                + "notify_status_code INTEGER DEFAULT 0,"
                + "special_characters INTEGER DEFAULT 1,"
                + "english_chinese_order INTEGER,"
                + "identify_sort INTEGER DEFAULT 0,"
                + "ower_id INTEGER REFERENCES user(_id) " + " ON DELETE CASCADE" + ");";
        // migrateMessageTable creates this same table for version 3 files without identify_sort,
        // and addLegacyColumns then adds that column. The two definitions must stay in step so
        // that fresh and upgraded files end up with the same columns.
        db.execSQL(createPGGroupTbSql);
        
        String createBulkSmsMessageTbSql = "CREATE TABLE bulk_sms_message (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "content TEXT," + "receiver_count INTEGER," + "send_time TEXT," + "sort_key INTEGER,"
                + "target_name TEXT," + "target_user_ids TEXT," + "send_status INTEGER,"
                + "ower_id INTEGER REFERENCES user(_id) " + " ON DELETE CASCADE" + ");";
        // Each bulk send stores its recipients as one text value in target_user_ids, with
        // receiver_count kept next to it, so adding a recipient means updating both.
        db.execSQL(createBulkSmsMessageTbSql);

        // conversation_id holds the message._id a row belongs to, and message_view joins on it. A
        // message with two rows here appears twice in the view.
        String createRichTextMessageTbSql = "CREATE TABLE rich_text_message (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "conversation_id INTEGER," + "convid TEXT," + "rich_message_type INTEGER,"
                + "pkgcount INTEGER," + "size INTEGER," + "process_size INTEGER,"
                + "file_md5 TEXT," + "url TEXT," + "save_path TEXT," + "click_status INTEGER,"
                + "time_long INTEGER," + "receive_status INTEGER," 
                + "audio_content TEXT," //语音转话内容
                + "ower_id INTEGER REFERENCES user(_id) " + " ON DELETE CASCADE" + ");";
        db.execSQL(createRichTextMessageTbSql);
        
        String discussionGroupRelationshipTb = "CREATE TABLE discussion_group_relationship  (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "group_uri TEXT," + "user_id INTEGER,"
                + "ower_id INTEGER REFERENCES user(_id) " + " ON DELETE CASCADE" + ");";
        // Links a discussion group uri to a user_id per owner, with a cascade from user like the
        // group and member tables.
        db.execSQL(discussionGroupRelationshipTb);
        
        String webAppTbSql = "CREATE TABLE app (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "app_status INTEGER DEFAULT 0,"
                + "app_url TEXT," + "desc TEXT," + "ams_version TEXT," + "icon_url TEXT,"
                + "name TEXT," + "package_name TEXT," + "owner TEXT,"
                + "app_version TEXT," + "full_screen TEXT," + "type INTEGER,"
                + "last_operate_time TEXT,"
                + "ower_id INTEGER REFERENCES user(_id) " + " ON DELETE CASCADE" + ");";
        // app_status defaults to 0. owner is also added by ALTER in addRecentConversationColumns
        // for files older than version 6.
        db.execSQL(webAppTbSql);

        // On version 3 files, migrateMessageTable adds the msg_* columns by ALTER and fills them
        // from the older msg_content, msg_status, msg_url and content_type columns. add_buddy_type
        // defaults to 0 for each new row.
        String systemMeesageTbSql = "CREATE TABLE system_message (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "msg_id INTEGER,"
                + "msg_sender_identifier TEXT," //消息标识
                + "msg_sender_uri TEXT," //消息方URI
                + "msg_title TEXT,"//消息标题
                + "msg_content TEXT,"
                + "msg_content_extra1 TEXT," //消息内容1
                + "msg_content_extra2 TEXT," //消息内容2
                + "msg_type INTEGER," //消息类型
                + "msg_operation_type INTEGER," //消息操作方式
                + "msg_operation_result INTEGER,"//原msg_status
                + "msg_create_time TEXT,"
                + "msg_url TEXT,"
                + "begin_time TEXT," + "end_time TEXT," + "auto INTEGER DEFAULT 0,"
                + "content_type TEXT," + "event_type TEXT," + "show_once INTEGER,"
                + "domain_value TEXT," + "mini TEXT,"
                + "ower_id INTEGER REFERENCES user(_id) ON DELETE CASCADE,"
                + "add_buddy_type INTEGER DEFAULT 0" + ");";
        db.execSQL(systemMeesageTbSql);
        // 系统通讯录联系人表
        String systemContactTbSql = "CREATE TABLE system_contact (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "english_chinese_order,"
                + "name TEXT,"
                + "phone TEXT,"
                + "sort_key TEXT," + "special_characters TEXT," + "sync_version TEXT,"
                + "user_id TEXT," + "version INTEGER," + "sid TEXT," + "iscmcc INTEGER,"
                + "sub_fetion INTEGER," + "isfriend INTEGER," + "need_download_photo INTEGER DEFAULT 1,"
                + "portrait_crc TEXT DEFAULT 0" + ");";
        // Has no ower_id, so its rows are shared by all accounts and are not removed when a user
        // row is deleted.
        db.execSQL(systemContactTbSql);

        // group_sort_key is also added by ALTER in addRecentConversationColumns for files below
        // version 6.
        String contactGroupTbSql = "CREATE TABLE contact_group " + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," 
        		+"group_sort_key TEXT,"
        		+ "ower_id INTEGER REFERENCES user(_id) " + " ON DELETE CASCADE," + "group_id INTEGER,"
                + "group_name TEXT);";
        db.execSQL(contactGroupTbSql);

        // Holds one row per contact-to-group link, keyed by user_id and ower_id.
        // contact_group_view returns one row per link, so a contact in two groups appears twice,
        // and a contact in no group appears once with a null group_id.
        String createRelationGroupTbSql = "CREATE TABLE contact_group_relation "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "group_id TEXT," + "ower_id INTEGER REFERENCES user(_id) "
                + " ON DELETE CASCADE," + "user_id INTEGER" + ");";
        db.execSQL(createRelationGroupTbSql);

        String smsBibleTabTbSql = "CREATE TABLE smsbible_tab (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "tab_id INTEGER,"
                + "ower_id INTEGER REFERENCES user(_id) " + " ON DELETE CASCADE," + "name TEXT,"
                + "msgcount INTEGER" + ");";
        // Tabs and their messages are separate per-user tables. smsbible_message has no column
        // pointing at a tab row, so nothing cascades from tab to message.
        db.execSQL(smsBibleTabTbSql);

        String smsbible_MessageTbSql = "CREATE TABLE smsbible_message "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "ower_id INTEGER REFERENCES user(_id) " + " ON DELETE CASCADE," + "message TEXT,"
                + "code TEXT," + "create_time INTEGER" + ");";
        db.execSQL(smsbible_MessageTbSql);

        // english_chinese_order has no declared type here, so it has no affinity, while the same
        // column is INTEGER in contact and the group tables.
        String createGroupMemberSql = "CREATE TABLE group_member "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + "english_chinese_order,"
                + "ower_id INTEGER REFERENCES user(_id) " + " ON DELETE CASCADE," + "group_uri TEXT,"
                + "uri TEXT," + "nickname TEXT," + "sort_key TEXT,"
                + "special_characters TEXT," + "identity INTEGER," + "user_id TEXT,"
                + "t6svcid INTEGER," + "iicnickname TEXT,"
                + "need_download_photo INTEGER DEFAULT 1,"
                + "portrait_crc TEXT DEFAULT 0" + ");";
        db.execSQL(createGroupMemberSql);

        // Has no owner column or foreign key, so no cascade reaches it.
        String createFeedSql = "CREATE TABLE feed (_id INTEGER PRIMARY KEY AUTOINCREMENT,userId TEXT,name TEXT,portrait TEXT,summary TEXT);";
        db.execSQL(createFeedSql);
        
    }

    /**
     * Must run after the tables it reads exist, since each view selects named columns from them.
     * The upgrade paths also call it after their ALTER steps for the same reason.
     */
    private void createViews(SQLiteDatabase db) {
        createMessageView(db);
        createContactGroupView(db);
    }

    private void createMessageView(SQLiteDatabase db) {
        // The LEFT JOIN keeps every message row, so a message with no rich_text_message row still
        // appears, with nulls in all rich_text_message columns. Every message column listed here
        // must exist in the message table. On upgraded files that holds only after
        // migrateMessageTable or addLegacyColumns and addRecentConversationColumns have run, which
        // is why refreshSchemaObjects comes last in those paths.
        String messageViewSql = "CREATE VIEW message_view AS "
                + "SELECT message._id,message.target,message.msg_id,message.content,"
                + "message.formated_content,message.receive_user_url,"
                + "message.create_date,message.message_type,message.ower_id,message.error_reason,"
                + "message.read_status,message.receive_type,message.send_flag,"
                + "message.content_type,message.send_sort_key,message.send_status,"
                + "message.sender_user_id,message.sender_nick_name,"
                + "message.from_sms_up,message.from_sms_down,message.member_action,"
                + "message.message_category,"
                + "rich_text_message.click_status,rich_text_message.convid,"
                + "rich_text_message.rich_message_type,rich_text_message.pkgcount,"
                + "rich_text_message.size,rich_text_message.process_size,"
                + "rich_text_message.file_md5,rich_text_message.url,"
                + "rich_text_message.time_long,rich_text_message.receive_status,"
                + "rich_text_message.conversation_id,rich_text_message.audio_content,"
                + "rich_text_message.save_path "
                + "FROM message as message LEFT JOIN rich_text_message as rich_text_message "
                + " ON (message._id = rich_text_message.conversation_id) ORDER BY send_sort_key";
        // A view is read-only in SQLite, so writes must go to message and rich_text_message.
        db.execSQL(messageViewSql);
    }

    private void createContactGroupView(SQLiteDatabase db) {
        // The match uses both user_id and ower_id, so one account's group links never attach to
        // another account's copy of the same contact.
        String contactGroupViewSql = "CREATE VIEW contact_group_view AS "
                + "SELECT contact._id,contact.contact_status,contact.english_chinese_order,contact.impresa,"
                + "contact.is_top,contact.local_name,contact.mobile_no,contact.need_download_photo,"
                + "contact.nick_name,contact.gender,contact.region,contact.birth_date,"
                + "contact.photo_path,contact.portrait_crc,contact.sid,contact.sort_key,"
                + "contact.special_characters,contact.uri,contact.user_id,contact.version,"
                + "contact.is_blocked,contact.carrier,contact.ower_id,"
                + "contact.services,contact.is_vip,gp.group_id "
                + "FROM contact as contact LEFT JOIN contact_group_relation as gp "
                + " ON (contact.user_id = gp.user_id and contact.ower_id = gp.ower_id)";
        db.execSQL(contactGroupViewSql);
    }

    /**
     * The helper calls this after onCreate or onUpgrade has committed, so those steps run on that
     * first open without the foreign key setting made here.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        // A read-only handle cannot take these settings, so it is opened without them.
        if (!db.isReadOnly()) {
            // SQLite leaves foreign key enforcement off on each new connection, so this runs on
            // every open. Without it, none of the ON DELETE CASCADE clauses in the schema take
            // effect. The setting is ignored inside a transaction, and onOpen runs outside one.
            db.execSQL("PRAGMA foreign_keys=ON;");
            db.execSQL("PRAGMA cache_size=8000;");
            db.execSQL("PRAGMA default_cache_size=9000;");
            db.execSQL("PRAGMA synchronous=OFF;(0)");
        }
    }

    /**
     * 创建数据库表和视图.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The helper runs this inside a transaction on a new file. If any statement fails, nothing
        // is kept and the file keeps version 0, so the next open tries onCreate again.
        createTables(db);
        createViews(db);

    }

    /**
     * 删除数据库表
     * 
     * @param db
     */
    private void dropTables(SQLiteDatabase db) {

        // IF EXISTS lets this run on files from any earlier version, where some of these tables
        // may never have been created.
        db.execSQL("DROP TABLE IF EXISTS nav_node");
        db.execSQL("DROP TABLE IF EXISTS nav_info");
        
        db.execSQL("DROP TABLE IF EXISTS message");
        db.execSQL("DROP TABLE IF EXISTS recent_conversation");
        db.execSQL("DROP TABLE IF EXISTS discussion_group_relationship");
        db.execSQL("DROP TABLE IF EXISTS discussion_group_member");
        db.execSQL("DROP TABLE IF EXISTS discussion_group");
        db.execSQL("DROP TABLE IF EXISTS bulk_sms_message");
        db.execSQL("DROP TABLE IF EXISTS rich_text_message");
        db.execSQL("DROP TABLE IF EXISTS app");
        db.execSQL("DROP TABLE IF EXISTS openapi");
        db.execSQL("DROP TABLE IF EXISTS system_contact");
        db.execSQL("DROP TABLE IF EXISTS contact_group_relation");
        db.execSQL("DROP TABLE IF EXISTS smsbible_tab");
        db.execSQL("DROP TABLE IF EXISTS smsbible_message");
        db.execSQL("DROP TABLE IF EXISTS contact_group");
        db.execSQL("DROP TABLE IF EXISTS system_message");
        db.execSQL("DROP TABLE IF EXISTS contact");
        db.execSQL("DROP TABLE IF EXISTS user");
        db.execSQL("DROP TABLE IF EXISTS group_member");
        
    }

    /**
     * 删除已创建的视图.
     * 
     * @param db
     */
    private void dropViews(SQLiteDatabase db) {
        // Views are dropped before tables in the oldv below 3 path, so no view is left pointing at
        // a dropped table while the tables are rebuilt.
        db.execSQL("DROP VIEW IF EXISTS contact_group_view");
        dropMessageView(db);
        db.execSQL("DROP VIEW IF EXISTS group_message_view");
    }

    /**
     * 删除消息视图.
     * 
     * @param db
     */
    private void dropMessageView(SQLiteDatabase db) {
        // Kept as a separate method from dropViews, which calls it. IF EXISTS makes it a no-op
        // when the view is absent.
        db.execSQL("DROP VIEW IF EXISTS message_view");
    }

    /**
     * The helper calls this inside a transaction, so a failing ALTER or copy rolls the whole step
     * back and the stored version stays at oldv. Each branch brings one exact old version all the
     * way to the current schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldv, int newv) {
        // Logs only when the debug flag is set.
        if (DebugLog.enabled) {
            DebugLog.log("FetionSQLiteOpenHelper", "old = " + oldv + "  new = " + newv);
        } 
        if (oldv != newv) {
            // Files below version 3 lose all stored rows, because their tables are dropped and
            // rebuilt empty. For example, oldv 2 drops the views and tables, then rebuilds them
            // exactly as onCreate does.
            if (oldv < 3) { // 版本号小于3的数据库重新初始化. 
                dropViews(db);
                dropTables(db);
                createTables(db);
                createViews(db);
            } else if (oldv == 3) {
                // Version 3 needs every later step. The message table is rebuilt first, so it
                // already has msg_id, formated_content and receive_user_url before
                // addLegacyColumns runs. That is why addLegacyColumns adds those three only when
                // oldv is above 3, since SQLite rejects ALTER ADD COLUMN for a column that already
                // exists.
                migrateMessageTable(db);
                addLegacyColumns(db, oldv);
                addRecentConversationColumns(db, oldv);
                refreshSchemaObjects(db);
            } else if (oldv == 4) {
                // For oldv 4, addLegacyColumns adds identify_sort to pg_group and, because 4 is
                // above 3, the three message columns. The columns for version 6 and the view and
                // openapi rebuild follow.
                addLegacyColumns(db, oldv);
                addRecentConversationColumns(db, oldv);
                refreshSchemaObjects(db);
            } else if (oldv == 5) {
                // Version 5 already has the legacy columns, so it only gets the version 6
                // additions and the rebuild.
                addRecentConversationColumns(db, oldv);
                refreshSchemaObjects(db);
            }
        }

    }

    /**
     * Copies message rows, and then discussion_message rows, into message_tmp, a table built by
     * createMessageTable with the current message columns. It then drops message, recreates it and
     * copies everything back. _id is never copied, so AUTOINCREMENT assigns fresh ids in insert
     * order: former message rows first, then former discussion rows. Columns absent from the old
     * message table, such as sender_user_id, come back null or with their defaults.
     */
    private void migrateMessageTable(SQLiteDatabase db) {
        // 重建message表
        createMessageTable("message_tmp", db);
        // 将message数据导入message_tmp表
        db.execSQL("insert into " + "message_tmp" + "(" + "content" + "," + "error_reason" + "," + "receive_type"
                + "," + "ower_id" + "," + "target" + "," + "read_status" + "," + "create_date" + ","
                + "send_status" + "," + "message_type" + "," + "content_type" + "," + "send_sort_key"
                + "," + "send_flag" + ")  " + "select " + "content" + "," + "error_reason" + ","
                + "receive_type" + "," + "ower_id" + "," + "target" + "," + "read_status" + ","
                + "create_date" + "," + "send_status" + "," + "message_type" + "," + "content_type"
                + "," + "send_sort_key" + "," + "send_flag" + " from message");
        // 将discussion_message数据导入message_tmp表
        db.execSQL("insert into " + "message_tmp" + "(" + "content" + "," + "error_reason" + "," + "receive_type"
                + "," + "ower_id" + "," + "target" + "," + "read_status" + "," + "create_date" + ","
                + "send_status" + "," + "message_type" + "," + "content_type" + "," + "send_sort_key"
                + "," + "send_flag" + "," + "from_sms_down" + "," + "from_sms_up" + ","
                + "member_action" + "," + "sender_nick_name" + "," + "sender_user_id" + ")  "
                + "select " + "content" + "," + "error_reason" + "," + "receive_type" + ","
                + "ower_id" + "," + "target" + "," + "read_status" + "," + "create_date" + ","
                + "send_status" + "," + "message_type" + "," + "content_type" + "," + "send_sort_key"
                + "," + "send_flag" + "," + "from_sms_down" + "," + "from_sms_up" + ","
                + "member_action" + "," + "sender_nick_name" + "," + "sender_user_id"
                + " from discussion_message");

        // 删除旧表
        db.execSQL("DROP TABLE IF EXISTS message");
        // Rebuilt from the same definition as message_tmp, so the copy below maps column for
        // column.
        createMessageTable("message", db);
        // The copy back carries every column filled by the two inserts above, so rows from both
        // old tables keep their sender and sms fields.
        db.execSQL("insert into message(" + "content" + "," + "error_reason" + "," + "receive_type"
                + "," + "ower_id" + "," + "target" + "," + "read_status" + "," + "create_date" + ","
                + "send_status" + "," + "message_type" + "," + "content_type" + "," + "send_sort_key"
                + "," + "send_flag" + "," + "from_sms_down" + "," + "from_sms_up" + ","
                + "member_action" + "," + "sender_nick_name" + "," + "sender_user_id" + ") "
                + " select " + "content" + "," + "error_reason" + "," + "receive_type" + ","
                + "ower_id" + "," + "target" + "," + "read_status" + "," + "create_date" + ","
                + "send_status" + "," + "message_type" + "," + "content_type" + "," + "send_sort_key"
                + "," + "send_flag" + "," + "from_sms_down" + "," + "from_sms_up" + ","
                + "member_action" + "," + "sender_nick_name" + "," + "sender_user_id"
                + " from message_tmp");

        // These contact columns exist in the current CREATE TABLE, but version 3 files lack them.
        // Each ALTER fails if the column is already there, which limits this method to version 3
        // files.
        db.execSQL("ALTER TABLE contact ADD COLUMN device_id Text;");
        db.execSQL("ALTER TABLE contact ADD COLUMN device_type TEXT;");
        db.execSQL("ALTER TABLE contact ADD COLUMN device_caps TEXT;");
        db.execSQL("ALTER TABLE contact ADD COLUMN score_level TEXT;");
        db.execSQL("ALTER TABLE contact ADD COLUMN services TEXT;");
        db.execSQL("ALTER TABLE contact ADD COLUMN space TEXT;");
        db.execSQL("ALTER TABLE contact ADD COLUMN show TEXT;");

        // 添加一个消息发送状态
        db.execSQL("ALTER TABLE recent_conversation ADD COLUMN message_status Text;");
        // 添加一个发送者的显示名字
        db.execSQL("ALTER TABLE recent_conversation ADD COLUMN sender_nickname Text;");
        // sender_nickname and message_status are added here, and addRecentConversationColumns adds
        // message_top_time later.
        db.execSQL("ALTER TABLE recent_conversation ADD COLUMN conversation_type INTEGER;");

        // 添加系统消息的一些字段
        db.execSQL("ALTER TABLE system_message ADD COLUMN msg_sender_identifier Text;");
        db.execSQL("ALTER TABLE system_message ADD COLUMN msg_sender_uri Text;");
        db.execSQL("ALTER TABLE system_message ADD COLUMN msg_content_extra1 Text;");
        db.execSQL("ALTER TABLE system_message ADD COLUMN msg_content_extra2 Text;");
        db.execSQL("ALTER TABLE system_message ADD COLUMN msg_operation_type Text;");
        db.execSQL("ALTER TABLE system_message ADD COLUMN msg_title Text;");
        db.execSQL("ALTER TABLE system_message ADD COLUMN msg_operation_result INTEGER;");

        // The new system_message columns take the values of the older ones in a single update.
        // Every existing row is copied, for example msg_title gets each row's msg_content.
        db.execSQL("update system_message set msg_title=msg_content,msg_operation_result=msg_status,msg_sender_uri=msg_url,msg_sender_identifier=content_type");
        // Only rows whose msg_type is 1 get this operation type. Other rows keep the null left by
        // the ALTER.
        db.execSQL("update system_message set msg_operation_type= '3' where msg_type=1");

        // 增加一个群通讯录版本
        db.execSQL("ALTER TABLE user ADD COLUMN pg_group_version TEXT;");
        // Columns added by ALTER get no default, so is_top and special_characters are null on
        // existing group and member rows, while fresh files default them to 0 and 1.
        db.execSQL("ALTER TABLE discussion_group ADD COLUMN is_top INTEGER;");
        db.execSQL("ALTER TABLE discussion_group ADD COLUMN sort_key INTEGER;");
        db.execSQL("ALTER TABLE discussion_group ADD COLUMN special_characters INTEGER;");
        db.execSQL("ALTER TABLE discussion_group ADD COLUMN english_chinese_order INTEGER;");
        db.execSQL("ALTER TABLE discussion_group_member ADD COLUMN is_top INTEGER;");
        db.execSQL("ALTER TABLE discussion_group_member ADD COLUMN special_characters INTEGER;");
        db.execSQL("ALTER TABLE discussion_group_member ADD COLUMN english_chinese_order INTEGER;");
        db.execSQL("ALTER TABLE discussion_group_member ADD COLUMN sort_key Text;");

        // 创建pg_group表
        String createPGGroupTbSql = "CREATE TABLE pg_group  (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uri TEXT," + "name TEXT," + "group_id INTEGER," + "identity TEXT,"
                + "display_title TEXT," + "group_nickename TEXT," + "iic_name TEXT,"
                + "msg_receive_policy INTEGER DEFAULT 1," + "sms_receive_policy INTEGER,"
                + "version TEXT," + "introduce TEXT," + "bulletin TEXT," + "group_type INTEGER,"
                + "category TEXT," + "group_rank INTEGER," + "portrait_crc TEXT,"
                + "max_rank INTEGER," + "searchable TEXT," + "current_member_count INTEGER,"
                + "limit_member_count INTEGER," + "join_approved_type TEXT,"
                + "get_group_portrait_hds TEXT," + "set_group_portrait_hds TEXT,"
                + "enable_member_invited INTEGER,"
                + "need_download_group_photo INTEGER," + "create_time TEXT," + "destroy_time TEXT,"
                + "sort_key INTEGER," + "is_top INTEGER DEFAULT 0,"
                + "special_characters INTEGER DEFAULT 1,"
                + "english_chinese_order INTEGER,"
                + "ower_id INTEGER REFERENCES user(_id) " + " ON DELETE CASCADE" + ");";
        // Version 3 files have no pg_group table, so it is created here, and addLegacyColumns adds
        // identify_sort next.
        db.execSQL(createPGGroupTbSql);

        // 删除临时表
        db.execSQL("DROP TABLE IF EXISTS " + "message_tmp");
        // 删除讨论组消息表
        db.execSQL("DROP TABLE IF EXISTS discussion_message");
    }

    /**
     * Must run after every column step in a path, because the views name columns that exist only
     * once those ALTERs have finished.
     */
    private void refreshSchemaObjects(SQLiteDatabase db) {
        dropViews(db);
        createViews(db);
        // Dropping and recreating openapi discards its stored rows on every upgrade from versions
        // 3, 4 and 5.
        recreateOpenapiTable(db);
    }

    /**
     * Adds the columns that version 5 introduced to files at version 3 or 4.
     */
    private void addLegacyColumns(SQLiteDatabase db, int oldv) {
        db.execSQL("ALTER TABLE pg_group ADD COLUMN identify_sort INTEGER DEFAULT 0;");
        // For version 3 files, migrateMessageTable has already recreated message with these three
        // columns, so adding them again would fail with a duplicate column error. Only versions 4
        // and 5 reach here with oldv above 3, and this method is called only for 3 and 4.
        if (oldv > 3) {
            db.execSQL("ALTER TABLE message ADD COLUMN msg_id TEXT;");
            db.execSQL("ALTER TABLE message ADD COLUMN formated_content TEXT;");
            db.execSQL("ALTER TABLE message ADD COLUMN receive_user_url TEXT;");
        }
    }

    /**
     * Adds the columns that version 6 introduced to five tables, not only recent_conversation. It
     * is called for every upgrade from 3, 4 or 5, and oldv is not consulted.
     */
    private void addRecentConversationColumns(SQLiteDatabase db, int oldv) {
        // Existing rows read the default '0' for message_top_time, the same as rows created by
        // onCreate.
        db.execSQL("ALTER TABLE recent_conversation ADD COLUMN message_top_time TEXT DEFAULT 0 ;");
        db.execSQL("ALTER TABLE rich_text_message ADD COLUMN audio_content TEXT;");
        db.execSQL("ALTER TABLE app ADD COLUMN owner Text;");
        db.execSQL("ALTER TABLE contact_group ADD COLUMN group_sort_key TEXT;");
        db.execSQL("ALTER TABLE contact ADD COLUMN is_vip INTEGER DEFAULT 0;");
    }

    /**
     * One definition serves both message and message_tmp, so the copy steps in migrateMessageTable
     * line up column for column. Unlike most tables here, ower_id has no ON DELETE CASCADE. With
     * foreign keys on, SQLite refuses to delete a user row while message rows still point at it.
     */
    private void createMessageTable(final String tableName, SQLiteDatabase db) {
        String table = "CREATE TABLE " + tableName + " " + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "msg_id TEXT,"
                + "content TEXT,"
                + "formated_content TEXT,"
                + "receive_user_url TEXT,"
                + "error_reason TEXT,"
                + "receive_type INTEGER DEFAULT 1,"
                + "ower_id INTEGER REFERENCES user(_id)," + "target INTEGER ,"
                + "read_status INTEGER,"
                + "create_date TEXT,"
                + "send_status INTEGER,"
                + "message_type INTEGER,"
                + "content_type TEXT,"
                + "send_sort_key INTEGER,"// 消息发送时间
                + "from_sms_down INTEGER DEFAULT 0,"// 标识群消息是否有对应的短信记录
                + "from_sms_up INTEGER DEFAULT 0,"// 标识群发短信是否在缓存表中有上行短信记录
                + "member_action INTEGER,"// 群版本和人员发生变化
                + "sender_nick_name TEXT," + "sender_user_id INTEGER," + "message_category INTEGER,"// 分类消息
                + "message_al TEXT,"
                + "send_flag INTEGER" + ");";
        // Fails if tableName already exists, which is why migrateMessageTable drops message before
        // recreating it.
        db.execSQL(table);
    }

    /**
     * Used only for audios_message in onCreate. SQLite gives the LONG columns NUMERIC affinity,
     * since the type name contains none of INT, CHAR, TEXT, BLOB, REAL or FLOA. ower_id has no
     * cascade, so the same delete rule as message applies.
     */
    private void createFileMessageTable(final String tableName, SQLiteDatabase db) {
        String table = "CREATE TABLE " + tableName
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "msg_id TEXT," + "content TEXT,"
                + "head_support_list TEXT," + "file_name TEXT," + "file_id TEXT,"
                + "file_size LONG, " + "ower_id INTEGER REFERENCES user(_id)," + "file_url TEXT,"
                + "file_time LONG ," + "head_target_group_uri TEXT," + "file_bitrate INTEGER,"
                + "file_result TEXT,"
                + "file_reason TEXT,"
                + "file_pragma TEXT)";

        db.execSQL(table);
    }

    /**
     * Shared by onCreate and recreateOpenapiTable, so fresh and upgraded files get the same
     * openapi columns.
     */
    private void createOpenapiTable(SQLiteDatabase db) {
        String webAppTbSql = "CREATE TABLE openapi (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "open_status INTEGER DEFAULT 0,"
                + "downloadUrl TEXT," + "androidSign TEXT," + "open_desc TEXT,"
                + "mainIcon TEXT," + "open_name TEXT," + "open_package TEXT,"
                + "open_app_id TEXT," + "officialWebsite TEXT," + "suffixIcon TEXT," + "createTime TEXT,"
                + "last_operate_time TEXT,"
                + "ower_id INTEGER REFERENCES user(_id) " + " ON DELETE CASCADE" + ");";
        db.execSQL(webAppTbSql);
    }
    

    /**
     * 升级数据库，删除openapi表并重建
     * 
     * @param db
     */
    private void recreateOpenapiTable(SQLiteDatabase db) {
        // IF EXISTS covers files where openapi was never created before it is rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS openapi");
        createOpenapiTable(db);
    }
}
