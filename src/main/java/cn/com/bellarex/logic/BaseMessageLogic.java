/*
 * Sends text, SMS-type and media messages for subclasses and keeps the message, rich-text and
 * recent-conversation tables in step with each send. A send either starts fresh from intent
 * extras, with a new UUID msg_id and a row saved through the subclass's saveMessage, or resends an
 * existing message row looked up by its _id, which is first marked as sending. Both paths upsert
 * the conversation row keyed by target and hand the SocketRequest from an overridable build hook
 * to service.submitTask. The shared FileTransfer is configured once from server config, runs image
 * downloads, and has its tasks cancelled in onDestroy.
 */
package cn.com.bellarex.logic;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.DebugLog;
import cn.com.bellarex.http.HttpRequest2;
import cn.com.bellarex.http.HttpResponse2;
import cn.com.bellarex.http.SocketRequest;
import cn.com.bellarex.navigation.FileTransfer;
import cn.com.bellarex.prefs.ClientInfo;
import cn.com.bellarex.prefs.EventStats;
import cn.com.bellarex.prefs.ServerConfig;
import cn.com.bellarex.service.FetionService;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.FileUtils;
import cn.com.bellarex.util.LogUtil;
import cn.com.bellarex.util.RegexUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

public abstract class BaseMessageLogic extends BaseLogic{
	protected final FetionService service;
	/**
	 * Holds the size limit and extension list read from server config, and also runs attachment
	 * downloads, which is why onDestroy cancels its tasks.
	 */
	protected final FileTransfer shareRestrictions;
	private final int messageLimit=3;
	
	/**
	 * Actions are registered only when at least one is given. The size limit is applied only when
	 * the config value is numeric. The extension list is applied only when the value contains a
	 * ';', so a single value with no separator leaves the list unset.
	 */
	public BaseMessageLogic(FetionService service, String... actions) {
		super(service);
		this.service = service;
		if(actions!=null&&actions.length>0){
			this.service.registerAction(this, Arrays.asList(actions));
		}
		shareRestrictions=new FileTransfer();
		String shareLimitSize = ServerConfig.getString(this.service,
				AccountState.getLoginName(), 
				"max-share-content-size", null);
		if (RegexUtil.isNumeric(shareLimitSize)) {
			shareRestrictions.setSizeLimit(Long.parseLong(shareLimitSize));
		}

		String allowShare = ServerConfig.getString(this.service,
				AccountState.getLoginName(), 
				"forbidden-share-content-type", null);
		if (allowShare != null && allowShare.contains(";")) {
			shareRestrictions.setAllowedExtensions(allowShare.split(";"));
		}
	}
	
