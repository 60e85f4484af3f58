/*
 * Launches the app's launcher activity under Robolectric with native graphics, follows up to ten
 * screens that start one another, then prints the visible view tree and saves a PNG of the last
 * screen. System properties set the start activity (app.activity), the looper time allowed per
 * screen (app.seconds, 4 by default) and the screenshot path (app.screenshot, target/screen.png by
 * default).
 */
package com.evmetor.fentarex.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Not a unit test (name doesn't match surefire's patterns): starts the launcher activity the way a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        String cls = System.getProperty("app.activity", "");
        // An empty property means the first activity resolved for MAIN with the LAUNCHER category
        // is used; if none is found, cls is null and Class.forName throws, which ends the run.
        if (cls.isEmpty()) cls = found.isEmpty() ? null : found.get(0).activityInfo.name;
        System.out.println("launcher activity: " + cls);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
        // Makes the intent explicit, naming the same class that is built on the next line.
        main.setClassName(app, cls);
        Activity a = Robolectric.buildActivity(c, main).setup().get();
        // let the app run a few seconds of its own time, following each screen it starts
        for (int step = 0; step < 10; step++) {
            // Advances the main looper by app.seconds of simulated time, read as a Long, before
            // looking for a newly started screen.
            ShadowLooper.idleMainLooper(Long.getLong("app.seconds", 4), TimeUnit.SECONDS);
            Intent next = Shadows.shadowOf(app).getNextStartedActivity();
            // Stops when nothing was started, or when the started intent names no component that
            // could be built.
            if (next == null || next.getComponent() == null) break;
            System.out.println("started: " + next.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nc = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // Each started screen replaces a, so only the last one is dumped and drawn.
            a = Robolectric.buildActivity(nc, next).setup().get();
        }
        View root = a.getWindow().getDecorView();
        System.out.println("window " + root.getWidth() + "x" + root.getHeight());
        dump(root, 0);
        // Clamped to at least 1 px because Bitmap.createBitmap rejects a zero width or height,
        // which a window that was never laid out would report.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File(System.getProperty("app.screenshot", "target/screen.png"));
        // The absolute form guarantees a parent directory exists to create, even for a bare file
        // name.
        out.getAbsoluteFile().getParentFile().mkdirs();
        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream fo = new FileOutputStream(out)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, fo); }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void dump(View v, int depth) {
        // Views that are invisible or gone, and everything beneath them, are left out of the dump.
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            // getResourceEntryName throws for ids that are not in the resources, such as generated
            // ones; the name is then omitted.
            try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (Exception ignored) { }
        }
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        // Position is relative to the parent; the size is in pixels.
        sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ').append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
