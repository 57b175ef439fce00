package cn.com.bellarex.logic;

import android.content.ContentProviderOperation;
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
import cn.com.bellarex.http.CmdEntity;
import cn.com.bellarex.message.media.RichTextParser;
import cn.com.bellarex.protobuf.receiver.BNAsynPGGetGroupInfoV5Group;
import cn.com.bellarex.protobuf.receiver.BNAsynPGGetGroupInfoV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNAsynPGGetPersonalInfoV5PersonalProperty;
import cn.com.bellarex.protobuf.receiver.BNAsynPGGetPersonalInfoV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGGroupListReq;
import cn.com.bellarex.protobuf.receiver.BNPGGroupListV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGReceiveMessageV5ReqArgs;
import cn.com.bellarex.service.FetionService;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.FetionProvider;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.LogUtil;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives server pushes for group lists, group info, per-user group settings and group messages,
 * and writes them to the content provider in batches.
 */
public class ReceiverLogic extends BaseLogic {

	/**
	 * Holds group-list rows (uri, identity, identify_sort) for groups not yet stored locally,
	 * keyed by group uri, until their full group info arrives and flushGroupInfo merges them in.
	 */
	private Map<String, ContentValues> pendingValues;
	private int onlineMessageCount;
	private ContentValues messageValues;
	private FlushTask syncTask;
	private StringBuffer buffer;
	private final Object groupLock;
	private final List<BNAsynPGGetGroupInfoV5Group> pendingGroups;
	private final Timer timer;
	private ContactReloadTask flushTask;
	PictureMessageBuffer pictureBuffer;
	private final FetionService service;

	// 在群锁内批量写入缓存的群信息
	private class ContactReloadTask extends TimerTask {
		/**
		 * Set only after a flush has finished, so receiveGroupInfo can tell a finished task from
		 * one still waiting to run.
		 */
		private boolean done = false;
		@Override
		public void run() {
			synchronized (groupLock) 
			{
				flushGroupInfo();
				done = true;
				return;
			}
		}
		
		public boolean isDone() 
		{
			return done;
		}

	}

	// 在锁内执行同步
	private class FlushTask extends TimerTask 
	{
		private boolean done = false;
		@Override
		public void run() 
		{
			synchronized (lock) 
			{
				syncGroups();
				done = true;
				return;
			}
		}

		public boolean isDone() 
		{
			return done;
		}
	}

