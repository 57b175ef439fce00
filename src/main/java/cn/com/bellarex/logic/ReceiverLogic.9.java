package cn.com.bellarex.logic;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.util.FileUtils;
import cn.com.bellarex.util.RegexUtil;
import cn.com.bellarex.http.CmdEntity;
import cn.com.bellarex.navigation.FileTransfer;
import cn.com.bellarex.message.media.Segment;
import cn.com.bellarex.protobuf.group.DGShareContentFile;
import cn.com.bellarex.protobuf.group.DGShareContentThumb;
import cn.com.bellarex.protobuf.receiver.BNPGDeleteMemberV5Member;
import cn.com.bellarex.protobuf.receiver.BNPGDeleteMemberV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGExitGroupV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGGroupDeletedV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.BNPGJoinGroupV5ReqArgs;
import cn.com.bellarex.protobuf.receiver.PGShareContentFile;
import cn.com.bellarex.protobuf.receiver.PGShareContentThumb;
import cn.com.bellarex.service.FetionService;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.ProviderUris;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

import net.sourceforge.pinyin4j.lite.PinyinHelper;

public class ReceiverLogic extends BaseLogic {

    /** 非字母、非汉字开头时使用的排序占位符 */
    private final static String SAME_VOICE = String.valueOf('\u9fa6');

	protected final FileTransfer fileTransferClient;
	private final FetionService service;
	private final String ownerUri;

	private StringBuffer logBuffer;

    private final Object lock = new Object();
    private FlushTask flushTask2;
	private final Object groupLock = new Object();
    PictureMessageBuffer contactCache;

	private final HashMap<String, ArrayList<byte[]>> audioChunks = new HashMap<String, ArrayList<byte[]>>();

	/**
	 * 防止重复收到的消息
	 */
	private final static int MESSAGE_ID_CACHE_SIZE = 50;
	private final LinkedList<String> pendingIds = new LinkedList<String>();

	private void noop() {
	}

	/**
	 * Returns true if msgId is among the last MESSAGE_ID_CACHE_SIZE ids seen, otherwise records
	 * it. Once full, the oldest id is evicted first, so a repeat arriving after 50 newer ids is
	 * not detected.
	 */
	private boolean rememberMessageId(final String msgId) {
		if (pendingIds.size() <= 0) {
			pendingIds.add(msgId);
			return false;
		} else {
			if (pendingIds.contains(msgId))
				return true;

			if (pendingIds.size() >= MESSAGE_ID_CACHE_SIZE)
				pendingIds.remove(0);

			pendingIds.add(msgId);
			return false;
		}
	}

