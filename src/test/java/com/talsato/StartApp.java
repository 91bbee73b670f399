package com.talsato;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import appserver.TestServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the app server's replacement, points the app at it and boots
 * the app from its MAIN/LAUNCHER activity as Android would: timers fire, and each activity it
 * starts is created in turn. Each screen's visible text is printed and a PNG of it written to
 * target/screens/. It does the host's part only: no clicks, no data of its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        int screens = 0;
        for (int quietSeconds = 0; quietSeconds < 10; quietSeconds++) {
            if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                show(Robolectric.buildActivity(type, next).setup().get(), ++screens);
                quietSeconds = 0;
            }
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            next = shadowOf(app).getNextStartedActivity();
            while (next != null && (next.getComponent() == null || !next.getComponent().getClassName().startsWith(app.getPackageName())))
                next = shadowOf(app).getNextStartedActivity();
        }
    }

    private static void show(Activity activity, int number) throws Exception {
        String name = activity.getClass().getSimpleName();
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.println("== Screen " + number + ": " + name + " ==\n" + text);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, number + "-" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectText(View view, StringBuilder text) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            text.append("  ").append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectText(((ViewGroup) view).getChildAt(i), text);
    }
}