	/**
	 * 发送消息
	 * @param intent 传递的参数intent
	 * @param fromDb 消息是否是从数据库中获得,此时会从数据库中获得content
	 * @param messageCategory 消息类别，上层传递过来
	 * @param messageType 会话表中的消息类型,上层传递过来
	 * @param converType 消息表中的消息类型，从数据库获得时以数据库中的值为准
	 * @return 消息表中的消息id
	 */
	protected  long sendMessage(Intent intent,boolean fromDb,
			int messageCategory,int messageType,int converType){
		// -1 marks "no row yet"; a resend must replace it with the _id extra.
		long messageId=-1;
		if(fromDb){
			// The id is read as an int extra and widened to long.
			messageId=intent.getIntExtra("_id",-1);
		}
		// A resend without an _id records a stats event and returns -1 before any table is
		// touched.
		if(messageId==-1&&fromDb){
			EventStats.onEvent(11523010006L);
			return -1;
		}
		String msgId=null;
		String target=null;
		String content=null;
		// These intent values are defaults; on the resend path the stored row overwrites them.
		String formatContent=intent.getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.EXTRA_MSG_FORMAT_CONTENT");
		String contentType=intent.getStringExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONTENT_TYPE");
		if(fromDb){
			//如果该消息是从数据库中拿取
			markSending(messageId);
			Cursor cursor=null;
			try{
				Uri sql=ContentUris.withAppendedId(ProviderUris.messageUri, messageId);
				cursor=service.getContentResolver().query(sql,
						null, null,null,null);
				// If no row is found, content and target stay null and converType keeps the
				// caller's value. The catch only logs, and only when debug logging is on, so the
				// send still goes ahead.
				if (null != cursor && cursor.moveToFirst()) {
					content = cursor.getString(cursor.getColumnIndex("content"));
					target = cursor.getString(cursor.getColumnIndex("target"));
					contentType=cursor.getString(cursor.getColumnIndex("content_type"));
					converType=cursor.getInt(cursor.getColumnIndex("message_type"));
					msgId=cursor.getString(cursor.getColumnIndex("msg_id"));
					formatContent=cursor.getString(cursor.getColumnIndex("formated_content"));
				}
			}catch(Exception e){
				if(DebugLog.enabled){
					DebugLog.log("BaseMessageLogic", e.getMessage());
					e.printStackTrace();
				}
			}finally{
				if(cursor!=null) cursor.close();
			}
		}else{
			msgId =  UUID.randomUUID().toString();
			target=intent.getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET");
			formatContent=intent.getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.EXTRA_MSG_FORMAT_CONTENT");
			content = intent.getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.EXTRA_MSG_CONTENT");
			// The new row id links the rich-text row and the request to this message. converType
			// is passed in the int slot named contentType, and the content-type string in the slot
			// named type.
			messageId = saveMessage(content, formatContent, msgId, target, converType, contentType);
		}
		
		ContentValues values = new ContentValues();
		// 更新个人会话，和对话类型
		String createDateStr = DateFormat.format("yyyy-MM-dd kk:mm:ss",
				System.currentTimeMillis()).toString();
		values.put( "last_active_date",
				createDateStr);
		
		// Epoch milliseconds, so conversations sort by their latest send.
		values.put( "send_sort_key",
				System.currentTimeMillis());

		values.put("target", target);
		values.put("message_category", messageCategory);
		values.put("message_type", messageType);
		values.put("content", content);
		SocketRequest request=null;
		
		// converType 6 is logged as an SMS send and gets conversation_type 1; every other type
		// gets 0. Categories 4, 2 and 1 are logged as group, discussion group and user sends, and
		// any other category logs nothing.
		if(converType==6){
			//短信消息日志
			if(messageCategory==4){
				LogUtil.logAction("群组发送短信");
			}else if(messageCategory==2){
				LogUtil.logAction("讨论组发送短信");
			}else if(messageCategory==1){
				LogUtil.logAction("用户发送短信");
			}
			values.put("conversation_type", 1);
		}else{
			//文字消息日志
			if(messageCategory==4){
				LogUtil.logAction("群组发送文本消息");
			}else if(messageCategory==2){
				LogUtil.logAction("讨论组发送文本消息");
			}else if(messageCategory==1){
				LogUtil.logAction("用户发送文本消息");
			}
			values.put("conversation_type", 0);
		}
		saveConversation(values);
		
		// An empty formatted body falls back to the raw content, so the request always carries the
		// text that was stored.
		if(TextUtils.isEmpty(formatContent)){
			formatContent=content;
		}
		if(converType== 6){
			request=buildSendRequest(intent,messageId,target,formatContent,fromDb);
		}else if(converType==5){
			// Only a fresh converType-5 send gets a rich-text row, of type 8 with no path or URL.
			// A resend is assumed to have one already.
			if (!fromDb) {
				int richType = 8;
				insertRichMessage(messageId, richType,
						null,null);
				
			}
			request=buildRequest(intent,messageId,msgId,target,formatContent,contentType,fromDb);
		}else{
			request=buildRequest(intent,messageId,msgId,target,formatContent,contentType,fromDb);
		}
		service.submitTask(request);
		return messageId;
	}
	
	
	/**
	 * Must insert the message row and return its id. sendMessage and sendMediaMessage use that id
	 * as the conversation_id of rich-text rows.
	 */
	public abstract  long  saveMessage(String content,String formatContent,
			String msgId,String target,int contentType,String type);
	/**
	 * 创建消息的发送包结构
	 * @param intent 待发送的消息
	 * @param messageId 消息表中的消息ID
	 * @param msgId 消息uuid
	 * @param target 会话目标
	 * @param content 发送的内容，可能为格式化后的内容
	 * @param contentType 发送文字的内容类型
	 * @param fromDb 消息是否是从数据库中获得
	 * @return 返回此次的发包
	 */
	public abstract SocketRequest<?,?> buildRequest(Intent intent,long messageId,
			String msgId,String target,String content,String contentType,boolean fromDb);

