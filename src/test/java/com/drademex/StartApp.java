package com.drademex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (see README): runs the app under Robolectric, its host here, with the
 * backend replacement serving: the manifest's LAUNCHER screen first, then each screen it goes
 * on to, until one waits for the user. Prints each screen and draws it to target/start-N-Name.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Context app = RmApplication.getInstance();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Ends when a screen starts nothing more, or starts an intent with no component, which
        // names no class to build.
        for (int n = 1; intent != null && intent.getComponent() != null; n++) {
            String name = intent.getComponent().getClassName();
            // The intent is passed on so the built screen sees its extras, as when started.
            Activity screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                    .setup().get();
            // The number keeps screens in order and apart when one recurs, e.g. the first,
            // SplashActivity, goes to target/start-1-SplashActivity.png; target must already
            // exist.
            File shot = new File("target/start-" + n + "-" + name.substring(name.lastIndexOf('.') + 1) + ".png");
            draw(screen.getWindow().getDecorView(), shot);
            System.out.println("screen " + n + ": " + name + " -> " + shot);
            intent = nextStarted(screen);
        }
        System.out.println("waiting for the user");
    }

    /**
     * Measures and lays out at exactly the display size before drawing, so the view fills the
     * bitmap whatever pass the host ran last.
     */
    private static void draw(View view, File file) throws Exception {
        int w = view.getResources().getDisplayMetrics().widthPixels;
        int h = view.getResources().getDisplayMetrics().heightPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality of 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
