// Stands in for the device's activity manager: under Robolectric it starts the app's activities and
// services as the app asks, runs the main looper on the clock, and reads what is on screen.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.squareup.otto.Bus;

import nat.geo.svod.util.AppManager;
import nat.geo.svod.util.generic.BusProvider;
import nat.geo.svod.util.generic.RequestManager;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.purchase.IabHelper;
import server.ReplacementServer;
import tv.freewheel.ad.AdManager;

public class AppHost {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The request code each activity of the stack was started for; -1 where no result is wanted. */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    /** Intents the app sent to other apps (browser, share sheet), in order. */
    public final List<Intent> otherApps = new ArrayList<>();
    /** Whether the user has turned to another app, which the app's top activity is stopped behind. */
    private boolean inOtherApp;

    /**
     * Every test is a fresh install in the same process: nothing stored or signed in is left from the
     * last one, and the stand-ins' test switches are off.
     */
    public AppHost() {
        ReplacementServer.start();
        freshProcess();
        IabHelper.setPaidForTests(false);
        ReplacementServer.setSubscriber(false);
        ReplacementServer.setLocation(null);
        AdManager.setClickThroughForTests(AdManager.CLICK_THROUGH);
        ReplacementServer.setWaitingVideo(false);
        ReplacementServer.setFailing(null);
    }

    /**
     * Each host is a new process: the app's process-wide holders start empty, with this test's Application;
     * the event bus has no subscriber left and the request queue is a new one.
     */
    private static void freshProcess() {
        try {
            RequestQueue queue = (RequestQueue) field(RequestManager.class, "requestQueue").get(null);
            if (queue != null) {
                queue.stop();
            }
            for (Field field : new Field[] {field(AppManager.class, "instance"), field(_Current.class, "instanceObj"), field(RequestManager.class, "requestQueue")}) {
                field.set(null, null);
            }
            for (String name : new String[] {"handlersByType", "producersByType"}) {
                ((Map<?, ?>) field(Bus.class, name).get(BusProvider.getInstance())).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AppManager.init(RuntimeEnvironment.getApplication());
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Starts an activity the way the launcher does, then lets the app settle. */
    public Activity launch(Intent intent) {
        start(intent, -1);
        return settle(5000);
    }

    /** Runs the main looper for the given app time, following started activities and services. */
    public Activity settle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            follow();
            drawFrame();
            try {
                Thread.sleep(15);
                awaitAnswers();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return current();
    }

    /** Lets the app settle until the given activity is on top, or the time runs out. */
    public <T extends Activity> T settleUntil(Class<T> type, long millis) {
        for (long t = 0; t < millis && !type.isInstance(current()); t += 500) {
            settle(500);
        }
        return type.cast(current());
    }

    /** Waits in real time, up to a second, while the app's requests to its servers are still unanswered. */
    private static void awaitAnswers() throws InterruptedException {
        Set<Request<?>> requests = ReflectionHelpers.getField(RequestManager.getRequestQueue(), "mCurrentRequests");
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            boolean waiting = false;
            synchronized (requests) {
                for (Request<?> request : requests) {
                    waiting |= !request.isCanceled() && !request.hasHadResponseDelivered();
                }
            }
            if (!waiting) {
                return;
            }
        }
    }

    /** Draws the top window as the screen does each frame; drawing also moves scrolling views (pagers) on. */
    private void drawFrame() {
        View root = current() == null ? null : current().getWindow().getDecorView();
        if (root != null && root.getWidth() > 0 && root.getHeight() > 0) {
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** Ends the app's activities, as when its process is closed. */
    public void close() {
        boolean top = true;
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
            (top ? c.pause().stop() : c).destroy(); // those below the top are already stopped
            top = false;
        }
    }

    /** The user turns to another app, as from the recent apps: the app's top activity pauses and stops behind it. */
    public void toOtherApp() {
        stack.get(stack.size() - 1).pause().stop();
        inOtherApp = true;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private void follow() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Each start is logged twice in the same order, the second time with its request code.
            ShadowActivity.IntentForResult forResult = ReflectionHelpers.callInstanceMethod(Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()), "getNextStartedActivityForResult");
            if (next.getComponent() == null) {
                otherApps.add(next);
            } else {
                start(next, forResult.requestCode);
            }
        }
        while (!stack.isEmpty() && current().isFinishing()) {
            ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
            top.pause().stop().destroy();
            if (!stack.isEmpty() && !current().isFinishing()) {
                ActivityController<? extends Activity> caller = stack.get(stack.size() - 1).restart();
                if (requestCodes.remove(top.get()) >= 0) {
                    shadowOf(caller.get()).receiveResult(top.get().getIntent(), shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
                }
                caller.resume().windowFocusChanged(true);
            }
        }
        // The device's front task as the app is shown it: the app's top activity (other apps' tasks are hidden from it,
        // so also while one of them is in front), or the home launcher's while the app has none.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = stack.isEmpty() ? new ComponentName("com.android.launcher", "com.android.launcher.Launcher") : current().getComponentName();
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // The app's process is in front while an activity of it is; else only its services keep it.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(RuntimeEnvironment.getApplication().getPackageName(), android.os.Process.myPid(), null);
        process.importance = stack.isEmpty() || inOtherApp ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            runService(service);
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        if (intent.getComponent() == null) {
            return; // another app's screen (a chooser, a picker): the test hands its result back
        }
        inOtherApp = false;
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> c : stack) {
                    c.get().finish();
                }
            }
            ActivityController<? extends Activity> existing = null;
            for (ActivityController<? extends Activity> c : stack) {
                existing = c.get().getClass() == type && !c.get().isFinishing() ? c : existing;
            }
            if (existing != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                // Those above it close; a single-top one takes the intent itself, otherwise it starts anew.
                for (ActivityController<? extends Activity> c : stack.subList(stack.indexOf(existing) + 1, stack.size())) {
                    c.get().finish();
                }
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    existing.newIntent(intent);
                    return;
                }
                existing.get().finish();
            }
            if (!stack.isEmpty()) { // the top, finishing or not, is resumed till now
                stack.get(stack.size() - 1).windowFocusChanged(false).pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
            show(controller.get());
            controller.visible();
            stack.add(controller);
            requestCodes.put(controller.get(), requestCode);
            // Activities cleared from the task stay below the new top until they are destroyed.
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                if (c != controller && c.get().isFinishing()) {
                    stack.remove(c);
                    c.destroy();
                }
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** As on a device, the window is laid out and gets focus before the app's queued work (answers that came meanwhile) runs. */
    private static void show(Activity activity) {
        activity.getWindow().getAttributes().type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        ReflectionHelpers.setField(activity, "mDecor", activity.getWindow().getDecorView());
        ReflectionHelpers.callInstanceMethod(activity, "makeVisible");
        ViewRootImpl root = (ViewRootImpl) activity.getWindow().getDecorView().getParent();
        ReflectionHelpers.callInstanceMethod(root, "doTraversal");
        root.windowFocusChanged(true);
        ReflectionHelpers.callInstanceMethod(root, "handleWindowFocusChanged");
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts shown on the top activity and on a dialog over it. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        if (current() != null) {
            collect(current().getWindow().getDecorView(), out);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the top activity's window into a PNG file. */
    public void screenshot(File file) throws Exception {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