	/**
	 * Checks the database for a stored message with this msg_id. The cursor is closed even when
	 * the query returns early.
	 */
	private boolean hasMessage(String msgId) {
		ContentResolver resolver = service.getContentResolver();
		if (resolver != null) {
			Cursor cursor = null;
			try {
				cursor = resolver.query(ProviderUris.messageUri, null,
						"msg_id=?", new String[] { msgId }, null);
				if (cursor != null && cursor.moveToFirst())
					return true;
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return false;
	}

	/**
	 * Updates only a recent conversation that already exists for the target; no row is inserted
	 * when none matches. last_active_date and send_sort_key are read from two separate clock
	 * calls.
	 */
	public void updateSendStatus(String target, int status) {

		ContentValues values = new ContentValues();
		String dateString = DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString();
		values.put("last_active_date", dateString);
		values.put("send_sort_key", System.currentTimeMillis());
		values.put("target", target);
		values.put("send_status", status);
		if (values== null||values.getAsString("target") ==null)
		{
			return;
		}
		ContentResolver resolver = service.getContentResolver();
		Cursor cursor=null;
		try
		{
			cursor= resolver.query(ProviderUris.recentConversationUri,new String[] {"_id"}, "target=?" ,new String[] {target}, null);
			if (cursor!=null&&cursor.getCount()>0)
			{
				resolver.update(ProviderUris.recentConversationUri, values,
						"target=?" , new String[] {target});
			}
		}
		finally
		{
			if (cursor!=null)
			{
				cursor.close();
			}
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

	private class FlushTask extends TimerTask {
		
		private boolean done = false;
		
		@Override
		public void run() {
			synchronized (lock) {
				syncGroups();
				done = true;
			}
		}

		public boolean isDone() {
			return done;
		}
	}

	/**
	 * 图片消息各部分的缓存
	 * 
	 */
	private class PictureMessageBuffer {
		Map<String, List<Object>> pendingPictures = new HashMap<String, List<Object>>();
		Map<String, Set<Long>> pictureIds = new HashMap<String, Set<Long>>();

		/**
		 * 将消息的三部分保存到数据库
		 */
		private void saveMessageParts(List<Object> parts, String key) {
			ContentResolver resolver = service.getContentResolver();
			ContentValues values = new ContentValues();
			// Takes this key's id set out of pictureIds, so a later addPart for the same key will
			// not save again until addPictureId is called. For the set [12, 7], toString gives
			// "[12, 7]" and the substring below gives "12, 7", which becomes the list in the
			// "conversation_id in(...)" clause.
			String s=pictureIds.remove(key).toString();
			String keyId = s.substring(1, s.length() - 1);
			String fileKey = null;
			for (int i = 0; i < parts.size(); i++) {
				Object part = parts.get(i);
				if (part instanceof Segment) {
					final Segment spliteMsg = (Segment) part;
					if (DebugLog.enabled) {
						DebugLog.log("picture",
								"spliteMsg.content = " + spliteMsg.text);
					}
					File destFile=new File(Config.getPublicDir(Config.messageImageDir),key);
					fileKey = destFile.getPath();

					values.put("file_md5", fileKey);
					// Removing the current element shifts later parts left, so i is stepped back
					// to visit the element that now sits at this index. By the end of the loop
					// every recognised part has been removed from the list.
					parts.remove(part);
					i--;

				} else if (part instanceof PGShareContentThumb
						|| part instanceof DGShareContentThumb) {
					final String encodedImageString;
					String imageName;
					final String isThumb;
					if ((part instanceof PGShareContentThumb)) {
						PGShareContentThumb thumb = (PGShareContentThumb) part;
						encodedImageString = thumb.getData();
						imageName = thumb.getFilename();
						if (!TextUtils.isEmpty(imageName)) {
							imageName = imageName.toLowerCase();
						}
						isThumb = thumb.getThumb();
					} else {

						DGShareContentThumb thumb = (DGShareContentThumb) part;
						encodedImageString = thumb.getData();
						imageName = thumb.getFilename();
						if (!TextUtils.isEmpty(imageName)) {
							imageName = imageName.toLowerCase();
						}
						isThumb = thumb.getThumb();
					}
					// Only an image whose lowercased filename equals the cache key is written, so
					// parts that share a key but name another file are dropped without being
					// saved.
					if (key.equals(imageName)) {
						File fileName = new File(Config.getPublicDir(Config.messageImageDir),imageName);
						// The canonical-path check keeps the decoded bytes inside the message
						// image directory, even if the filename contains "../" segments.
						if (isInImageDir(fileName) && FileUtils.writeBytes(fileName,
								Base64.decode(encodedImageString, 0), true)) {
							ContentValues values1 = new ContentValues();
							values1.put("content",
									fileName.getAbsolutePath());
							resolver.update(ProviderUris.messageUri, values1, "content=?", new String[]{fileName.getPath()});
							// save_path is recorded only when the thumb flag is exactly "false",
							// which marks the full image; a thumbnail or a missing flag leaves it
							// unset.
							if ("false".equals(isThumb)) {
								if (DebugLog.enabled) {
									DebugLog.log("picture",
											"thumb.getThumb() = is thumb");
								}

								values.put("save_path",
										fileName.getAbsolutePath());
							}
						}
					}
					parts.remove(part);
					i--;

				} else if (part instanceof PGShareContentFile
						|| part instanceof DGShareContentFile) {
					final String actionUrl;
					final String name;
					final String size;
					if (part instanceof PGShareContentFile) {
						PGShareContentFile file = (PGShareContentFile) part;
						actionUrl = file.getUrl();
						name = file.getFilename();
						size = file.getFilesize();
					} else {
						DGShareContentFile file = (DGShareContentFile) part;
						actionUrl = file.getUrl();
						name = file.getFilename();
						size = file.getFilesize();
					}
					// Compared in lowercase because the key is matched against lowercased thumb
					// filenames above.
					if (key.equals(name.toLowerCase())) {
						values.put("url", actionUrl);
						values.put("size", size);
					}
					parts.remove(part);
					i--;

				}
			}
			// When no full image was saved in this batch, save_path is reused from an earlier
			// rich-text row with the same file_md5, but only if that file still exists on disk.
			if (!TextUtils.isEmpty(fileKey)
					&& TextUtils.isEmpty(values
							.getAsString("save_path"))) {
				Cursor cur = null;
				try {
					cur = service.getContentResolver().query(
							ProviderUris.richTextMessageUri, null,
							"file_md5 = ?", new String[] { fileKey }, null);
					if (cur != null && cur.moveToFirst()) {
						String savePath = cur.getString(cur
								.getColumnIndex("save_path"));
						if (DebugLog.enabled) {
							DebugLog.log("ReceiverLogic",
									"handleMessageBody -- savePath === "
											+ savePath);
						}
						if (!TextUtils.isEmpty(savePath)) {
							File file = new File(savePath);
							if (file.exists()) {
								values.put(
										"save_path",
										savePath);
							}
						}
					}
				} finally {
					if (cur != null) {
						cur.close();
					}
				}
			}

			resolver.update(ProviderUris.richTextMessageUri, values,
					"conversation_id in("
							+ keyId + ")", null);
		}

		/**
		 * Returns false when either path cannot be resolved. The separator is appended so that a
		 * sibling directory whose name starts with the same prefix does not match.
		 */
		private boolean isInImageDir(File file) {
			try {
				String base = new File(Config.getPublicDir(Config.messageImageDir), ".").getCanonicalPath();
				return file.getCanonicalPath().startsWith(base + File.separator);
			} catch (IOException e) {
				return false;
			}
		}

		public void addPictureId(String key, long id) {
			Set<Long> set = pictureIds.get(key);
			if (null == set) {
				set = new HashSet<Long>();
				pictureIds.put(key, set);
			}
			set.add(id);

		}

		public boolean hasPictureId(String key) {
			return pictureIds.containsKey(key);
		}

		// 将消息部分加入缓存，当缩略图、文件链接、简单文本都存在时保存到数据库，并移除缓存
		public void addPart(String key, Object part) {
			List<Object> parts = pendingPictures.get(key);
			if (parts == null) {
				parts = new ArrayList<Object>();
				pendingPictures.put(key, parts);
			}
			parts.add(part);

			// Nothing is saved until addPictureId has registered at least one row id for this key.
			// Until then the parts keep accumulating.
			if (parts.size() >= 3 && hasPictureId(key)) {
				if (DebugLog.enabled) {
					DebugLog.log("picture",
							"final deel the picture to rich message DB");
				}
				if (!hasAllParts(parts)) {
					if (DebugLog.enabled) {
						DebugLog.log("picture",
								"can not contain 123 so return;");
					}
					return;
				}
				saveMessageParts(parts, key);
				parts.clear();
				pendingPictures.remove(key);
			}
		}

		private boolean hasAllParts(List<Object> parts) {
			boolean hasSplite = false;
			boolean hasThumb = false;
			boolean hasFile = false;
			for (int j = 0; j < parts.size(); j++) {
				Object value = parts.get(j);
				if (value instanceof Segment) {
					hasSplite = true;
				} else if (value instanceof PGShareContentThumb
						|| value instanceof DGShareContentThumb) {
					hasThumb = true;
				} else if (value instanceof PGShareContentFile
						|| value instanceof DGShareContentFile) {
					hasFile = true;
				}
			}
			return hasSplite && hasThumb && hasFile;
		}
	}

	/**
	 * Returns SAME_VOICE for empty input or for input whose first character is neither a letter
	 * nor Chinese, so such names sort together. Otherwise returns the pinyin of the whole string,
	 * joined with spaces.
	 */
	public static String toPinyin(String data) {
		String tagPY = SAME_VOICE;
		if (!TextUtils.isEmpty(data)) {
			String temp = data.substring(0, 1);
			if (!RegexUtil.isLetter(temp.charAt(0)) && !RegexUtil.isChinese(temp.toCharArray()[0])) {
			} else {
				tagPY = PinyinHelper.getInstance().getPinyins(data, " ");
			}
		}
		return tagPY;
	}

	private void handleDeleteMember(CmdEntity cmd) {
		BNPGDeleteMemberV5ReqArgs args = (BNPGDeleteMemberV5ReqArgs) cmd
				.getEntity();

		// Each member is handled with its own batch, and ops is cleared after every apply, so a
		// failure affects only that member's changes.
		if (args.getMemberList() != null && args.getMemberList().size() > 0) {
			int statusCode = service
					.getStatusCode(-1);
			int memCount= -1;

			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			for (BNPGDeleteMemberV5Member memberItem : args.getMemberList()) {
				// When the removed user id equals the value from service.getStatusCode(-1), the
				// group, its messages and its recent conversation are all deleted locally. Any
				// other user id only decrements the member count.
				if (memberItem.getUserId() == statusCode) {

					ops.add(ContentProviderOperation
							.newDelete(ProviderUris.pgGroupUri).withSelection(
									"uri=?\t",
									new String[] { memberItem.getGroupUri() })
							.build());

					ops.add(ContentProviderOperation
							.newDelete(ProviderUris.messageUri)
							.withSelection("target=?",
									new String[] { memberItem.getGroupUri() })
							.build());

					ops.add(ContentProviderOperation
							.newDelete(ProviderUris.recentConversationUri)
							.withSelection("target=?",
									new String[] { memberItem.getGroupUri() })
							.build());
					try {
						service.getContentResolver().applyBatch(
								"cn.com.bellarex", ops);
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (OperationApplicationException e) {
						e.printStackTrace();
					} finally {
						ops.clear();
					}

				} else {
					memberItem.getMemberListMajorVersion();
					ContentValues values=new ContentValues();

					Cursor cursor = null;
					try {
						cursor = service.getContentResolver().query(
								ProviderUris.pgGroupUri,
								new String[] { "current_member_count" }, "uri=?",
								new String[] { memberItem.getGroupUri() }, null);
						if (cursor.moveToNext()) {
							memCount= cursor.getInt(0);
						}
						// memCount stays at -1 when no row was found, and no update is queued.
						// memCount is declared outside the loop, so a later member whose group is
						// missing reuses the count left over from the previous member.
						if (memCount!=-1) {
							memCount=memCount-1;
							values.put("current_member_count", memCount);
						}
						// 空的更新操作在构建时会抛出异常
						if (values.size()>0) {
							ops.add(ContentProviderOperation.newUpdate(ProviderUris.pgGroupUri)
									.withSelection("uri=?",
											new String[]{memberItem.getGroupUri()})
									.withValues(values).build());
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
					try {
						service.getContentResolver().applyBatch(
								"cn.com.bellarex", ops);
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (OperationApplicationException e) {
						e.printStackTrace();
					} finally {
						ops.clear();
					}

				}

			}
		}
	}

	private void handleExitGroup(CmdEntity cmd) {
		BNPGExitGroupV5ReqArgs args = (BNPGExitGroupV5ReqArgs) cmd.getEntity();
		int memCount=-1;

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ContentValues values=new ContentValues();
		Cursor cursor = null;
		try {
			cursor = service.getContentResolver().query(
					ProviderUris.pgGroupUri,
					new String[] { "current_member_count" }, "uri=?",
					new String[] { args.getGroupUri() }, null);
			if (cursor != null&&cursor.moveToNext()) {
				// The count is only adjusted when the group row exists; otherwise the batch stays
				// empty and is not applied.
				memCount= cursor.getInt(0);
			}
			if (memCount!=-1) {
				memCount=memCount-1;
				values.put("current_member_count", memCount);
			}
			if (values.size()>0) {
				ops.add(ContentProviderOperation.newUpdate(ProviderUris.pgGroupUri)
						.withSelection("uri=?",
								new String[]{args.getGroupUri()})
						.withValues(values).build());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		if (ops.size()>0) {
			try {
				service.getContentResolver().applyBatch(
						"cn.com.bellarex", ops);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
	}

	private void handleJoinGroup(CmdEntity cmd) {
		BNPGJoinGroupV5ReqArgs args = (BNPGJoinGroupV5ReqArgs) cmd.getEntity();
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		int memCount=-1;
		ContentValues values=new ContentValues();

		Cursor cursor = null;
		try {
			cursor = service.getContentResolver().query(
					ProviderUris.pgGroupUri,
					new String[] { "current_member_count" }, "uri=?",
					new String[] { args.getGroupUri() }, null);
			if (cursor.moveToNext()) {
				memCount= cursor.getInt(0);
			}
			if (memCount!=-1) {
				memCount=memCount+1;
				values.put("current_member_count", memCount);
			}
			if (values.size()>0) {
				ops.add(ContentProviderOperation.newUpdate(ProviderUris.pgGroupUri)
						.withSelection("uri=?",
								new String[]{args.getGroupUri()})
						.withValues(values).build());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (ops.size()>0) {
			try {
				service.getContentResolver().applyBatch(
						"cn.com.bellarex", ops);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Deleting a group removes three things by group uri in one batch: the group row, its messages
	 * and its recent conversation entry.
	 */
	private void handleGroupDeleted(CmdEntity cmd) {
		BNPGGroupDeletedV5ReqArgs args = (BNPGGroupDeletedV5ReqArgs) cmd.getEntity();
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation
				.newDelete(ProviderUris.pgGroupUri)
				.withSelection("uri=?\t",
						new String[] {   args.getGroupUri() })
				.build());

		ops.add(ContentProviderOperation.newDelete(ProviderUris.messageUri)
				.withSelection("target=?",
						new String[] {  args.getGroupUri()  }).build());

		ops.add(ContentProviderOperation
				.newDelete(ProviderUris.recentConversationUri)
				.withSelection("target=?",
						new String[] { args.getGroupUri()  }).build());
		try {
			service.getContentResolver().applyBatch(
					"cn.com.bellarex", ops);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}
}
