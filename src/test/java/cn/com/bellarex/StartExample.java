/*
 * Walks the app the way a person would on first use, inside one AppHarness. It creates two
 * befriended accounts on the server, opens the home screen and the messenger's entry, and follows
 * the entry to the login screen. It then logs in and waits until the server sees the account
 * online. After each screen settles, shoot draws its window into a PNG, so the files record what
 * the user would see.
 */
package cn.com.bellarex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

import cn.com.bellarex.activity.ContactAndConversationListActivity;
import cn.com.bellarex.activity.LaunchActivity;
import cn.com.bellarex.launcher.Launcher;
import cn.com.bellarex.unite.activity.LoginActivity;
import replacement.Account;
import replacement.Accounts;

/**
 * The README's start: the program as a phone runs it, against the replacement server on this
 * machine. It opens the home screen and the messenger, logs in, and writes a picture of each screen
 * to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    /**
     * The harness's close runs even if a step fails, so the server and singletons never leak into
     * the next test.
     */
    @Test
    public void start() throws Exception {
        System.setProperty("location.fix", "39.915,116.404,北京市");
        try (AppHarness phone = new AppHarness()) {
            Account me = phone.server.createAccount("13800001111", "123456");
            // The friend is made so that the main screen has a contact to show after login.
            Account friend = phone.server.createAccount("13800002222", "654321");
            Accounts.befriend(me, friend);
            System.out.println("server: navigation at " + phone.server.navUrl() + ", accounts 13800001111 and 13800002222");

            // Built directly with a HOME intent rather than through openStarted, as the system
            // would start a home screen.
            Launcher home = Robolectric.buildActivity(Launcher.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
            // Delivers the services the home screen started and runs their posted work before the
            // picture is taken.
            phone.pump();
            shoot(home, "launcher", "the home screen (HOME) with its widgets");

            LaunchActivity main = Robolectric.buildActivity(LaunchActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            shoot(main, "launch", "the messenger's entry (MAIN)");
            // Moves the phone's clock a second, so work the entry posts with a delay can run;
            // openStarted below then waits for the login screen it starts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            LoginActivity login = phone.openStarted(LoginActivity.class);
            shoot(login, "login", "the login screen it opens when nobody is logged in");
            ((EditText) login.findViewById(R.id.edittext_login_name)).setText("13800001111");
            ((EditText) login.findViewById(R.id.edittext_login_password)).setText("123456");
            // The same steps as AppHarness.logIn, written out.
            login.findViewById(R.id.button_login).performClick();

            ContactAndConversationListActivity list = phone.openStarted(ContactAndConversationListActivity.class);
            // The main screen can open before the server has the account online; the picture is
            // taken only after that.
            phone.await(() -> phone.server.accountOnline(me.userId));
            // Lets what arrived with the login run on the main looper before the screen is drawn.
            phone.pump();
            shoot(list, "main", "the main screen after logging in as 13800001111");
        }
    }

    private static void shoot(Activity activity, String name, String what) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Math.max(1, ...) is there because createBitmap rejects a zero width or height, which a
        // window not laid out yet would have.
        Bitmap picture = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        // Under native graphics the drawing gives real pixels, so the PNG shows the screen as
        // rendered.
        root.draw(new Canvas(picture));
        File file = new File("target/screens", name + ".png");
        // Creates target/screens on the first run; on later runs mkdirs just returns false.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect on the file.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + what + " -> " + file);
    }
}
