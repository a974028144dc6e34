/*
 * Runs the app end to end in Robolectric as a manual tool, with the stub server started before the
 * Application. It creates the manifest's content providers, picks a launcher activity by simple
 * name, and builds it. Then, for a fixed time, it steps the main looper, builds each started
 * service and activity, and moves to the newest screen. At the end it prints the visible texts of
 * the top screen and of any showing dialog, and renders the screen's decor view to a PNG.
 */
package com.pelrenia.citykomi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (not part of the test run): starts the app in Robolectric from a
 * launcher activity as the launcher would, with the service replacement running, follows the
 * activities it starts, then prints the texts on screen and saves target/screen.png.
 * mvn -B test -Dtest=AppRun [-Dapp.launcher=MainActivity] [-Dapp.seconds=8]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    private static servicestub.ServiceServer server;

    /** Before the app's Application starts, as the service is up before a device starts the app. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = servicestub.ServiceServer.start(servicestub.ServiceServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void run() throws Exception {
        // the host's part: Android creates the manifest's content providers as the app's process starts
        android.app.Application app = RuntimeEnvironment.getApplication();
        // GET_META_DATA is asked for so each ProviderInfo passed to create carries the provider's
        // meta-data.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        // Defaults to SplashScreenActivity when no -Dapp.launcher is given.
        String wanted = System.getProperty("app.launcher", "SplashScreenActivity");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        String name = null;
        for (ResolveInfo info : launchers) {
            // Matches on "." plus the simple name, so MainActivity selects the full class name. If
            // several launchers match, the last one wins.
            if (info.activityInfo.name.endsWith("." + wanted)) name = info.activityInfo.name;
        }
        if (name == null) throw new IllegalArgumentException("no launcher activity " + wanted);
        // NEW_TASK is added as a launcher starting an app would add it.
        launch.setClassName(RuntimeEnvironment.getApplication(), name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        System.out.println("start: " + name);
        Activity top = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup().get();
        // The run time in seconds defaults to 8, so -Dapp.seconds=3 gives 3000 ms.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("app.seconds", 8);
        while (System.currentTimeMillis() < end) {
            // Each step advances the looper clock by 100 ms and also sleeps 100 ms of real time,
            // so background threads can progress too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            // The shadow only records started services, so each one with an explicit component is
            // built here and given one start command.
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null && service.getComponent() != null) {
                Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                        .asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Falls back to the top activity's own queue when the application's queue is empty.
            // Implicit intents, which have no component, are skipped.
            if (next == null) next = shadowOf(top).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("start: " + next.getComponent().getClassName());
                // The new activity becomes the one printed and drawn; earlier ones are left as
                // they are.
                top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
        }
        System.out.println("screen: " + top.getClass().getName());
        View root = top.getWindow().getDecorView();
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        // Creates target/ if it is missing, so the stream below can open the file.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Skips invisible or gone views together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Any TextView subclass, buttons included, is printed if its text is not empty.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