	/**
	 * Skips all work when the stored pg_group_version equals the pushed version and no rows are
	 * pending. Otherwise it reconciles local groups against the server list.
	 */
	private void onPgGroupList(final CmdEntity cmd)
	{
		BNPGGroupListV5ReqArgs args = (BNPGGroupListV5ReqArgs)cmd.getArgs();
		if (args.getGroups()!=null && args.getGroups().size()>0)
		{      
	        String version = args.getVersion();
	        Cursor c = null;
	        String versionDb = null;
	        try
	        {
	        	// The user row is keyed by service.getStatusCode(-1). A failed query leaves
	        	// versionDb null, which forces a full reconcile.
	        	c = service.getContentResolver().query(ProviderUris.userUri, new String[] {"pg_group_version"}, "_id=?", new String[]{"" + service.getStatusCode(-1)},null);	          
	        	if (c!=null && c.moveToFirst())
	        	{
	        		versionDb = c.getString(c.getColumnIndex("pg_group_version"));	          
	        	}
	        }
	        catch (Exception e)
	        {
	        	if(DebugLog.enabled)
	          {
	        	  DebugLog.log("ReceiverLogic", "method doGetPgGroupList has exception:" + e.getMessage());
	          }
	        }
	        finally 
	        {
	        	if(c != null)
	        	{
	        		c.close();
	        	}
	        }
	        
	        if (pendingValues != null
			|| TextUtils.isEmpty(versionDb) || !versionDb.equals(version)) 
	        {
	        	List<BNPGGroupListReq> groupList = args.getGroups();
	        	int size = groupList.size();
	        	// Reuses an existing map so rows from an earlier list that are still waiting for
	        	// their group info are kept.
	        	if (size > 0 && pendingValues == null)
	        	{
	        		pendingValues = new HashMap<String, ContentValues>();
	        	}
	        	ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(size);
	        	        
	        	c = null;
	        	List<String> uriListLocal = new ArrayList<String> ();
	        	try
	        	{
	        		c = service.getContentResolver().query(ProviderUris.pgGroupUri, new String[] {"uri"}, null, null, null);
	        		if (c!=null && c.getCount()>0)
	        		{
	        			while (c.moveToNext()) 
	        			{	        			
	        				String groupId = c.getString(c.getColumnIndex("uri"));
	        				uriListLocal.add(groupId);
	        			}
	        		}
	        	}
	        	catch (Exception e)
	        	{
	        		if(DebugLog.enabled)
	        		{
	        			DebugLog.log("ReceiverLogic", "method doGetPgGroupList has exception:" + e.getMessage());
	        		}
	        	}
	        	finally 
	        	{
	        		if(c != null)
	        		{
	        			c.close();
	        		}
	        	}
	        	List<String> uriListServer = new ArrayList<String> ();
	        	for(BNPGGroupListReq pgTemp : groupList)
	        	{
	        		String groupUri = pgTemp.getUri();
	        		uriListServer.add(groupUri);
	      
	        		// New groups are not inserted here. They wait in pendingValues, because
	        		// flushGroupInfo checks that "name" is present, and only the group info
	        		// supplies it.
	        		if(!uriListLocal.contains(groupUri))
	        		{
	        			ContentValues values = new ContentValues();
	        			values.put("uri", groupUri);
	        			values.put("identity", pgTemp.getIdentity());
	        			// identify_sort is 1 only when identity is 4, else 0. Integer.valueOf
	        			// throws on an identity that is not numeric.
	        			values.put("identify_sort", (Integer.valueOf(pgTemp.getIdentity())==4) ? 1 : 0);
	        			pendingValues.put(groupUri, values);
	        		}	        	
	        	}
	        	for(String uriLocal : uriListLocal)
	        	{
	        		// Local groups missing from the server list are deleted. Groups still listed
	        		// get their identity refreshed.
	        		if(!uriListServer.contains(uriLocal))
	        		{
	        			operations.add(ContentProviderOperation.newDelete(ProviderUris.pgGroupUri).withSelection("uri=?", new String[]{uriLocal}).build());
	        		}
	        		else
	        		{
	        			// uriListServer is filled in the same order as groupList, so the index
	        			// found in one also picks the matching entry in the other.
	        			BNPGGroupListReq pgTemp = groupList.get(uriListServer.indexOf(uriLocal));
	        			ContentValues values = new ContentValues();
	        			values.put("identity", pgTemp.getIdentity());
	        			values.put("identify_sort", (Integer.valueOf(pgTemp.getIdentity())==4) ? 1 : 0);
	        			operations.add(ContentProviderOperation.newUpdate(ProviderUris.pgGroupUri).withValues(values).withSelection("uri=?", new String[]{uriLocal}).build());	        			
	        		}
	        	}
	        	ContentValues values = new ContentValues();
	        	values.put("pg_group_version", version);
	        	// The new version goes into the same batch, so a batch that fails does not record
	        	// a version that was never applied.
	        	operations.add(ContentProviderOperation.newUpdate(ProviderUris.userUri).withValues(values).withSelection("_id=?", new String[]{"" + service.getStatusCode(-1)}).build());
	        	//批量存储群信息
	        	if(operations.size()>0)
		        {
		        	try
		        	{
		        		service.getContentResolver().applyBatch("cn.com.bellarex", operations);
		        	}
		        	catch (Exception e)
		        	{
		        		if(DebugLog.enabled)
		        		{
		        			DebugLog.log("ReceiverLogic", "Batch Insert PgGroup exception:" + e.getMessage());
		        		}
		        	}
		        }
	        }
		}
	}

