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
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.util.RegexUtil;
import cn.com.bellarex.protobuf.receiver.Buddy;
import cn.com.bellarex.protobuf.receiver.ContactGroup;
import cn.com.bellarex.protobuf.receiver.ContactListInfo01;
import cn.com.bellarex.service.FetionService;
import cn.com.bellarex.store.FetionProvider;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

public class ReceiverLogic extends BaseLogic{

    private final FetionService service;
    private List<Integer> blackUserIds;
    private static CountDownLatch syncLatch = null;

    private String contactVersion;
    private int groupCount;
    private int contactCount;

    private StringBuffer logBuffer;
    private FlushTask flushTask2;

    private class FlushTask extends TimerTask {
        private boolean done = false;

        @Override
        public void run() {
            synchronized (lock) {
                syncGroups();
                done = true;
            }
        }

        public boolean isDone(){
            return done;
        }
    }

    private class ContactReloadTask extends TimerTask {
        private boolean done = false;

        @Override
        public void run() {
            synchronized (groupLock) {
                flushGroupInfo();
                done = true;
            }
        }

        public boolean isDone() {
            return done;
        }
    }

    /**
     * 保存一页好友列表到数据库中
     */
    private void saveContactPage(ContactListInfo01 contact) {
        // The latch is created once and counted down after the last page has saved the contact
        // version, so waiters unblock only when a whole list has been stored.
        if(syncLatch==null){
            syncLatch= new CountDownLatch(1);
        }
        // A status code of -1 means there is no current user id; nothing is written without an
        // owner.
        String userId = String.valueOf(service.getStatusCode(-1));
        if ("-1".equals(userId)) {
            if (DebugLog.enabled) DebugLog.log("contact_tag","storeOrUpdateContacts,userId is -1.return");
            return;
        }
        if(DebugLog.enabled) DebugLog.log("contact_tag","current package index = " + contact.getPageIndex()
                + " total package count = " + contact.getPageCount());
        ContentResolver resolver = service.getContentResolver();
        List<ContactGroup> groups = contact.getContactGroup();
        // Page 1 resets the per-sync state (logBuffer, contactVersion, the group and contact
        // counts) that later pages of the same list read; a later page arriving first would find
        // logBuffer unset.
        if(contact.getPageIndex()==1){//第一包好友分组
            logBuffer = new StringBuffer();
            logBuffer.append("(");//用于记录数据库中最新的联系人状态
            contactVersion = contact.getVersion();
            Cursor c = null;
            try{//取得数据库中好友分组的数目
                c = resolver.query(ProviderUris.contactGroupUri, null, null, null, null);
                if(c!=null){
                    groupCount = c.getCount();
                }
            }finally{
                if(c!=null){
                    c.close();
                }
            }
            Cursor c1 = null;
            try{//取得数据库中好友的数目
                c1 = resolver.query(ProviderUris.contactUri, null, null, null, null);
                if(c1!=null){
                    contactCount = c1.getCount();
                }
            }finally{
                if(c1!=null){
                    c1.close();
                }
            }
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            if(groups!=null&&!groups.isEmpty()){
                // With existing groups each one is updated in place and only missing ones are
                // queued for insert; with an empty table every group is inserted directly.
                if(groupCount>0){
                    StringBuffer groupIdBuffer = new StringBuffer();
                    groupIdBuffer.append("(");
                    List<String> groupIdArgs = new ArrayList<String>();
                    //遍历分组数据
                    for(ContactGroup group : groups){
                        groupIdBuffer.append("?,");
                        groupIdArgs.add(group.getId());
                        ContentValues values = new ContentValues();
                        values.put("group_name", group.getName());
                        values.put("group_sort_key", getSortKey(group.getName()));
                        //更新或插入一个组
                        int updateNum = resolver.update(ProviderUris.contactGroupUri, values, "group_id=?", new String[]{group.getId()});
                        if(DebugLog.enabled) DebugLog.log("contact_tag","update group,name=" + group.getName() + " id=" + group.getId() + " count =" + updateNum);
                        if (updateNum < 1) {
                            values.put("group_id", group.getId());
                            ops.add(ContentProviderOperation.newInsert(ProviderUris.contactGroupUri).withValues(values).build());
                        }
                    }
                    // The closing "0" keeps the list valid SQL and also keeps group id "0" from
                    // deletion, e.g. ids A and B give "(?,?,0)".
                    groupIdBuffer.append("0)");
                    String[] groupIdArray = groupIdArgs.toArray(new String[groupIdArgs.size()]);
                    // Groups the server no longer sends are deleted together with their buddy
                    // relations, and this happens only when the table already held groups.
                    int deleteNum = resolver.delete(ProviderUris.contactGroupUri, "group_id not in "+ groupIdBuffer.toString(), groupIdArray);
                    int relationNum = resolver.delete(ProviderUris.contactGroupRelationUri, "group_id not in "+ groupIdBuffer.toString(), groupIdArray);
                    if(DebugLog.enabled) DebugLog.log("contact_tag","delete group count = " + deleteNum + ",relationCount=" + relationNum + " delete not in id = " + groupIdArgs);
                }else{
                    for(ContactGroup group : groups){
                        ContentValues values = new ContentValues();
                        values.put("group_id", group.getId());
                        values.put("group_name", group.getName());
                        values.put("group_sort_key", getSortKey(group.getName()));
                        ops.add(ContentProviderOperation.newInsert(ProviderUris.contactGroupUri).withValues(values).build());
                        
                    }
                    if(DebugLog.enabled) DebugLog.log("contact_tag","insert CONTACT_GROUP_URI,count = " + ops.size());
                }
                    
            }
            try{  
                resolver.applyBatch("cn.com.bellarex",ops);//批量更新分组数据
            }catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
        List<Buddy> mbs = contact.getBuddies();
        List<Buddy> dxs = contact.getChatfriends();
        List<Buddy> bls = contact.getBlackList(); //取得黑名单
        //取得黑名单中的用户id存入列表
        if(bls!=null&&bls.size()>0){
            blackUserIds = new ArrayList<Integer>();
            for(Buddy b : bls){
                blackUserIds.add(b.getUserId());
            }
        }
        // Decided by the count taken on page 1: an empty contact table gets plain inserts,
        // otherwise rows are updated and ids recorded for the final delete. Chat friends are
        // inserted with buddy type "3".
        if(contactCount<=0){//如果数据库中没有联系人,直接插入好友
            
                insertBuddies(mbs,null);
                insertBuddies(dxs,String.valueOf(3));
               
        }else{//如果有,更新数据
            if(mbs!=null&&mbs.size()>0){
                for(Buddy b:mbs){
                    logBuffer.append(b.getUserId()).append(",");//记录最新联系人状态
                }
                updateBuddies(mbs);
            }
            if(dxs!=null&&dxs.size()>0){
                for(Buddy b:dxs){
                    logBuffer.append(b.getUserId()).append(",");//记录最新联系人状态
                }
                updateBuddies(dxs);
            }
        }
        
        // Runs only on the last page and only when the database already held contacts; logBuffer
        // has then gathered every buddy and chat-friend id from all pages, so deleting everything
        // "not in" it drops contacts the server no longer lists. If no page carried a buddy, the
        // buffer is just "(", and removing its last character yields the bare ")" clause.
        if(contact.getPageIndex()==contact.getPageCount()&&contactCount>0){//如果是最后一包好友列表
            // Removes the trailing "," left by the append loops, e.g. "(101,102," becomes
            // "(101,102" and then "(101,102)".
            logBuffer.deleteCharAt(logBuffer.length()-1);//去掉最后一个","
            logBuffer.append(")");
            if(DebugLog.enabled) DebugLog.log("contact_tag","allContactBuffer = " + logBuffer);
            
            int num = resolver.delete(ProviderUris.contactUri, "user_id not in "+ logBuffer.toString(), null);
            int relationNum = resolver.delete(ProviderUris.contactGroupRelationUri, "user_id not in "+ logBuffer.toString()+" and ower_id=?", new String[] { userId });
            
            if(DebugLog.enabled) DebugLog.log("contact_tag","delete contact count = " + num + " relCount = " + relationNum);
        }
        
        // The version is written and the latch released only after the last page, so a sync broken
        // off midway keeps the old version.
        if(contact.getPageIndex()==contact.getPageCount()){//如果是最后一包好友列表,更新本地用户的联系人版本
            ContentValues cv = new ContentValues();
            cv.put("contact_version", contactVersion);
            int num = resolver.update(ProviderUris.userUri, cv, "_id=?", new String[]{userId});
            syncLatch.countDown();
            if(DebugLog.enabled) DebugLog.log("contact_tag","contact has save update,can update precence,version = " + contactVersion+" updateNum="+num);
            // The sync broadcast goes out only if the list had at least one page.
            if(contact.getPageCount()>0){
                
                if(DebugLog.enabled) DebugLog.log("contact_tag","sendBroadcast(ACTION_SYNC_CONTACTS)");
                service.sendBroadcast(new Intent("cn.com.bellarex.logic.ReceiverLogic.ACTION_SYNC_CONTACTS"));
            }
        }
    }
    
    /**
     * Inserts contacts and their group relations in batches, skipping blacklisted users and the
     * current user.
     */
    private void insertBuddies(List<Buddy> buddies,String buddyType){
       long beginTime = System.currentTimeMillis();
       if(buddies==null||buddies.isEmpty()){
           return;
       }
       String userId = String.valueOf(service.getStatusCode(-1));
       if("-1".equals(userId)){
           return;
       }
       //先删除好友和分组的关系数据
       deleteGroupRelations(buddies);
       
       ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
       ArrayList<ContentProviderOperation> relationOps = new ArrayList<ContentProviderOperation>();
       int size = 0;
       Buddy mb;
       if(buddies!=null&&buddies.size()>0){
           for(int i=0;i<buddies.size();i++){
               mb = buddies.get(i);
               //过滤黑名单好友和自己
               if((blackUserIds!=null&&blackUserIds.contains(mb.getUserId()))||userId.equals(String.valueOf(mb.getUserId()))){
                   continue;
               }
               ContentValues cv = new ContentValues();
               putBuddyValuesWithStatus(cv, mb,buddyType);
               // The display title falls back from local name to nick name to mobile number to
               // sid, and is updated only when one of them is non-empty.
               String dt = cv.getAsString("local_name");
               if(TextUtils.isEmpty(dt)){
                   dt = cv.getAsString("nick_name");
               }
               if(TextUtils.isEmpty(dt)){
                   dt = cv.getAsString("mobile_no");
               }
               if(TextUtils.isEmpty(dt)){
                   dt = cv.getAsString("sid");
               }
               if(!TextUtils.isEmpty(dt)){
                   updateDisplayTitle(String.valueOf(mb.getUserId()), dt);
               }
               
               cv.put("ower_id", userId);
               size++;
               FetionProvider.setSortKeyFromName(cv);
               String uri = cv.getAsString("uri");
               //小G编码不插入联系人表
               if(uri==null||(!uri.contains("t=robot")&&!uri.equals("ROBOT"))){
                   ops.add(ContentProviderOperation.newInsert(ProviderUris.contactUri).withValues(cv).build());
               }
               //添加用户和分组关系
               ContentValues relationValues = new ContentValues();
               String groupId = mb.getContactListId();//分组ID
               // An empty or "未分组" group id maps to group "0".
               if(TextUtils.isEmpty(groupId)||TextUtils.equals(groupId, "未分组")){
                   groupId="0";
               }
               relationValues.put("ower_id", userId);
               service.getContentResolver().delete(ProviderUris.contactGroupRelationUri, "user_id=?", new String[]{String.valueOf(mb.getUserId())});
               // A contact list id may hold several group ids joined by ";", e.g. "2;5" gives two
               // relation rows.
               if(groupId.indexOf(";")==-1){
                   relationValues.put("group_id", groupId);
                   relationValues.put("user_id", mb.getUserId());
                   size++;
                   ops.add(ContentProviderOperation.newInsert(ProviderUris.contactGroupRelationUri).withValues(relationValues).build());
               }else{
                   String[] gids = groupId.split(";");
                   for(String gid : gids){
                       if(TextUtils.isEmpty(gid)||TextUtils.equals(gid, "未分组")){
                           gid="0";
                       }
                       relationValues.put("group_id", gid);
                       relationValues.put("user_id", mb.getUserId());
                       size++;
                       ops.add(ContentProviderOperation.newInsert(ProviderUris.contactGroupRelationUri).withValues(relationValues).build());
                   }
               }
           }
       } 
       try {
           service.getContentResolver().applyBatch("cn.com.bellarex",ops);
           service.getContentResolver().applyBatch("cn.com.bellarex",relationOps);
           
       } catch (RemoteException e) {
           e.printStackTrace();
       } catch (OperationApplicationException e) {
           e.printStackTrace();
       }
       if(DebugLog.enabled) DebugLog.log("contact_tag","batch insert finish,size = " + size + "time = " +(System.currentTimeMillis()-beginTime));
    }

    /**
     * Updates local names and group relations for contacts already stored, then inserts the
     * buddies left over as new. Matched buddies are removed from the passed list.
     */
    private void updateBuddies(List<Buddy> buddies){
        String userId = String.valueOf(service.getStatusCode(-1));
        if("-1".equals(userId)){
            return;
        }
        ContentResolver resolver = service.getContentResolver();
        
        //过滤黑名单好友数据
        StringBuffer contactSb = new StringBuffer();
        contactSb.append("(");
        for(Buddy mb: buddies){
            if(blackUserIds!=null&&blackUserIds.contains(mb.getUserId())){
                continue;
            }
            contactSb.append(mb.getUserId()).append(",");
        }
        // If every buddy is blacklisted, this removes the "(" itself and the query clause becomes
        // " in )".
        contactSb.deleteCharAt(contactSb.length() - 1);//去掉最后一个","
        contactSb.append(")");
        //查询数据库中当前的联系人
        Cursor contacts = null;
        try{
            contacts = resolver.query(ProviderUris.contactUri, new String[]{"user_id","local_name"}, "user_id in " + contactSb.toString() , null, null);
            if(contacts!=null&&contacts.moveToFirst()){
                //Pre Delete
                deleteGroupRelations(buddies);
                do{//遍历当前的联系人
                    int userID = contacts.getInt(0);
                    String localName = contacts.getString(1);
                    for(Iterator<Buddy> it=buddies.iterator();it.hasNext();){
                        Buddy mb = it.next();
                        if (mb.getUserId() == userID) {//如果数据库中的联系人和服务器上的联系人有匹配的就更新数据库
                            ContentValues cv = new ContentValues();
                            //更新备注名
                            if(!TextUtils.equals(localName ,mb.getLocalName() )){
                                cv.put("local_name", mb.getLocalName());
                            }
                            if(cv.size()>0){
                                if(cv.getAsString("local_name")!=null){
                                    FetionProvider.setSortKey(cv, mb.getLocalName());
                                }
                                int updateCount = resolver.update(ProviderUris.contactUri, cv, "user_id=?", new String[]{String.valueOf(mb.getUserId())});
                                if(DebugLog.enabled) DebugLog.log("contact_tag", "buddy localName change,from [" +localName+"]  to " + mb.getLocalName() + " update count = " + updateCount );
                            }
                            
                            
                            //更新好友所在的组
                            ContentValues relationValues = new ContentValues();
                            String groupId = mb.getContactListId();//有可能多个值,用;隔开
                            relationValues.put("ower_id", userId);
                            if(!TextUtils.isEmpty(groupId)){
                                if(groupId.contains(";")){
                                    String[] gids = groupId.split(";");
                                    for(String gid : gids){
                                        // Group ids that fail the id check are stored as group
                                        // "0".
                                        if(!RegexUtil.isNumeric(gid)){
                                            gid="0";
                                        }
                                        relationValues.put("group_id", gid);
                                        relationValues.put("user_id", mb.getUserId());
                                        resolver.insert(ProviderUris.contactGroupRelationUri, relationValues);//服务端多个数据返回
                                        if(DebugLog.enabled) DebugLog.log("contact_tag", "ContactGroupRelation add,content = " + relationValues);
                                    }
                                }else{
                                    if(!RegexUtil.isNumeric(groupId)){
                                        groupId="0";
                                    }
                                    relationValues.put("group_id", groupId);
                                    relationValues.put("user_id", mb.getUserId());
                                    resolver.insert(ProviderUris.contactGroupRelationUri, relationValues);
                                    if(DebugLog.enabled) DebugLog.log("contact_tag", "ContactGroupRelation add,content = " + relationValues);
                                }
                            }
                            // Removing the matched buddy and breaking out means whatever is left
                            // after the loop is a buddy not in the database.
                            it.remove();
                            break;
                        }
                    }
                }while (contacts.moveToNext());
                if(!buddies.isEmpty()){
                    for(Buddy mb: buddies){//最后剩下的就是新插入的联系人了
                        if(blackUserIds!=null&&blackUserIds.contains(mb.getUserId())){
                            continue;
                        }
                        if(userId.equals(String.valueOf(mb.getUserId()))){
                            continue;
                        }

                       //非小G编码 
                        if(!mb.getUri().contains("t=robot")){
                            ContentValues cv = new ContentValues();
                            putBuddyValuesWithStatus(cv, mb,null);
                            FetionProvider.setSortKeyFromName(cv);
                            cv.put("ower_id",userId);
                            resolver.insert(ProviderUris.contactUri, cv);
                        }
                        if(DebugLog.enabled) DebugLog.log("contact_tag","add buddy,content = " + mb);
                    }
                }
            }
        }finally{
            if(contacts!=null){
                contacts.close();
            }
        }
    }
    
    /**
     * Group relations are applied in batches of at most 400 operations, with the remainder flushed
     * at the last buddy; invalid ids are skipped.
     */
    private void insertGroupRelations(List<Buddy> buddies){
        int contactCount = buddies.size();
        //先删除所有的Buddy的组关系
        deleteGroupRelations(buddies);
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for(int i=0;i<contactCount;i++){
            Buddy mb = buddies.get(i);
            String groupIds = mb.getContactListId();
            if(!TextUtils.isEmpty(groupIds)){
                if(groupIds.indexOf(";")==-1){//有可能只有一个分组
                    if(RegexUtil.isNumeric(groupIds)){
                        ContentValues cv = new ContentValues();
                        cv.put("user_id", mb.getUserId());
                        cv.put("group_id", groupIds);
                        ops.add(ContentProviderOperation.newInsert(ProviderUris.contactGroupRelationUri).withValues(cv).build());
                    }
                }else{//多个分组,用;隔开
                    String[] groupIdsArray = groupIds.split(";");
                    for(String groupId:groupIdsArray){
                        if(RegexUtil.isNumeric(groupId)){
                            ContentValues cv = new ContentValues();
                            cv.put("user_id", mb.getUserId());
                            cv.put("group_id", groupId);
                            ops.add(ContentProviderOperation.newInsert(ProviderUris.contactGroupRelationUri).withValues(cv).build());
                        }
                    }
                }
            }
            if(ops.size()>=400||i==contactCount-1){//如果是最后一个或者满400
                long beginTime = System.currentTimeMillis();
                if(DebugLog.enabled) DebugLog.log("ContactTag","--begin batch insert,size=" + ops.size());
                try {
                    service.getContentResolver().applyBatch("cn.com.bellarex",ops);
                    if(DebugLog.enabled) DebugLog.log("ContactTag","--batch insert finish,time=" + (System.currentTimeMillis()-beginTime));
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
                ops.clear();
            }
        }
    }

    /**
     * Deletes the relations of the first buddy and of every buddy that has a contact list id. The
     * first buddy's id is always put in the list, so it can appear twice, and the delete runs only
     * if a second id was appended, i.e. a buddy with a list id exists.
     */
    private void deleteGroupRelations(List<Buddy> buddies){
        if(buddies==null||buddies.isEmpty()){
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("(");
        sb.append(buddies.get(0).getUserId());
        int size = buddies.size();
        for(int i=0;i<size;i++){
            if(!TextUtils.isEmpty(buddies.get(i).getContactListId())){
                sb.append(",");
                sb.append(buddies.get(i).getUserId());
            }
        }
        sb.append(")");
        if(sb.toString().contains(",")){
            service.getContentResolver().delete(ProviderUris.contactGroupRelationUri, "user_id IN " + sb.toString(), null);
        }
        sb.delete(0, sb.length());
    }
    
    private Set<String> loadRecentTargets(){
        Set<String> recentTargetsExists = new HashSet<String>();
        Cursor c = null;
        try{
            c = service.getContentResolver().query(ProviderUris.recentConversationUri, new String[]{"target"}, null, null, null);
            if(c!=null&&c.moveToFirst()){
                do{
                    recentTargetsExists.add(c.getString(0));
                }while(c.moveToNext());
            }
        }finally{
            if(c!=null){
                c.close();
            }
        }
        return recentTargetsExists;
    }

    /**
     * Only conversations already in the recent table get a new title: local name, then nick name,
     * then mobile number; nothing changes if all three are null.
     */
    private void updateRecentDisplayTitle(Buddy buddy,Set<String> recentTargetsExists){
        int userId = buddy.getUserId();
        if(!recentTargetsExists.isEmpty()&&recentTargetsExists.contains(String.valueOf(userId))){//只更新最近表本来就有的用户
            String displayTitle = buddy.getLocalName();
            if(displayTitle == null){
                displayTitle = buddy.getNickName();
            }
            if(displayTitle == null){
                displayTitle = buddy.getMobileNo();
            }
            ContentValues cv = new ContentValues();
            if(displayTitle!=null){
                cv.put("display_title", displayTitle);
                service.getContentResolver().update(ProviderUris.recentConversationUri,cv,"target=?",new String[]{String.valueOf(userId)});
                if(DebugLog.enabled) DebugLog.log("ContactTag","update recent table,displayTitle=" + displayTitle);
            }
        }
    }
    
    /**
     * 通过Buddy取得ContentValues
     * @param cv
     * @param buddy
     * @return hasInfo
     */
    private boolean fillBuddyValues(ContentValues cv,Buddy buddy,String userId){
        boolean hasInfo = false;
        if (buddy.getNickName() != null) {
            cv.put("nick_name", buddy.getNickName());
            hasInfo = true;
        }
        if (buddy.getImpresa() != null) {
            cv.put("impresa", buddy.getImpresa());
            hasInfo = true;
        }
        if (buddy.getPortraitCrc() != null) {
            cv.put("portrait_crc", buddy.getPortraitCrc());
            Cursor cursor = null;
            String crc = null;
            try {
                cursor = service.getContentResolver().query(
                        ProviderUris.userUri,
                        new String[] { "portrait_crc" },
                        "_id=?",
                        new String[] {userId}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    crc = cursor.getString(cursor.getColumnIndex("portrait_crc"));
                }
                // A crc that differs from the stored user crc, or a missing stored crc, marks the
                // photo to be synced again.
                if (!buddy.getPortraitCrc().equals(crc)) {
                    cv.put("need_sync_photo", 1);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            hasInfo = true;
        }
        if (buddy.getMobileNo() != null) {
            cv.put("mobile_no", buddy.getMobileNo());
            hasInfo = true;
        }

        String services = buddy.getServices();
        // The services string and the VIP value parsed from it go into user config and not into
        // cv.
        if (services != null) {
        	Config.UserConfig.putString3("SERVICES",services);
        	String vip = AppUtils.parseVip(services);
        	Config.UserConfig.putString3("VIP",vip);
        }
        return hasInfo;
    }
}
