package nat.geo.svod;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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
        for (TextView view : shown(root, new ArrayList<TextView>())) {
            out.add(view.getText().toString());
        }
        return out;
    }

    /** The view inside root that shows the text. */
    static TextView find(View root, String text) {
        for (TextView view : shown(root, new ArrayList<TextView>())) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("Not on screen: " + text + " in " + texts(root));
    }

    /** Scrolls the list down from its top until it shows the text. */
    static TextView find(AppHost host, RecyclerView list, String text) {
        list.scrollToPosition(0);
        host.settle(200);
        while (!texts(list).contains(text) && list.canScrollVertically(1)) {
            list.scrollBy(0, list.getHeight() / 2);
            host.settle(200);
        }
        return find(list, text);
    }

    static void tap(Activity activity, String text) {
        tap(find(activity.getWindow().getDecorView(), text));
    }

    static void tap(AppHost host, RecyclerView list, String text) {
        tap(find(host, list, text));
    }

    /** Taps the view, or else the first view in it that takes a tap, or else the nearest one around it. */
    static void tap(View view) {
        View tapped = view;
        for (int i = 0; !tapped.hasOnClickListeners() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            tapped = ((ViewGroup) view).getChildAt(i);
        }
        for (tapped = tapped.hasOnClickListeners() ? tapped : view; !tapped.hasOnClickListeners() && tapped.getParent() instanceof View; ) {
            tapped = (View) tapped.getParent();
        }
        if (!tapped.performClick()) {
            throw new AssertionError("Nothing takes a tap on " + view);
        }
    }

    /** Taps the row of the list that shows the text. */
    static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, i);
                return;
            }
        }
        throw new AssertionError("No row " + text + " in " + texts(list));
    }

    /** Scrolls the list from its top to its end, as a user reads it, and gathers what it shows on the way. */
    static List<String> scrollThrough(AppHost host, RecyclerView list) {
        list.scrollToPosition(0);
        host.settle(200);
        List<String> texts = new ArrayList<>(texts(list));
        while (list.canScrollVertically(1)) {
            list.scrollBy(0, list.getHeight() / 2);
            host.settle(200);
            texts.addAll(texts(list));
        }
        return texts;
    }

    private static List<TextView> shown(View view, List<TextView> out) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