	/**
	 * Must be called while holding groupLock. It merges each pending group with any waiting list
	 * row, then inserts or updates it and renames its conversation entry.
	 */
	private void flushGroupInfo() 
	{
		if (pendingGroups!=null && pendingGroups.size()>0)
		{		
			final String[] requireFields = {"name"};
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			ContentValues values2 = null;
			for (BNAsynPGGetGroupInfoV5Group groupinfo : pendingGroups) 
			{
				String uri = groupinfo.getUri();
				ContentValues groupPendingValues=null;
				if (pendingValues!=null && pendingValues.size()>0) 
				{
					// Removing the entry here means each list row is merged into only one
					// group-info write.
					groupPendingValues= pendingValues.remove(uri);
				}
				else
				{
					groupPendingValues = null;
				}
				if (groupPendingValues==null) 
				{
					groupPendingValues = new ContentValues();
				}
					groupPendingValues .put("name", groupinfo.getName());
					groupPendingValues .put("uri", uri);
					groupPendingValues .put("group_id", extractGroupId(groupinfo.getUri()));
					groupPendingValues .put("bulletin", groupinfo.getBulletin());
					groupPendingValues .put("category", groupinfo.getCategory());
					groupPendingValues .put("create_time", groupinfo.getCreateTime());
					groupPendingValues .put("current_member_count", groupinfo.getCurrentMemberCount());
					groupPendingValues .put("destroy_time", groupinfo.getDestroyTime());
					groupPendingValues .put("enable_member_invited", groupinfo.getEnableMemberInvited());
					groupPendingValues .put("get_group_portrait_hds", groupinfo.getGetGroupPortraitHds());
					groupPendingValues .put("group_rank", groupinfo.getGroupRank());
					groupPendingValues .put("group_type", groupinfo.getGroupType());
					groupPendingValues .put("introduce", groupinfo.getIntroduce());
					groupPendingValues .put("join_approved_type", groupinfo.getJoinApprovedType());
					groupPendingValues .put("limit_member_count", groupinfo.getLimitMemberCount());
					groupPendingValues .put("max_rank", groupinfo.getMaxRank());
					groupPendingValues .put("portrait_crc", groupinfo.getPortraitCrc());
					groupPendingValues .put("searchable", groupinfo.getSearchable());
					groupPendingValues .put("set_group_portrait_hds", groupinfo.getSetGroupPortraitHds());
					
					groupPendingValues .put("version", groupinfo.getAttributesVersion());
						Cursor c = null;
						  try {
							  c = service.getContentResolver().query(ProviderUris.pgGroupUri, new String[] {"portrait_crc"}, "uri=?" , new String[] {groupinfo.getUri()}, null);
							    if (c != null && c.moveToFirst()) 
							    {
							    	 String serverPortraitCrc = null;
							    	 int serverPortraitCrcIndex = c.getColumnIndex("portrait_crc");
							    	 serverPortraitCrc = c.getString(serverPortraitCrcIndex);
									String localPortraitCrc = groupinfo.getPortraitCrc();
							    	// The photo is marked for download unless the stored crc is
							    	// non-empty and matches the incoming crc, ignoring case.
							    	if(!TextUtils.isEmpty(serverPortraitCrc) && serverPortraitCrc.equalsIgnoreCase(localPortraitCrc)){
							    		
							    		groupPendingValues.put("need_download_group_photo" , 0);
							    			
							    	}else{
							    		
							    		groupPendingValues.put("need_download_group_photo" , 1);
							    	}
							    	FetionProvider.checkRequiredFields(groupPendingValues , requireFields);
							    	operations.add(ContentProviderOperation.newUpdate(ProviderUris.pgGroupUri).withValues(groupPendingValues)
							    			.withSelection("uri=?", new String[]{groupinfo.getUri()}).build());
							    }
							    else
							    {
							    	FetionProvider.checkRequiredFields(groupPendingValues , requireFields);
							    	operations.add(ContentProviderOperation.newInsert(ProviderUris.pgGroupUri).withValues(groupPendingValues).build());
							    }
							    // 同步更新会话列表中的群名称
							    values2 = new ContentValues();
							    values2.put("display_title", groupinfo.getName());
							    operations.add(ContentProviderOperation.newUpdate(ProviderUris.recentConversationUri).withValues(values2)
							    		.withSelection("target=?", new String[]{groupinfo.getUri()}).build());
							    // Clearing values2 after build() is safe because the operation
							    // builder has already taken the values.
							    values2.clear();
						  } finally{
							    if (c != null) {
							      c.close();
							    }
							  }
				}
				
			try
	        {
				// 批量存储群信息
				service.getContentResolver().applyBatch(
						"cn.com.bellarex", operations);
	        	// pendingGroups is cleared only after the batch succeeds. On failure the groups
	        	// stay and are written again with the next flush.
	        	pendingGroups.clear();
	        }
	        catch (Exception e)
	        {
	        	if(DebugLog.enabled)
	        	{
	        		DebugLog.log("ReceiverLogic", "method doGetPgGroupInfo exception:" + e.getMessage());
	        	}
	        }
		}
		// This broadcast is sent even when nothing was pending or the batch failed.
		Intent intent = new Intent("cn.com.bellarex.logic.ReceiverLogic.ACTION_PG_GET_GROUP_INFO");
		service.sendBroadcast(intent);
	}
	
