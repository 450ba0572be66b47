package com.pelrozo.dlna.ctrl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.pelrozo.dlna.ctrl.ui.DlnaCtrlMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app under Robolectric, its host here, the way Android does. The host has
 * already created the manifest's application ({@code DlnaCtrlApp}), which created DlnaServices
 * and bound the services (Robolectric binds the real ones: -Drobolectric.bindRealServices=true).
 * Wi-Fi comes up, then the launcher activity goes through its whole start; what the screen shows
 * (with the library fragment resumed on its own, see below) is printed and saved as
 * target/screenshot.png, then the message list that a tap on the action bar's counter opens. The expiry check in DlnaCtrlMain.onResume stays
 * in force, so the start ends with its message and exit.
 *
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.ProcessDeath.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.connectWifi();

        ActivityController<DlnaCtrlMain> controller = Robolectric.buildActivity(DlnaCtrlMain.class);
        Activity main = controller.create().start().postCreate(null).visible().get();
        // The expiry check ends the app in onResume, before its fragments resume: the library
        // fragment is driven on its own to list the servers that discovery finds.
        Fragment library = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("Library");
        library.onResume();
        Host.idleUntil(() -> false, 8000);
        View screen = main.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        System.out.println("=== The screen shows:");
        print(screen, "  ");
        System.out.println("=== Action bar: " + main.getActionBar().getTitle());
        screenshot(screen, new File("target/screenshot.png"));
        TextView counter = messageCounter(screen);
        if (counter != null) {
            System.out.println("=== Messages (a tap on the counter " + counter.getText() + "):");
            counter.performClick();
            Host.idle();
            print(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "  ");
            ShadowDialog.getLatestDialog().dismiss();
        }

        System.out.println("=== Resume (the expiry check runs here)");
        try {
            controller.resume();
            Host.idle();
        } catch (Host.ProcessKilled killed) {
            System.out.println("  the app killed its process");
        }
        System.out.println("  toasts shown: " + ShadowToast.shownToastCount()
                + ", the last: " + ShadowToast.getTextOfLatestToast());
        System.out.println("=== Activity finishing: " + main.isFinishing());
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    /** The action bar's message counter: a number that opens the message list when tapped. */
    private static TextView messageCounter(View view) {
        if (view instanceof TextView && view.hasOnClickListeners()
                && ((TextView) view).getText().toString().matches("\\d+")) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView counter = messageCounter(group.getChildAt(i));
                if (counter != null) {
                    return counter;
                }
            }
        }
        return null;
    }

    private static void screenshot(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== Screenshot: " + file.getAbsolutePath());
    }
}
