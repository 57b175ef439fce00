/*
 * Groups unrelated helpers: XML escaping through paired lookup tables, building the time label for
 * a conversation message, picking a peak byte from audio samples, and appending user actions to a
 * log file on external storage. logAction filters repeated auto-login entries with a static flag
 * and passes each line to writeToFile. writeToFile creates the directory and appends under one
 * shared lock.
 */
package cn.com.bellarex.util;

import android.os.Environment;

import cn.com.bellarex.DebugLog;

import com.feinno.util.TimeUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LogUtil
{
	/**
	 * Entry i of this array and entry i of xmlEscapes form one pair. Both escape methods rely on
	 * "&" staying at index 0.
	 */
	public static String[] xmlSpecialChars = {"&", "<", ">", "\"", "'", "\n", "\r"};
	public static String[] xmlEscapes = {"&amp;","&lt;","&gt;","&quot;","&apos;","&#xa;","&#xd;"};
	private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM月dd日  HH:mm");
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	/**
	 * Month and day only, with no year, so formatConversationTime treats the same date in
	 * different years as the same day.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
	
	/**
	 * Set by a "自动登录" entry and cleared by "登录成功" or "登录失败". While it is set, further "自动登录"
	 * entries are not written.
	 */
	static boolean loginInProgress = false;
	static boolean loggingEnabled = true;
	/**
	 * Monitor for creating the log directory and for each append, so writes from different threads
	 * do not interleave.
	 */
	private static final byte[] lock = new byte[0];

	/**
	 * "&" is escaped first, so the "&" of the entities put in later is not escaped again. The
	 * patterns are used as regular expressions, which works for these literal characters.
	 */
	public static String escapeXml(String plainTextString){
		if(plainTextString != null){
			for (int i=0; i < xmlSpecialChars.length; i++) {
				plainTextString = plainTextString.replaceAll(xmlSpecialChars[i], xmlEscapes[i]);
			}
		}
		return plainTextString;
	}
	/**
	 * "&amp;" is undone last, so "&amp;lt;" turns into "&lt;" and not into "<".
	 */
	public static String unescapeXml(String xmlString){
		if(xmlString != null){
			for (int i=xmlEscapes.length-1; i >= 0; i--) {
				xmlString = xmlString.replaceAll(xmlEscapes[i], xmlSpecialChars[i]);
			}
		}
		return xmlString;
	}
	
	/**
	 * 格式化会话时间
	 * 
	 * 规则如下：
	 * 1. 与上次显示时间相差不足3分钟且分钟相同时，sendtime 为真则显示时间，否则返回 null
	 * 2. 其余情况按距今天数显示时间、“昨天”加时间或日期时间
	 */
	public static String formatConversationTime(long createTimestampMs, long conversationID, Boolean sendtime)
	{
	        // conversationID is read as the millisecond time of the previously shown label. day
	        // counts whole 24-hour spans back from now. With now at 10:00 on the 5th, a message
	        // created at 11:00 on the 4th is 23 h old, so day is 0, the dates differ, and the
	        // label is "昨天 11:00". One created at 23:30 on the 3rd is 34.5 h old, so day is 1; one
	        // day later is the 4th, not the 5th, so the date and time are shown.
	        Date dateCreateCompare = null;
    		String ret = null;    
    		try {
    	         Date dateCreate = new Date(createTimestampMs);
    	         dateCreateCompare = dateCreate;
    	         Date dateLastCompare = new Date(conversationID);
                 Date dateCurrentCompare = new Date();
                 
                 String createCompareTime = dateFormat.format(dateCreate);
                 String lastCompareTime = dateFormat.format(dateCurrentCompare);
                 
                 System.out.println("createCompareTime = " + createCompareTime);
                 System.out.println("lastCompareTime = " + lastCompareTime);
                 
                 long diff = dateCurrentCompare.getTime() - dateCreate.getTime();
                 long day = diff / (1000 * 60 * 60 * 24);
                 
                 long postTimeMillis = dateCreate.getTime();
                 int  postMin = dateCreate.getMinutes();
                 
                 
                 long lastTimeMills = dateLastCompare.getTime();
                 int  lastMin = dateLastCompare.getMinutes();
                 
                 // A creation time earlier than the last label also passes the 3-minute test. For
                 // example, 10:05:40 against a last label at 10:05:10 is in the same minute, so
                 // only the time is returned, or null.
                 if (((postTimeMillis - lastTimeMills) < 3 * 60 * 1000) && (postMin == lastMin))
                 {
                	 if(sendtime)ret = timeFormat.format(dateCreate);
                 }
                 else
                 {

                         switch((int)day){
                                 case 0:
                                                 if(createCompareTime.equals(lastCompareTime))
                                         ret = timeFormat.format(dateCreate);
                                                 else ret = "昨天 " + timeFormat.format(dateCreate);
                                                 break;
                                 case 1:
                                                 // Adds one day to the time to test for "昨天". The
                                                 // resulting label shows the creation date and time.
                                                 dateCreateCompare = new Date(createTimestampMs + (1000 * 60 * 60 * 24));
                                                 String afterCreateTime = dateFormat.format(dateCreateCompare);
                                                 if(afterCreateTime.equals(lastCompareTime)){
                                         ret = "昨天 " + timeFormat.format(dateCreate);
                                                 }else{
                                        ret = dateTimeFormat.format(dateCreate);
                                                 }
                                                 break;
                                 default:
                                        ret = dateTimeFormat.format(dateCreate);
                         }
                 }
         } catch (Exception e) {
        	 	DebugLog.error("tag","ConversationAdapter.......format date stirng error");
                ret = dateTimeFormat.format(dateCreateCompare);
     }
         
		return ret;
	}

	public static byte getPeakByte(short[] samples, int size)
	{
		// Both extremes start at 0, so an all-positive buffer leaves the minimum at 0. The extreme
		// with the larger magnitude wins, ties go to the minimum, and its top 8 bits are returned:
		// with max 1000 and min -3000 the result is -3000 >> 8 = -12. size must not exceed
		// samples.length.
		short maxSample = 0;
		short minSample = 0;
		for (int i = 0; i < size; i++)
		{
			short sample = samples[i];
			if (sample > maxSample)
				maxSample = sample;
			if (sample < minSample)
				minSample = sample;
		}

		if (Math.abs(maxSample) > Math.abs(minSample))
		{
			return (byte) (maxSample >> 8);
		}

		return (byte) (minSample >> 8);
	}

	/**
	 * 记录用户行为
	 */
	public static void logAction(String action)
	{
		// With logging off, the login flag is not updated either.
		if (!loggingEnabled)
			return;

		if (loginInProgress && action.equals("自动登录"))
			return;

		if (action.equals("自动登录"))
		{
			loginInProgress = true;
		}
		else if (action.equals("登录成功"))
		{
			loginInProgress = false;
		}
		else if (action.equals("登录失败"))
		{
			loginInProgress = false;
		}

		Calendar cal = TimeUtils.now();
		StringBuilder sb = new StringBuilder();
		// This entry ends with a tab instead of a line break, so the next entry is written on the
		// same line.
		if (action.equals("手动的开始登录"))
		{
			sb.append(TimeUtils.formatDate(cal, "-")).append("\t").append(TimeUtils.formatTime(cal, ":"))
					.append("\t").append(action).append("\t");
		}
		else
		{
			sb.append(TimeUtils.formatDate(cal, "-")).append("\t").append(TimeUtils.formatTime(cal, ":"))
					.append("\t").append(action).append("\r\n");
		}
		writeToFile("Action.log", sb.toString());
	}

	/**
	 * Appends to BellaRex/fileName on external storage. It returns false when storage is
	 * unavailable, when the directory cannot be created, or when the path exists as a file.
	 */
	private static boolean writeToFile(String fileName, String strData)
	{

		boolean result = false;
		if (!AppUtils.isSdCardMounted())
			return result;

		File sdCard = Environment.getExternalStorageDirectory();
		File dir = new File(sdCard.getPath() + "/BellaRex");

		try
		{
			if (!dir.exists())
			{
				synchronized (lock)
				{
					if (!dir.mkdir())
						return result;
				}
			}
			else
			{
				if (!dir.isDirectory())
					return result;
			}

		}
		catch (Exception e)
		{
			return result;
		}
		FileWriter fw = null;
		PrintWriter out = null;
		try
		{

			synchronized (lock)
			{
				// The second argument opens the file in append mode, so each call adds to the end.
				fw = new FileWriter(dir.getPath() + "/" + fileName, true);
				out = new PrintWriter(fw);
				out.print(strData);
				out.flush();/* 刷新，确认全部写入 */
				out.close();
				fw.close();
			}
			result = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Closing again here covers a failure that happened before the closes inside the lock
			// ran. Errors from these closes are ignored.
			try
			{
				if (out != null)
					out.close();
			}
			catch (Exception e)
			{
			}
			try
			{
				if (fw != null)
					fw.close();
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}
}