	/**
	 * Collects group info under groupLock and flushes once at least 10 groups are pending. A
	 * smaller count waits up to 2 seconds for more groups to arrive.
	 */
	private void receiveGroupInfo(final CmdEntity cmd)
	{
		BNAsynPGGetGroupInfoV5ReqArgs args = (BNAsynPGGetGroupInfoV5ReqArgs)cmd.getArgs();
		List<BNAsynPGGetGroupInfoV5Group> inforoot = args.getGroupsGroupList();
		
		boolean timerDone = true;
		synchronized (groupLock) 
		{
			pendingGroups.addAll(inforoot);
			if (pendingGroups.size() >= 10) 
			{
				if (flushTask != null && flushTask.isDone() == false) 
				{
					// cancel() returns false when the task is already running. In that case the
					// flush is skipped, because that task will write pendingGroups once it gets
					// the lock.
					timerDone = flushTask.cancel();
					flushTask = null;
				}
				if (timerDone) 
				{
					flushGroupInfo();
				}
			}
			else //如果还不够10个，定时器2秒后执行
			{
				if (flushTask != null && flushTask.isDone() == false) {
					// Timer 是否已经取消
					timerDone = flushTask.cancel();
					flushTask = null;
				}
				// A task that is still running will flush the groups just added, so no new task is
				// scheduled.
				if (timerDone == false) {
					return;
				}
				// Each new arrival below the threshold replaces the pending task, which restarts
				// the 2 second wait.
				flushTask = new ContactReloadTask();
				timer.schedule(flushTask, 2 * 1000L);
			}
			return;
		}
	}

