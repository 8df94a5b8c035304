package nat.geo.svod;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import host.AppHost;

/** What a user sees on the top activity, and taps on it: only views inside the window count. */
class Screen {

    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out, null);
        return out;
    }

    static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps the text shown inside root: the nearest view around it that takes a tap. */
    static void tap(View root, String text) {
        List<View> found = new ArrayList<>();
        collect(root, null, found);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(text)) {
                while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                if (view.performClick()) {
                    return;
                }
                throw new AssertionError("Nothing takes a tap on " + text);
            }
        }
        throw new AssertionError("Not on screen: " + text + " in " + texts(root));
    }

    /** Taps the first view inside the given one (itself included) that takes a tap. */
    static void tap(View view) {
        assertNotNull(view);
        if (view.hasOnClickListeners()) {
            view.performClick();
            return;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (((ViewGroup) view).getChildAt(i).hasOnClickListeners()) {
                ((ViewGroup) view).getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("Nothing to tap in " + view);
    }

    /** Scrolls the list row by row, as a user reads it, and gathers what each row shows. */
    static List<String> scrollThrough(AppHost host, RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            host.settle(200);
            texts.addAll(texts(list));
        }
        return texts;
    }

    private static void collect(View view, List<String> texts, List<View> views) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            if (texts != null) {
                texts.add(((TextView) view).getText().toString());
            } else {
                views.add(view);
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts, views);
        }
    }
}
