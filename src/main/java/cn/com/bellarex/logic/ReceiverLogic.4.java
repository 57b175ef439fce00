package cn.com.bellarex.logic;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;
import cn.com.bellarex.DebugLog;
import cn.com.bellarex.http.CmdEntity;
import cn.com.bellarex.protobuf.receiver.BNNotifyCollectionReqArgs;
import cn.com.bellarex.protobuf.receiver.Buddy;
import cn.com.bellarex.protobuf.receiver.ContactGroup;
import cn.com.bellarex.protobuf.receiver.ContactListInfo01;
import cn.com.bellarex.protobuf.receiver.Personal;
import cn.com.bellarex.service.FetionService;
import cn.com.bellarex.store.FetionDatabaseHelper;
import cn.com.bellarex.store.FetionProvider;
import cn.com.bellarex.store.ProviderUris;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

public class ReceiverLogic extends BaseLogic {

    private static final String TAG = "ReceiverLogic";
    
    private static final String ACTION_ADD_BUDDY = "cn.com.bellarex.logic.ReceiverLogic.ACTION_ADD_BUDDY";
    private static final String ACTION_DELETE_BUDDY = "cn.com.bellarex.logic.ReceiverLogic.ACTION_DELETE_BUDDY";

    private static CountDownLatch syncLatch = null;

    private final FetionService service;
    
    @SuppressWarnings("unused")
    private FlushTask flushTask2;

    // 在groupLock下执行分组刷新，并记录是否已执行
    private class GroupFlushTask extends TimerTask {
        private boolean done = false;

        @Override
        public void run() {
            // Runs under groupLock so a group refresh never overlaps other work holding that lock;
            // done is set only after the flush returns.
            synchronized (ReceiverLogic.this.groupLock) {
                ReceiverLogic.this.flushGroupInfo();
                done = true;
                return;
            }
        }

        public boolean isDone() {
            return done;
        }
    }

    // 在lock下执行在线状态刷新，并记录是否已执行
    private class FlushTask extends TimerTask {
        private boolean done = false;

        @Override
        public void run() {
            // Runs under lock so presence flushes are serialized; done is set only after the flush
            // returns.
            synchronized (ReceiverLogic.this.lock) {
                ReceiverLogic.this.flushPresence();
                done = true;
                return;
            }
        }

        public boolean isDone() {
            return done;
        }
    }

