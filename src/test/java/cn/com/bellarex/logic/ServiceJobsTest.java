package cn.com.bellarex.logic;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import cn.com.bellarex.util.EmotionLoader;

public class ServiceJobsTest extends LogicJobs {

    @Test
    public void theDynamicEmotionPackageIsUnpackedForTheEmotionLoader() throws Exception {
        server.createAccount("13900000001", "mine12");
        login("13900000001", "mine12");
        send(new Intent(UserLogic.ACTION_GET_DYNAMIC_EMOTION), UserLogic.FALG_NEW_DYNAMIC_EMOTION_DOWNLOAD_FINISH);
        assertTrue(EmotionLoader.loadDynamicEmotion(phone.app).get("/微笑").endsWith("/smile.png"));
    }
}
