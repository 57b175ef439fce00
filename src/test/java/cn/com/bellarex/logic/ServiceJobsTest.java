/*
 * Checks that after a login the service fetches the dynamic emotion package, and that
 * EmotionLoader then maps "/微笑" to a path ending in "/smile".
 */
package cn.com.bellarex.logic;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cn.com.bellarex.util.EmotionLoader;

public class ServiceJobsTest extends LogicJobs {

    @Test
    public void theDynamicEmotionPackageIsFetchedAfterTheLoginAndUnpackedForTheEmotionLoader() throws Exception {
        server.createAccount("13900000001", "mine12");
        login("13900000001", "mine12");
        // UserLogic fetches it 15 seconds after a completed login.
        phone.awaitBroadcastLater(UserLogic.FALG_NEW_DYNAMIC_EMOTION_DOWNLOAD_FINISH);
        assertTrue(EmotionLoader.loadDynamicEmotion(phone.app).get("/微笑").endsWith("/smile"));
    }
}