    private void handleNotifyCollection(CmdEntity entity) {
        BNNotifyCollectionReqArgs notify = (BNNotifyCollectionReqArgs)entity.getEntity();
        if(notify != null) {
            String containerType = notify.getType();
    
            if(DebugLog.enabled) {
                DebugLog.log(TAG, "doNotifyCollection.type = " + containerType);
            }
            if("ContactList".equals(containerType)) { // 联系人
                ContactListInfo01 contactList = notify.getContactList();
                if(contactList != null) {
                    saveContactPage(contactList);
                }
            } else if("Presence".equals(containerType)) { // 在线状态
                ContactListInfo01 presence = notify.getContactList();
                if(presence != null) {
                    syncDgMembers(presence); //更新讨论组中的人员信息
                    updatePresence(presence); //联系人在线状态
                }
                if(DebugLog.enabled) {
                    if(presence == null) {
                        DebugLog.log("ReceivePresence", "contact list is null");
                    } else {
                        DebugLog.log("ReceivePresence", presence.toString());
                    }
                }
            }else if("SyncUserInfo".equals(containerType)){
                ContactListInfo01 contactInfo = notify.getContactList();
                if(contactInfo != null){
                    //根据action的不同，添加、删除和更新联系人，联系人分组
                    String id = String.valueOf(service.getStatusCode(-1) );
                    List<Buddy> buddies = contactInfo.getBuddies();
                    List<Buddy> chatfriends = contactInfo.getChatfriends();
                    List<Buddy> blackList = contactInfo.getBlackList();
                    List<Buddy> pubPlatformList = contactInfo.getPubPlatformList();
                    // Normal buddies are synced with type -1, chat friends with 3 and public
                    // platform accounts with 5; the black list gets its own handling.
                    syncBuddies(buddies,-1);
                    syncBuddies(chatfriends,3);
                    syncBuddies(pubPlatformList,5);
                    syncBlackList(blackList);
                    
                    List<ContactGroup> contactGroups = contactInfo.getContactGroup();//需同步联系人分组
                    ContentResolver resolver = service.getContentResolver();
                    // Per-buddy edits are applied only when the message carries no group list; a
                    // message with groups updates only the groups.
                    if(contactGroups!=null){
	                    for(ContactGroup cg : contactGroups){
	                    	String action = cg.getAction();
	                    	if("add".equals(action)){
	                    		ContentValues contactGroupValue = new ContentValues();
	                    		contactGroupValue.put("group_id", cg.getId());
	                    		contactGroupValue.put("group_name", cg.getName());
	                    		String sortKey = toPinyin(cg.getName());
	                    		contactGroupValue.put("group_sort_key", sortKey);
	                    		resolver.insert(ProviderUris.contactGroupUri, contactGroupValue);
	                    	}else if("remove".equals(action)){
	                    		resolver.delete(ProviderUris.contactGroupUri, "group_id=?", new String[]{cg.getId()});
	                    	}else if("update".equals(action)){
	                    		ContentValues contactGroupValue = new ContentValues();
	                    		contactGroupValue.put("group_name", cg.getName());
	                    		contactGroupValue.put("group_sort_key", toPinyin(cg.getName()));
	                    		resolver.update(ProviderUris.contactGroupUri, contactGroupValue, "group_id=?", new String[]{cg.getId()});
	                    	}
	                    }
                    } else {
                    	if(buddies!=null){
                    		//更新联系人信息，需要解析buddies
                    		for(Buddy buddy : buddies){
                    			// 跳过登录用户
                    			if(id == null || !id.equals( String.valueOf( buddy.getUserId() ) )){
		                    		String action = buddy.getAction();
		                    		if("remove".equals(action)){
		                    			//需要判断是否是废话秘书
		                    			if(buddy.getUri() != null && (buddy.getUri().contains("t=robot") || buddy.getUri().equals("ROBOT"))){
		                    				continue;
		                    			}
		                    			String[] selectionArgument = { String.valueOf(buddy.getUserId() ) };
		                    			resolver.delete(ProviderUris.contactUri, "user_id=?",  selectionArgument);
		                    		}else if("add".equals(action)){
		                    			if(buddy.getUri() != null && (buddy.getUri().contains("t=robot") || buddy.getUri().equals("ROBOT"))){
		                    				continue;
		                    			}
		                    			ContentValues values = new ContentValues();
		                    			putBuddyValuesWithStatus(values,buddy,null);
		                    			resolver.insert(ProviderUris.contactUri, values);
		                    			// The add broadcast is left out when the relation status
		                    			// is "2".
		                    			if(!"2".equals(buddy.getRelationStatus())){
                                            Intent intent = new Intent(ACTION_ADD_BUDDY);
                                            service.sendBroadcast(intent);
		                    			}
		                    		}else if("update".equals(action)){
		                    			String[] selectionArgument = { String.valueOf(buddy.getUserId() ) };
		                    			
		                    			ContentValues values = new ContentValues();
		                    			int contactId = buddy.getUserId();
		                    			// For a robot only the discussion-group member row below
		                    			// is refreshed; the contact row is left as it is.
		                    			if(buddy.getUri() != null && (buddy.getUri().contains("t=robot") || buddy.getUri().equals("ROBOT"))){
		                    			}else{
		                    				putBuddyValuesWithStatus(values,buddy,null);
		                    				resolver.update(ProviderUris.contactUri, values, "user_id=?",selectionArgument);
		                    			}
		                    			Cursor c = null;
		                    			try{
		                    				c = resolver.query(ProviderUris.discussionGroupMemberUri, null, "user_id= ?",  selectionArgument, null);
			                                if(c != null && c.getCount() > 0){ //讨论组成员也存在，则更新
			                                	ContentValues members = new ContentValues();
			                                    fillUpdateValues(members,buddy);
			                                    resolver.update(ProviderUris.discussionGroupMemberUri, members, "user_id=?",selectionArgument);
			                                }
		                    			} finally{
		                    				if(c != null){
		                    					c.close();
		                    				}
		                    			}
		                    		}
                    			}
                    		}
                    	}
                    }
                    
                    //本人信息也需要返回
                    Personal pp = notify.getPersonal();
                    if(pp!=null){
                    	//本人信息存在，更新
                    	ContentValues values = new ContentValues();
                    	putPersonalValues(values, pp, id);
                    	// Recent and message views are notified by hand because they show the
                    	// user's own name and presence.
                    	resolver.update(ProviderUris.userUri, values, "_id=?", new String[]{id});
                    	//更新Recent和消息视图UI
                    	resolver.notifyChange(ProviderUris.recentConversationUri, null);
                    	resolver.notifyChange(ProviderUris.messageViewUri, null);
                    }
                }
            }
        }
    }

