/*
 * Builds a static map from emoticon text patterns to image file paths by parsing emoticons.xml in
 * a folder under the app's files directory, named by user config with "Emotions" as the default.
 * containsEmoticon fills the map lazily when it is empty, then looks up a key.
 */
package cn.com.bellarex.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.store.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class EmotionLoader {
	
	// maps each emoticon pattern to the path of its image file
	public static final HashMap<String, String> emoticonPaths = 
		new HashMap<String, String>();
	
	public static Map<String, String> loadDynamicEmotion(Context context){
		File emotionConfig = null ;
		InputStream input = null ;
		try{				
			// Clearing first means a missing folder or file returns an empty map, and an exception
			// mid-parse leaves only the entries read before it.
			emoticonPaths.clear();			
			File folder = new File(context.getFilesDir() + "/"	+ Config.UserConfig.getString3("DYNAMIC_EMOTION_PATH", "Emotions"));
			if( !folder.exists() ){
				return emoticonPaths ;
			}
			emotionConfig = new File(context.getFilesDir() + "/" + Config.UserConfig.getString3("DYNAMIC_EMOTION_PATH", "Emotions")+"/emoticons.xml");
			
			if ( !emotionConfig.exists()) return emoticonPaths ;

			input = new FileInputStream(emotionConfig);
			
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(input, "UTF-8");
			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch (eventType) {
					case XmlPullParser.START_TAG:
						// Each Face element adds one entry: "patterns" is the key and "name"
						// resolves under the same folder, so "smile.gif" becomes
						// filesDir/Emotions/smile.gif; a repeated pattern keeps the last path.
						if( !TextUtils.isEmpty(parser.getName()) && parser.getName().equals("Face")){
							String pattern = parser.getAttributeValue(null, "patterns");
							String path = parser.getAttributeValue(null, "name");
							StringBuilder builder = new StringBuilder();
							builder.append(context.getFilesDir()).append(File.separatorChar).append(
									Config.UserConfig.getString3("DYNAMIC_EMOTION_PATH", "Emotions")).append(File.separatorChar).append(path);
							emoticonPaths.put(pattern, builder.toString());
						}
						break;
				}
				eventType = parser.next();
			}
		}catch(Exception e){
			// Errors are logged only when debug logging is on; the caller still gets the map.
			if(DebugLog.enabled){
				DebugLog.log("EmotionParserV5", "exception in method loadDynamicEmotion:" + e.getMessage());
			}
		}finally{
			// The stream stays null after an early return or a failure before opening.
			if(input != null){
				try{
					input.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		return emoticonPaths ;
	}
	
	public static boolean containsEmoticon(String key, Context context){
		// An empty map triggers a reload on every call, so without an emoticon file each lookup
		// rechecks the disk.
		if( emoticonPaths.size() <= 0 ){
			loadDynamicEmotion(context);
		}
		
		if( emoticonPaths.size() <= 0 ){
			return false ;
		}
		
		return emoticonPaths.containsKey(key) ;
	}
}