	/**
	 * Writes per-user group settings. It updates the group row if one already exists, or else
	 * inserts a row holding only these fields.
	 */
	private void receivePersonalProperties(final CmdEntity cmd)
	{
		BNAsynPGGetPersonalInfoV5ReqArgs args = (BNAsynPGGetPersonalInfoV5ReqArgs)cmd.getArgs();
		List<BNAsynPGGetPersonalInfoV5PersonalProperty> infoPersonalroot = args.getPersonalPropertyList();
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		
		for(BNAsynPGGetPersonalInfoV5PersonalProperty info : infoPersonalroot)
		{
			ContentValues groupPendingPersonValues  = new ContentValues();
			groupPendingPersonValues   .put("group_nickename", info.getGroupNickname());
			groupPendingPersonValues   .put("uri", info.getGroupUri());
			groupPendingPersonValues   .put("iic_name" , info.getIicNickname());
			groupPendingPersonValues   .put("sms_receive_policy" , info.getSmsRecvPolicy());
			groupPendingPersonValues   .put("msg_receive_policy" , info.getMsgRecvPolicy());
			
			//是否已经存在
			Cursor c = null;
			  try {
				  c = service.getContentResolver().query(ProviderUris.pgGroupUri, new String[] {"uri"}, "uri=?" , new String[] {info.getGroupUri()}, null);
				    if (c != null && c.moveToFirst()) 
				    {
				    	operations.add(ContentProviderOperation.newUpdate(ProviderUris.pgGroupUri).withValues(groupPendingPersonValues  )
				        		.withSelection("uri=?", new String[]{info.getGroupUri()}).build());
				    }
				    else
				    {
				    	operations.add(ContentProviderOperation.newInsert(ProviderUris.pgGroupUri).withValues(groupPendingPersonValues  ).build());
				    }
				    	
			  } finally{
				    if (c != null) {
				      c.close();
				    }
				  }
		}
		//批量存储群信息
		 try
	        {
			 service.getContentResolver().applyBatch("cn.com.bellarex", operations);
	        }
	        catch (Exception e)
	        {
	        	if(DebugLog.enabled)
	        	{
	        		DebugLog.log("ReceiverLogic", "method doGetPgGroupInfo exception:" + e.getMessage());
	        	}
	        }
	}

	/**
	 * 从URI中提取出相应的group_id
	 */
	public String extractGroupId(String uri)
	{
		// Takes the text from index 6 up to the first '@'. For example, "abcdef123@x" gives "123".
		// It throws if there is no '@' or if the '@' comes before index 6.
		return uri.substring(6, uri.indexOf('@'));
	}
	