    private void syncBlackList(List<Buddy> contacts) {
    	if(contacts!=null){
    	    for(Buddy buddy : contacts){
    				DebugLog.log(TAG, "sync user info " + buddy.toString());
			}
    	}
    	String id = String.valueOf(service.getStatusCode(-1) );
    	ContentResolver resolver = service.getContentResolver();
    	ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(2);
    	ContentProviderOperation op;
    	
    	if(contacts != null){
    		for(Buddy buddy : contacts){
    			String action = buddy.getAction();
    			ContentValues values = new ContentValues();
    			if("remove".equals(action)){
    				// Unblocking resets the contact to status 1; this goes through a batch, and
    				// operations keeps growing across removals.
    				values.put("is_blocked", 0);
    				values.put("contact_status", 1);
                    op = ContentProviderOperation.newUpdate(ProviderUris.contactUri).withValues(values).withSelection(
                            "user_id=?", new String[] { String.valueOf(buddy.getUserId()) }).build();
                    operations.add(op);
                    try {
                        resolver.applyBatch("cn.com.bellarex", operations);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                    }
    			} else if("add".equals(action)){
    				values.put("is_blocked", 1);
    				// Blocking uses status 4 and is limited to rows owned by the current account,
    				// then renames any matching recent entry.
    				values.put("contact_status", 4); //已拉黑
                    
                    resolver.update(ProviderUris.contactUri, values, "ower_id=? AND user_id=?", new String[]{id, String.valueOf(buddy.getUserId())});
                    
                    Set<String> thisRecentSet = loadRecentTargets();
                    updateRecentDisplayTitle(buddy,thisRecentSet);
    			}
    		}
    		insertGroupRelations(contacts);
    	}
    
    }
    private void syncBuddies(List<Buddy> contacts, int buddyType){
    	if(contacts!=null){
    	    for(Buddy buddy : contacts){
    				DebugLog.log(TAG, "sync user info " + buddy.toString());
			}
    	}
    	String id = String.valueOf(service.getStatusCode(-1) );
    	ContentResolver resolver = service.getContentResolver();
    	ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(2);
    	ContentProviderOperation op;
    	if(contacts != null){
    		for(Buddy buddy : contacts){
    			// 跳过登录用户
    			if(id != null && id.equals(String.valueOf(buddy.getUserId()))){			
    				continue;
    			}
        	    String action = buddy.getAction();
    			ContentValues values = new ContentValues();
    			// Values are built for every action but used only by add and update; remove
    			// deletes by user_id alone.
    			putBuddyValues(values, buddy, buddyType);
    			if("remove".equals(action)){
                    // Deletes the contact and its recent conversation together in one batch.
                    op = ContentProviderOperation.newDelete(ProviderUris.contactUri).withSelection(
                            "user_id=?", new String[] { String.valueOf(buddy.getUserId()) }).build();
                    operations.add(op);
                    op = ContentProviderOperation.newDelete(ProviderUris.recentConversationUri).withSelection(
                            "target=?", new String[] { String.valueOf(buddy.getUserId()) }).build();
                    operations.add(op);

                    // The delete broadcast goes out before the batch is applied, so receivers may
                    // still see the row.
                    final Intent intent = new Intent(ACTION_DELETE_BUDDY);
                    intent.putExtra("userId", buddy.getUserId());
                    service.sendBroadcast(intent);
                    DebugLog.log("delete", "--- delete contactId = " + buddy.getUserId());
    			    try {
                        // operations is never cleared, so with several removals in one list each
                        // applyBatch re-runs the earlier deletes as well.
                        resolver.applyBatch("cn.com.bellarex", operations);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        e.printStackTrace();
                    }

    			} else if("add".equals(action)){
    				resolver.insert(ProviderUris.contactUri, values);
					DebugLog.log(TAG,"----add---"+values);
    			    Set<String> thisRecentSet = loadRecentTargets();
    			    updateRecentDisplayTitle(buddy,thisRecentSet);
    			} else if("update".equals(action)){
    				int contactId = Integer.valueOf(buddy.getUserId());
    				fillFromExistingContact(contactId, values);
                    // The owner id in the selection limits the update to rows that belong to the
                    // logged-in account.
                    resolver.update(ProviderUris.contactUri, values, "ower_id=? AND user_id=?", new String[]{id, String.valueOf(buddy.getUserId())});
                    if (DebugLog.enabled) {
                        DebugLog.log(TAG, "--syncContactInfo--update---" + values);
                    }
    			}
    		}
    		// Group links are inserted for every buddy in the list, whatever its action.
    		insertGroupRelations(contacts);
    	}
    }