	/**
	 * 下载图片
	 */
	public void handleImageDownload(final Intent intent) {
		// This one extra is used both as the message table _id and as the rich-text
		// conversation_id.
		final String conversationId = intent.getStringExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONVERSATION_ID");
		Cursor messageCursor = null;
		Cursor richCursor = null;
		try {
			// Receive image rich message.
			int messageCategory = -1;
			// If no message row exists, the category stays -1 and the method falls through to
			// broadcasting a null image path.
			messageCursor = service.getContentResolver().query(ProviderUris.messageUri,
							new String[] {"message_category"},
							"_id = ?",
							new String[] {conversationId}, null);

			if (messageCursor != null && messageCursor.moveToFirst()) {
				messageCategory = messageCursor.getInt(messageCursor
						.getColumnIndex("message_category"));
			}
			richCursor = service.getContentResolver().query(
					ProviderUris.richTextMessageUri, null,
					"conversation_id = ?", new String[] {conversationId}, null);

			if (richCursor != null && richCursor.moveToFirst() && messageCategory != -1) {
				final String imagePath = richCursor.getString(richCursor
						.getColumnIndex("save_path"));
				final String url = richCursor.getString(richCursor
						.getColumnIndex("url"));
				long size = richCursor.getLong(richCursor
						.getColumnIndex("size"));
				final String fileMd5=richCursor.getString(richCursor
                        .getColumnIndex("file_md5"));

				// A download starts only when no path is saved and file_md5 contains a '.'. The
				// dot's position is needed to build the local file name.
				if ((TextUtils.isEmpty(imagePath))&&(fileMd5!=null&&fileMd5.contains("."))) {//只有在未保存路径时，才执行下载动作
					FileTransfer.DownloadCallback callback=new FileTransfer.DownloadCallback(){
						File file;
					    @Override
	                    public void onNotFound() {
	                    }
					    @Override
					    public void onChunk(String userId, String fileName, byte[] data,
					            long move) {
					        // The file is created lazily on the first chunk.
					        if(file==null){
					            // For a file_md5 of "abc.jpg", Config.bigSuffix is inserted before
					            // ".jpg", giving "abc" + bigSuffix + ".jpg".
					            String extname= new StringBuffer(fileMd5).insert(fileMd5.lastIndexOf("."), Config.bigSuffix).toString();
	                            file = new File(extname);
	                            if(!file.exists()){
	                                FileUtils.createFile(file);
	                            }
					        }
					        // If createFile did not produce the file, the chunk is dropped instead
					        // of written.
					        if(file.exists()){
					            FileUtils.writeChunk(file, data, move);
	                        }
					    }
						@Override
						public void onProgress(long cur,long total) {
							// save_path is stored only when the written length equals total. The
							// intent gets the path whenever the file exists, and the broadcast is
							// sent even if no chunk ever arrived.
							if (cur >= total) {
								if (file != null && file.exists()) {
									if (total == file.length()) {
										ContentValues values = new ContentValues();
										values.put( "save_path", file.getAbsolutePath());
										service.getContentResolver().update(ProviderUris.richTextMessageUri, values, "conversation_id=?", new String[] { conversationId });
									}
									intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_IMAGE_PATH", file.getAbsolutePath());
								}
								service.sendBroadcast(intent);
							}
						}
						@Override
						public void onFailed() {
							if (file != null && file.exists())
								file.delete();
							service.sendBroadcast(intent);
						}
						@Override
						public HttpResponse2 execute(HttpRequest2 request) {
							return service.executeRequest(request);
						}
						
					};
					
					// Category 1 uses the single download. Categories 2 and 3 use the group
					// download, which also sends the md5 and client version. Any other category
					// starts nothing and broadcasts nothing.
					if (1 == messageCategory) { // Single
					    shareRestrictions.download(url, size, AccountState.getCredential(),callback);
					} else if (3 == messageCategory
							|| 2 == messageCategory) {
						shareRestrictions.downloadForGroup(url, size, fileMd5, AccountState.getCredential(), "Android Launcher",
                                ClientInfo.getVersionName(service), callback);
					}
				} else {
                    // Also reached when file_md5 has no '.'. In that case the broadcast carries
                    // the stored path even if it is empty.
                    intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_IMAGE_PATH", imagePath);
                    service.sendBroadcast(intent);
                }
			} else {
				// Reached when either the message row or the rich-text row is missing.
				intent.putExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_IMAGE_PATH", (String) null);
				service.sendBroadcast(intent);
			}

		} finally {
			if (messageCursor != null)
				messageCursor.close();
			if (richCursor != null)
				richCursor.close();
		}
	}
	/**
	 * Unlike sendMessage, a resend with no _id returns silently, with no stats event.
	 */
	protected void sendMediaMessage(final Intent intent,boolean fromDb,int messageCategory) {
		long messageId=-1;
		if(fromDb){
			messageId=intent.getIntExtra("_id",-1);
		}
		if(fromDb&&messageId==-1)return;
		String contentType=intent.getStringExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONTENT_TYPE");
		SocketRequest request=null;
		ContentResolver resolver = service.getContentResolver();
		String content=null;
		String target=null;
		String msgId=null;
		if(fromDb){
			// If the row is missing, content, target and msgId all stay null.
			String[] datas=queryMessageFields(messageId);
			if(datas!=null){
				content=datas[0];
				target=datas[1];
				msgId=datas[2];
			}
		}else{
			msgId=UUID.randomUUID().toString();
			target=intent.getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET");
			content=intent.getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.EXTRA_MSG_CONTENT");
		}
		// 追加扩展名
		if (null != content && !content.endsWith(".amr")) {
			content += ".amr";
		}
		ContentValues values;
		int videoType=-1;
		// 1 selects video, 0 a file and 2 audio. Any other value builds no request, so nothing is
		// submitted.
		videoType=intent.getIntExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_VIDEO_SIGN", -1);
		// A resend always goes through buildFileRequest whatever the video sign. The row is marked
		// as sending and the conversation updated only if a request was built. The conversation
		// target comes from the intent extra, not from the stored row.
		if(fromDb){
			//二进制格式的文件请求对象
			request = buildFileRequest(intent,target,messageId,fromDb);
				// 如果传输请求创建成功
			if (request != null) {
				markSending(messageId);
				// 保存到会话表
				values = new ContentValues();
				values.clear();
				values.put("last_active_date", DateFormat.format("yyyy-MM-dd kk:mm:ss",
								System.currentTimeMillis()).toString());

				values.put("send_sort_key", System.currentTimeMillis());
				values.put("target",intent.getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET"));
				values.put("message_category", messageCategory);
				values.put("message_type", 3);
				values.put("content", content);
				
				saveConversation(values);
				service.submitTask(request);
			}
			return;
		}
		switch (videoType) {
		
		case 1:
			// 视频消息
			request = buildVideoRequest(intent.getByteArrayExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_VIDEO_CONTENT"),
					intent.getStringExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONVERSATION_ID"),
					intent.getIntExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_VIDEO_CONTENT_INDEX", -1));	
			break;
		case 0:
			// 如果是二进制格式的文件
			request = buildFileRequest(intent,target,messageId,fromDb);
			break;
		case 2:
			// 音频消息，未失败时保存消息、富文本消息和会话
			if (intent.getIntExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_AUDIO_FAIL", 0) == 0) {
				int category = 3;
				long converId = saveMessage(content,null,msgId,target,2, contentType);
				insertRichMessage(converId, 3, content,null);
				// 保存到会话表
				values = new ContentValues();
				values.put("last_active_date", DateFormat.format("yyyy-MM-dd kk:mm:ss",
						System.currentTimeMillis()).toString());
				values.put("target",intent.getStringExtra("cn.com.bellarex.logic.BaseMessageLogic.CONVERSATION_TARGET"));
				values.put("message_category", messageCategory);
				values.put("message_type", category);

				saveConversation(values);
			}
			int packageSize = intent.getIntExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_AUDIO_MESSAGE_PACKAGE_SIZE", -1);
			short timeLong = intent.getShortExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_AUDIO_MESSAGE_TIME_LENGTH", (short) -1);
			String conversationId = intent.getStringExtra("cn.com.bellarex.logic.MessageLogic.EXTRA_MESSAGE_CONVERSATION_ID");
			values = new ContentValues();
			values.put("time_long", timeLong);
			// The rich-text row is matched by save_path equal to the .amr path. That is the row
			// inserted above, or an earlier row with the same path when the fail flag is set.
			resolver.update(ProviderUris.richTextMessageUri, values,"save_path=? ", new String[] {content});
			request = buildAudioRequest(intent,conversationId, packageSize, timeLong, content,false);
			break;
		}
		// The default hooks return null, so a subclass that overrides none of them sends nothing
		// here.
		if(request!=null){
			service.submitTask(request);
		}
	}


	/**
	 * 创建音频消息的发送请求
	 * @param intent
	 * @param conversationId
	 * @param packageSize
	 * @param timeLong
	 * @param content 待上传的amr文件
	 */
	protected   SocketRequest<?,?> buildAudioRequest(Intent intent,String conversationId,
			int packageSize,short timeLong,String content,boolean fromDb){
		// The default builds nothing. A subclass must override this for audio sends to reach the
		// network.
		return null;
	}
	/**
	 * The default builds nothing, so video sends submit no request.
	 */
	protected SocketRequest<?,?> buildVideoRequest(byte[] content,String conversationId,int contentIndex){
		return null;
	}
	
	
	
	/**
	 * The default builds nothing. For resends, this also means the row is never marked as sending.
	 */
	protected  SocketRequest<?,?> buildFileRequest(Intent intent,String targetId,long messageId,boolean fromDb){
		return null;
	}
	/**
	 * The row is created with click_status 1. Returns the new row id parsed from the insert URI,
	 * or -1 when the provider returns none.
	 */
	public long insertRichMessage(long conversationId, int richMessageType, String savePath, String url) {
		ContentValues richValues = new ContentValues();
		richValues.put("conversation_id", conversationId);
		richValues.put("rich_message_type", richMessageType);
		richValues.put("save_path", savePath);
		richValues.put("click_status",1);
		richValues.put("url", url);
		Uri uri = service.getContentResolver().insert(ProviderUris.richTextMessageUri, richValues);
		return (uri == null) ? (-1) : (ContentUris.parseId(uri));
	}
	/**
	 * Upserts the recent-conversation row keyed by target. A null target or null values write
	 * nothing. An update keeps the existing title and unread count. An insert adds a display title
	 * when buildDisplayTitle yields one and starts unread_count at 0.
	 */
	protected void saveConversation(ContentValues values){
		if(values==null||(values.getAsString("target"))==null){
			return;
		}
		ContentResolver resolver=service.getContentResolver();
		Cursor cursor=null;
		String target=values.getAsString("target");
		try{
			cursor=resolver.query(ProviderUris.recentConversationUri, 
					new String[]{"_id"}, "target=?", 
					new String[]{target}, null);
			if(cursor!=null&&cursor.getCount()>0){
				//说明存在该会话，则更新
				resolver.update(ProviderUris.recentConversationUri, values, "target=?", 
						new String[]{target});
			}else{
				if(!TextUtils.isEmpty(target)){
					String nickname=buildDisplayTitle(target);
					if(!TextUtils.isEmpty(nickname)){
						values.put("display_title", nickname);
					}
					values.put("target", target);
				}
				values.put("unread_count",0);
				resolver.insert(ProviderUris.recentConversationUri, values);
			}
		}finally{
			if(cursor!=null){cursor.close();}
		}
	}
	/**
	 * The default gives no title, so new conversation rows are inserted without display_title.
	 */
	protected String buildDisplayTitle(String sipAccount){
		return null;
	}
	
	/**
	 * Returns content, target and msg_id in that order, or null when no row has this id.
	 */
	public String[] queryMessageFields(long id){
		Cursor cursor=null;
		try {
			Uri messageUri=ContentUris.withAppendedId(ProviderUris.messageUri, id);
			cursor = service.getContentResolver().query(messageUri,
					null, 
					null,null,null);
			if (cursor != null ) {
				if(cursor.moveToFirst()){
					return new String[]{
							cursor.getString(cursor.getColumnIndex("content")),//content
							cursor.getString(cursor.getColumnIndex("target")),//target
							cursor.getString(cursor.getColumnIndex("msg_id"))//msgId
					};
				}
			}
		}finally{
			if(cursor!=null){cursor.close();}
		}
		return null;
	}
	/**
	 * 传入的参数为intent，该intent可能取自后台数据库已有记录
	 * @param intent
	 * @param messageId
	 * @param target
	 * @param formatContent 此字段为初始消息内容，不一定与content相同。
	 * @param fromDb
	 */
	protected SocketRequest<?,?>buildSendRequest(Intent intent,long messageId,
			String target,String formatContent,boolean fromDb){return null;}
	
	
	/**
	 * An empty hook for subclasses.
	 */
	protected void onTransferComplete(File file,File thumbFile,String conversationId,String msgId,
			String target) {

	}
	
	/**
	 * Sets send_status 2 and resets send_sort_key and create_date to now, so a resent message
	 * sorts as if newly created.
	 */
	protected void markSending(long selfId){
		
		ContentValues values=new ContentValues();
		values.put("send_status", 2);
		
		//为发送排序键赋值
		values.put("send_sort_key", System.currentTimeMillis());
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date=sdf.format(new Date());
		values.put("create_date", date);
		service.getContentResolver().update(ContentUris.withAppendedId(ProviderUris.messageUri, selfId), values, null, null);
		values.clear();
	}
	/**
	 * The argument must be a numeric row _id. Integer.parseInt throws for anything else. Returns
	 * that row's msg_id column, or null if no row exists.
	 */
	public String getMsgIdById(String msgId){
		Cursor cursor=null;
		String id=null;
		try {
			cursor =service.getContentResolver().query(
					ContentUris.withAppendedId(ProviderUris.messageUri, Integer.parseInt(msgId)), null, null,
					null, null);
			if(cursor!=null&&cursor.moveToFirst()){
				id=cursor.getString(cursor.getColumnIndex("msg_id"));
			}
		} finally {
			if(cursor!=null)cursor.close();
		}
		return id;
	}
	
	
	
	/**
	 * Empty here.
	 */
	public void handleIntent2(Intent intent) {
	}

	@Override
	public void onDestroy() {
		if(shareRestrictions!=null){
		    //将该任务对象中所有下载任务取消
			shareRestrictions.cancelAll();
		}
		super.onDestroy();
	}

	/**
	 * Refreshes the status, date and sort key of an existing conversation only. Unlike
	 * saveConversation, it never inserts a row.
	 */
	public void updateSendStatus(String target,int status){
		ContentValues values=new ContentValues();
		String createDateStr = DateFormat.format("yyyy-MM-dd kk:mm:ss",
				System.currentTimeMillis()).toString();
		values.put( "last_active_date",
				createDateStr);
		
		values.put( "send_sort_key",
				System.currentTimeMillis());

		values.put("target", target);
		values.put("send_status", status);
		
		// values is never null at this point, so only a null target stops here.
		if(values==null||(values.getAsString("target"))==null){
			return;
		}
		ContentResolver resolver=service.getContentResolver();
		Cursor cursor=null;
		try{
			cursor=resolver.query(ProviderUris.recentConversationUri, 
					new String[]{"_id"}, "target=?", 
					new String[]{target}, null);
			if(cursor!=null&&cursor.getCount()>0){
				//说明存在该会话，则更新
				resolver.update(ProviderUris.recentConversationUri, values, "target=?", 
						new String[]{target});
			}
		}finally{
			if(cursor!=null){cursor.close();}
		}
	}

}