	/**
	 * 根据URI从本地库中读出相应的用户ID
	 */
	public String getUserIdByUri(String uri) {
		String id = null;
		ContentResolver resolver = service.getContentResolver();
		Cursor c = null;
		try {
			c = resolver.query(ProviderUris.contactUri, new String[] {
					"user_id" },
					"uri=?",
					new String[] { uri }, null);
			if (c != null && c.moveToFirst()) {
				id = c.getString(c
						.getColumnIndex("user_id"));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return id;
	}

	/**
	   * 图片消息插入数据库后，记录富文本消息及图片所对应的消息ID
	   */
	  private void recordConversation(PictureMessageBuffer buffer, RichTextParser.Segment segment,
	      Uri imageMsgUri) 
	  {
		  // Only resource segments whose message row was actually inserted are recorded. A parsed
		  // id of -1 means there is no usable row.
		  if (!segment.isResource || imageMsgUri == null || ContentUris.parseId(imageMsgUri) == -1) 
		  {
			  return;
		  }
		  String imageName = segment.text;
		  ContentResolver resolver = service.getContentResolver();
		  ContentValues values = new ContentValues();
		  long id = ContentUris.parseId(imageMsgUri);
		  values.put("conversation_id", id);
		  // 2 -> 图片消息
		  values.put("rich_message_type", 2);
		  resolver.insert(ProviderUris.richTextMessageUri, values);
		  // Every message id is mapped to the image name, but the segment part is added only for
		  // the first message that uses that name.
		  boolean contains = buffer.hasPictureId(imageName);
		  buffer.addPictureId(imageName, id);
		  // 如果之前没有添加进过，我们才添加
		  if (!contains) {
			  buffer.addPart(imageName, segment);
		  }
	  }
	  
	  private void receiveGroupMessage(final CmdEntity cmd) 
	  {
		  BNPGReceiveMessageV5ReqArgs args = (BNPGReceiveMessageV5ReqArgs) cmd.getArgs();
		  if (args != null) 
		  {
			  String messageId = args.getMessageId();
			  if(!TextUtils.isEmpty(messageId))
			  {
				  if (DebugLog.enabled) 
			      {
			    	  DebugLog.log("ReceiverLogic", "messageID ===  "+messageId+" === "+args.getMessageContent());
			      }
			
			  	// Messages are deduplicated by msg_id. A repeated id only gets logged.
			  	if (!hasMessage(messageId)) 
			    {
			        String textContent = "";
			        ContentValues values = new ContentValues();
			        values.put("msg_id", args.getMessageId());
			        values.put("target", args.getFromGroupUri());
			        values.put("content_type", args.getContentType());
			        values.put("sender_nick_name", args.getSenderNickname());
			        // The sender id is turned into a string, so it is never null here.
			        String userId = args.getSenderUserId()+"";
			        values.put("receive_user_url", args.getSenderUri());
			        values.put("sender_user_id", userId);
			        values.put("from_sms_down", args.isFromSmsDown());
			        values.put("from_sms_up", args.isFromSmsUp());

			        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			        Date currentDate = new Date();
			        values.put("create_date", formatter.format(currentDate));
			        values.put("send_sort_key", parseSentDate(args.getSendDatetime()));
			        // 发送标志，0 -> 发送,  1 -> 接收(当发送者为自己时，发送标志为发送)
			        values.put("send_flag", "1");
			        // Messages sent by the current account are stored with send_flag 0.
			        if (!TextUtils.isEmpty(userId) && userId.equals(AccountState.getUserId() + "")) 
			        {
			        	values.put("send_flag", "0");
			        }
			        values.put("message_category", 3);
				        
			        ArrayList<RichTextParser.Segment> segments = RichTextParser.parseSegments(args.getMessageContent(), service);
			       
			        for (RichTextParser.Segment segment : segments) {
			        	
			        	// A playable segment fills messageValues and returns at once. Segments
			        	// already inserted stay in the database, but no conversation update or
			        	// broadcast takes place.
			        	if(segment.isPlayable)
			        	{
			        		messageValues = new ContentValues();

			        		messageValues.put("target", args.getFromGroupUri());
			        		messageValues.put("message_type", 2);
			        		messageValues.put("content_type", args.getContentType());
			        		messageValues.put("sender_nick_name", args.getSenderNickname());
			        		messageValues.put("receive_user_url", args.getSenderUri());
			        		messageValues.put("sender_user_id", getUserIdByUri(args.getSenderUri()));
			        		messageValues.put("from_sms_down", args.isFromSmsDown());
			        		messageValues.put("from_sms_up", args.isFromSmsUp());

			        		SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			        		Date currentDate1 = new Date();
			        		messageValues.put("create_date", formatter1.format(currentDate1));
			        		
			        		messageValues.put("send_sort_key", parseSentDate(args.getSendDatetime()));
			        		
			        		// 发送标志，0 -> 发送,  1 -> 接收(当发送者为自己时，发送标志为发送)
					        messageValues.put("send_flag", "1");
					        if (!TextUtils.isEmpty(userId) && userId.equals(AccountState.getUserId() + "")) 
					        {
					        messageValues.put("send_flag", "0");
					        }
					        else
					        {
					        	 LogUtil.logAction("群组接收语音消息");
					        }
			        		messageValues.put("message_category", 3);
			        		messageValues.put("send_status", 1);
			        		messageValues.put("receive_type", 1);
			        		messageValues.put("read_status", 0);
			        		
			        		return;
			        	}          	
			        	// Each segment copies the shared base values, so per-segment content and
			        	// type do not leak into the next segment.
			        	ContentValues segmentValues = new ContentValues(values);
			            if (segment.isResource) 
			            {
			              textContent = "【图片】";
			              LogUtil.logAction("群组接收图片消息");
	
			              segmentValues.put("content", new File(Config.getPublicDir(Config.messageImageDir), segment.text).getPath());
			              segmentValues.put("message_type", 2);
			            } 
			            else 
			            {
			            	textContent = segment.text;
			            	LogUtil.logAction("群组接收文本消息");
			            	segmentValues.put("content", segment.text);
			                segmentValues.put("message_type", 1);
			            }
			            // 一定要先插入数据库,而后记录富文本消息,否则此处得到的ID为-1
			            Uri brandNewMsg = service.getContentResolver().insert(ProviderUris.messageUri, segmentValues);
			            recordConversation(pictureBuffer, segment, brandNewMsg);
			        }

			        // 最新活跃信息同时更新至会话列表
			        RichTextParser.Segment lastSegment = segments.get(segments.size() - 1);
			        ContentValues cvalues = new ContentValues();
			        cvalues.put("last_active_date",
			        		DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString());
			        cvalues.put("send_sort_key", parseSentDate(args.getSendDatetime()));
			        cvalues.put("target", args.getFromGroupUri());
			        cvalues.put("message_category", 4);
			        cvalues.put("sender_nickname", args.getSenderNickname());
			        if (lastSegment.isResource) 
			        {
			          cvalues.put("message_type", 2);
			        } 
			        else 
			        {
			          cvalues.put("message_type", 1);
			        }
			        // 发送者不是当前用户时，在内容前加上发送者昵称
			        if(!Integer.valueOf(extractGroupId(args.getSenderUri())).equals(service.getSid(service.getStatusCode(-1))))
			        {
	 			         String tempValues =null;
			        	try
			        	{
			        		// A nickname that cannot be URL-decoded is used as it is.
			        		tempValues = URLDecoder.decode(
			        				args.getSenderNickname());
			        	}
			        	 catch (Exception e)
			        	{
			        		 tempValues = args.getSenderNickname();
			        	}
	 			         
	 			         // This changes the segment itself, after it has already been stored, so
	 			         // only the conversation preview carries the prefix.
	 			         lastSegment.text = tempValues+ ":"+lastSegment.text;
	 			         textContent = tempValues + ":"+textContent;
			        }
			        
			        cvalues.put("content", lastSegment.text);
			        Cursor c2 = null;
			        try {
			        	// The conversation title is set only if the group row already exists
			        	// locally.
			        	c2 = service.getContentResolver().query(ProviderUris.pgGroupUri, new String[] {"name"}, "uri=?" , new String[] {args.getFromGroupUri()}, null);
			        	
			     		if (c2 != null && c2.moveToFirst()) 
			     		{	     			
			     			cvalues.put("display_title", c2.getString(0));
			     		}			  		
			        }
			        finally 
			        {
			        	if (c2 != null) 
			        	{
			        		c2.close();
			        	}
			        }
			        if (!TextUtils.isEmpty(userId) && userId.equals(AccountState.getUserId()+""))
			        {
			        	cvalues.put("message_al", "cc");
			        }
			        	
			        updateConversation(cvalues, -1);
			
			        	Intent intent = new Intent("cn.com.bellarex.logic.ReceiverLogic.ACTION_NEWMESSAGE_NOTIFY");
			        	intent.putExtra("message",textContent);
			        	intent.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_NEWMESSAGE_USERID", args.getFromGroupUri());
			        	intent.putExtra("cn.com.bellarex.logic.ReceiverLogic.EXTRA_MESSAGE_TYPE", 4);
			        	intent.putExtra("message_category", 4);
			        	// The new-message notice is not sent for messages from the current
			        	// account.
			        	if(userId!=null && (TextUtils.isEmpty(userId) || !userId.equals(AccountState.getUserId()+"")))
			        	{
			        		service.sendBroadcast(intent);
			        	}			   
			        	return;
			    	}
			        if (DebugLog.enabled) {
			        	DebugLog.log("ReceiverLogic", "checkMessageIsExit(messageID) ==群消息排重=>>>>  "+messageId);
			        }
			    }
		    }
	  }
}