    // 同步讨论组中的成员信息
    private void syncDgMembers(ContactListInfo01 presence) {
        List<Buddy> buddies = presence.getBuddies();
        if(buddies != null && buddies.size() > 0) {
            ContentResolver resolver = service.getContentResolver();
            Cursor c = null;
            Cursor cursor = null;
            Map<Integer, String> userHashCodes = new HashMap<Integer, String>();

            try {
                // The contact ids collected here are not read later in this method.
                List<Integer> contactIds = new ArrayList<Integer>();
                c = resolver.query(ProviderUris.contactUri, new String[]{"user_id"}, null, null, null);
                if(c != null) {
                    while(c.moveToNext()) {
                        contactIds.add(c.getInt(c.getColumnIndex("user_id")));
                    }
                }

                // The cursor is used without a null check; a null result throws here and lands in
                // the catch below, which skips all updates but still runs the inserts after the
                // finally.
                cursor = resolver.query(ProviderUris.discussionGroupMemberUri, new String[] { "version", "user_id", "protrait_crc" }, null, null, null);
                while (cursor.moveToNext()) {
                    String version = cursor.getString(cursor.getColumnIndex("version"));
                    int memberId = cursor.getInt(cursor.getColumnIndex("user_id"));
                    String onlineProtraitCrc = cursor.getString(cursor.getColumnIndex("protrait_crc"));
                    // Every existing member id is recorded whether or not it appears in this
                    // presence batch; the insert loop below uses this map to add only members not
                    // stored yet.
                    userHashCodes.put(memberId, version);

                    boolean updateMember = true;
                    int size = buddies.size();
                    // Stops scanning at the first buddy whose id matches this member.
                    for(int i = 0; i < size && updateMember; i++) {
                        Buddy member = buddies.get(i);
                        int userId = member.getUserId();
                        if(memberId == userId) {
                            updateMember = false;
                            // 讨论组成员信息更新
                            if(TextUtils.isEmpty(version) || !version.equals(String.valueOf(member.getPersonalVersion()))) {
                                String portraitCrc = member.getPortraitCrc();
                                ContentValues values = new ContentValues();
                                fillUpdateValues(values,member);
                                // need_download_photo changes only when the buddy sends a portrait
                                // CRC; with no CRC the flag keeps its stored value.
                                if(!TextUtils.isEmpty(portraitCrc)) {
                                    // 判断头像是否已经更新了
                                    if(portraitCrc.equals(onlineProtraitCrc)) {
                                        values.put("need_download_photo", 0);
                                    } else {
                                        values.put("need_download_photo", 1);
                                    }
                                }
                                resolver.update(ProviderUris.discussionGroupMemberUri, values, "user_id=?", new String[] { String.valueOf(member.getUserId()) });
                            }
                        }
                    }
                }
            } catch (Exception e) {
                if(DebugLog.enabled) {
                    DebugLog.log(TAG, "update dg member has exception:" + e.getMessage());
                }
            }finally{
                if (c != null) {
                    c.close();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }

            // insert the not exists member
            for(Buddy member : buddies) {
                // A failed query leaves the map empty, so then every buddy is inserted as a new
                // member.
                if(!userHashCodes.containsKey(member.getUserId())) {
                    ContentValues values = new ContentValues();
                    fillMemberValues(values, member);
                    resolver.insert(ProviderUris.discussionGroupMemberUri, values);
                }
            }
        }
    }

    private void fillMemberValues(ContentValues values, Buddy m) {
        values.put("member_id", m.getUserId());
        values.put("local_name", m.getLocalName());
        values.put("need_download_photo", 1);
        values.put("nick_name", m.getNickName());
        values.put("photo_path", "");
        values.put("protrait_crc", m.getPortraitCrc());
        values.put("sid", m.getSid());
        values.put("user_id", m.getUserId());
        values.put("version", m.getPersonalVersion());
        values.put("ower_id", service.getStatusCode(-1));
        FetionProvider.resetSortKeyFromColumns(values,
                new String[]{"local_name",
                "nick_name",
                "sid"}
        );
    }

    private void fillUpdateValues(ContentValues values, Buddy member) {
        // 更新
        if (member.getLocalName() != null) {
            values.put("local_name", member.getLocalName());
        }
        if (member.getNickName() != null) {
            values.put("nick_name", member.getNickName());
        }
        if(member.getPortraitCrc() != null) {
            values.put("protrait_crc", member.getPortraitCrc());
        }
        if(member.getPersonalVersion() != 0) {
            values.put("version", member.getPersonalVersion());
        }
        FetionProvider.resetSortKeyFromColumns(values,
                new String[]{"local_name",
                "nick_name"});
    }

    private int pendingCount;

    private void updatePresence(ContactListInfo01 presence) {
        // Presence is written only after the initial sync latch has opened, so these updates land
        // on rows that already exist; when no latch is set this returns at once.
        awaitInitLatch();

        List<Buddy> contacts;

        if(presence != null && null != (contacts = presence.getBuddies())) {
            // Counts every buddy received across calls, for the debug log only; it is not reset
            // and not synchronized.
            pendingCount += contacts.size();
            if(contacts != null && !contacts.isEmpty() ) {
                batchUpdatePresence(contacts);
            }
        }
    }

    private void batchUpdatePresence(List<Buddy> contacts) {

        int contactSize = contacts.size();
        
        if(DebugLog.enabled) {
            DebugLog.log("contact_count_tag","begin batchUpdatePresence,size= " + contactSize);
        }

        ContentResolver resolver = service.getContentResolver();
        long time = System.currentTimeMillis();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for(int i = 0; i < contactSize; i++) {
        	
            Buddy presence = contacts.get(i);
            String[] selectionArgs = { String.valueOf(presence.getUserId() ) };
            String id = String.valueOf(service.getStatusCode(-1) );
            // The logged-in user's own entry is written to the user table rather than contact, and
            // only when fillBuddyValues reports a change.
            if(id != null && id.equals(String.valueOf(presence.getUserId() ))){
            	//更新本人用户信息
                selectionArgs[0] = id;
                ContentValues values = new ContentValues();
                boolean isChanged = fillBuddyValues(values, presence, id );
                if(isChanged){
	                resolver.update(ProviderUris.userUri, values, "_id=?", selectionArgs);
                }
            }else{
                Cursor c = null;
                try {
                    if(contacts.size() == 1 && DebugLog.enabled) {
                        DebugLog.log("contact_tag", contacts.get(0).toString());
                    }
                    ContentValues values = new ContentValues();
                    putBuddyValuesWithStatus(values, presence, null);
                    // 此处需要获得旧数据完成数据的
                    fillFromExistingContact(presence.getUserId(), values);
                    
                    FetionProvider.setSortKeyFromName(values);
                    // user_id is the selection key, so it is removed before the direct database
                    // update to leave the key column untouched.
                    values.remove("user_id");
                   
                    // This writes through the database helper rather than the resolver, so no
                    // provider change notification fires for contact; the notifyChange calls at
                    // the end stand in for it.
                    FetionDatabaseHelper.getInstance(
                            service ).getWritableDatabase().update("contact", values,
                            "user_id=?",
                            selectionArgs);
                   
                    if(DebugLog.enabled) {
                        DebugLog.log(TAG, "--syncContactInfo--update---" + values);
                    }

                } finally {
                    if(c != null) {
                        c.close();
                    }
                }
            }
        }
        
        // Nothing in this loop adds to operations, so size stays 0 and the batch is never applied,
        // while the contact and group views are always notified below.
        int size = operations.size();
        if(size > 0) {
            try {
                resolver.applyBatch("cn.com.bellarex", operations);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
        if(DebugLog.enabled) {
            time = System.currentTimeMillis() - time;
            DebugLog.log("contact_tag", "update batch presence,use time = " + time + " size=" + contactSize + " total presence count = " + pendingCount);
        }
        
        // Clears the caller's list; the presence object's buddy list is empty after this call.
        contacts.clear();
        resolver.notifyChange(ProviderUris.recentConversationUri, null);
        resolver.notifyChange(ProviderUris.messageViewUri, null);
        if(size == 0) {
            resolver.notifyChange(ProviderUris.contactUri, null);
    		resolver.notifyChange(ProviderUris.contactGroupViewUri, null);
        }
    }

    private void fillFromExistingContact(int contactId, ContentValues contact) {
        // Returns without querying when the values are empty or hold none of the four name fields,
        // so a pure status update does no extra read.
        if(contact == null || contact.size() == 0) {
            return;
        }
        String localName = contact.getAsString("local_name");
        String nickName = contact.getAsString("nick_name");
        String mobileNo = contact.getAsString("mobile_no");
        String sid = contact.getAsString("sid");
        
        if(localName == null && nickName == null && mobileNo == null && sid == null){
        	return;
        }
        
        String newLocalName,newNickName,newMobiNo,newSid;

        Cursor cursor = null;
        try {
            cursor = service.getContentResolver().query(
            		ProviderUris.contactUri,
                    new String[] { "local_name","nick_name",
                    	"mobile_no","sid"},
                    "user_id= ?",
                    new String[] { String.valueOf( contactId ) }, null );
            if(cursor != null && cursor.moveToFirst()) {
                // 现有数据库数据				
            	newLocalName = cursor.getString(0);
            	newNickName = cursor.getString(1);
            	newMobiNo =cursor.getString(2);
            	newSid=cursor.getString(3);
                // A stored value is copied only when it has text and the incoming value is absent;
                // an incoming value, even blank, wins for the first three fields, while sid is
                // also replaced when it is empty.
                if(newLocalName != null && newLocalName.trim().length() != 0 && null == contact.getAsString("local_name")){
                    contact.put("local_name", newLocalName);
                }
                if(newNickName != null && newNickName.trim().length() != 0 && null == contact.getAsString("nick_name")){
                    contact.put("nick_name", newNickName);
                }
                if(newMobiNo != null && newMobiNo.trim().length() != 0 && null == contact.getAsString("mobile_no")){
                    contact.put("mobile_no", newMobiNo);
                }
                if(newSid != null && newSid.trim().length() != 0 && TextUtils.isEmpty(contact.getAsString("sid"))){
                    contact.put("sid", newSid);
                }
				
				// 用备注名或昵称更新display_title
				int  userId = contact.getAsInteger("user_id");
				// Only positive ids update the recent list's title; local name is preferred, with
				// nick name as the fallback when it is blank.
				if(userId>0){
					String displayName = contact.getAsString("local_name");
					if(displayName==null||displayName.trim().length()==0){
						displayName = contact.getAsString("nick_name");
					}
					
					if (displayName != null && displayName.trim().length() > 0) {
					    updateDisplayTitle(String.valueOf(userId),displayName);
					}
				}
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
	}
    
	/**
	 * 更新Recent表中的联系人名称
	 */
	private void updateDisplayTitle(String id, String displayTitle) {
	    // Blank titles are ignored so a recent entry never loses its shown name.
	    if(!TextUtils.isEmpty(id)){
			ContentValues values = new ContentValues();
			if(displayTitle != null && displayTitle.trim().length() > 0){
				values.put("display_title", displayTitle);
	            service.getContentResolver().update(ProviderUris.recentConversationUri, values, "target=?", new String[] { String.valueOf(id) });
			}
		}
	}
	
    private void awaitInitLatch() {
        if(syncLatch == null) {
            return;
        }
        // Retries the wait after every interrupt, so the caller only proceeds once the latch
        // reaches zero; an interrupt is logged and then swallowed.
        while(true) {
            try {
                syncLatch.await();
                return;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
	}
