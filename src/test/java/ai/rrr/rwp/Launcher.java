package ai.rrr.rwp;

import static org.robolectric.Shadows.shadowOf;

import ai.rrr.rwp.ui.activity.SplashActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of a start: runs the backend stand-in and the app from its launcher, grants the
 * permissions that it asks for, then follows each activity that the app starts, printing its name
 * and saving a picture of its screen under target/screens/. The app is started twice from the
 * launcher, as a user opens it again: the first start shows the guide, the next one the main
 * screen.
 * Run with: mvn test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    private static final int MOST_SCREENS = 8;

    @Test
    public void start() throws Exception {
        BackendServer backend = new BackendServer();
        backend.start();
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_PHONE_STATE);
            File dir = new File("target/screens");
            dir.mkdirs();
            int screen = 0;
            for (int start = 0; start < 2; start++) {
                screen = follow(launcherIntent(), dir, screen);
            }
        } finally {
            backend.stop();
        }
    }

    private static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return intent.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
    }

    /** Starts intent and each activity that follows it; returns the last screen's number. */
    private static int follow(Intent intent, File dir, int screen) throws Exception {
        for (int i = 0; intent != null && i < MOST_SCREENS; i++) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    activityClass(intent), intent).setup().visible();
            settle();
            Activity activity = controller.get();
            String name = activity.getClass().getSimpleName();
            screen++;
            System.out.println("screen " + screen + ": " + activity.getClass().getName());
            save(activity.getWindow().getDecorView(), new File(dir, screen + "-" + name + ".png"));
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** Lets the app's network answers and posted work arrive. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void save(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
