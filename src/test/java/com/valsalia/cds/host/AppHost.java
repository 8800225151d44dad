package com.valsalia.cds.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app in Robolectric, its host here: the Application and then the manifest's launcher
 * activity, serving on loopback until standard input ends. It prints the screen whenever it changes
 * and takes the touches the host lacks from standard input, one a line: {@code press TEXT} presses a
 * visible button or dialog button by its text, {@code type TEXT} types into the first visible field.
 * Start it with -Dhost.qualifiers=... (say w1280dp-h800dp-land) for another device configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private static final LinkedBlockingQueue<String> INPUT = new LinkedBlockingQueue<>();
    private static final String END = "\u0000end";

    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private String lastScreen = "";

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppHost.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Reads standard input inside the sandbox, where the loop below runs. */
    private static void readInput() {
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    INPUT.add(line.trim());
                }
            } catch (Exception ignored) {
            }
            INPUT.add(END);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
    }

    @Test
    public void serve() throws Exception {
        String qualifiers = System.getProperty("host.qualifiers");
        if (qualifiers != null && !qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launcher);
        readInput();
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            followActivities(app);
            printIfChanged();
            String line = INPUT.poll(50, TimeUnit.MILLISECONDS);
            if (END.equals(line)) {
                return;
            }
            if (line != null && !line.isEmpty()) {
                handle(line);
            }
        }
    }

    private void start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        activities.push(Robolectric.buildActivity(type, intent).setup());
    }

    /** Starts what the app started, and drops what it finished. */
    private void followActivities(Application app) throws ClassNotFoundException {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                System.out.println("(outside the app: " + next.getAction() + " " + next.getData() + ")");
            } else {
                start(next);
            }
        }
        activities.removeIf(controller -> {
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                return true;
            }
            return false;
        });
        if (!activities.isEmpty() && !activities.peek().get().isFinishing()) {
            activities.peek().resume();
        }
    }

    private Activity current() {
        return activities.isEmpty() ? null : activities.peek().get();
    }

    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void printIfChanged() {
        Activity activity = current();
        if (activity == null) {
            return;
        }
        StringBuilder screen = new StringBuilder("== ").append(activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    screen.append(" / ").append(fragment.getClass().getSimpleName());
                }
            }
        }
        screen.append('\n');
        for (String text : texts(activity.getWindow().getDecorView())) {
            screen.append("  ").append(text).append('\n');
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            screen.append("  -- dialog --\n");
            for (String text : texts(dialog.getWindow().getDecorView())) {
                screen.append("  ").append(text).append('\n');
            }
        }
        if (!screen.toString().equals(lastScreen)) {
            lastScreen = screen.toString();
            System.out.print(lastScreen);
            System.out.flush();
        }
    }

    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View view : views(root)) {
            if (view instanceof EditText) {
                CharSequence hint = ((EditText) view).getHint();
                texts.add("<" + (hint == null ? "" : hint + ": ") + ((EditText) view).getText() + ">" + (view.isEnabled() ? "" : " (locked)"));
            } else if (view instanceof Button) {
                texts.add("[" + ((Button) view).getText() + "]");
            } else if (view instanceof ImageButton && view.getContentDescription() != null) {
                texts.add("[" + view.getContentDescription() + "]");
            } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    public static List<View> views(View root) {
        List<View> views = new ArrayList<>();
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return views;
        }
        views.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return views;
    }

    private void handle(String line) {
        Dialog dialog = dialog();
        List<View> candidates = new ArrayList<>();
        if (dialog != null) {
            candidates.addAll(views(dialog.getWindow().getDecorView()));
        } else if (current() != null) {
            candidates.addAll(views(current().getWindow().getDecorView()));
        }
        if (line.startsWith("press ")) {
            String label = line.substring(6).trim();
            for (View view : candidates) {
                CharSequence text = view instanceof Button ? ((Button) view).getText() : view.getContentDescription();
                boolean matches = text != null && text.toString().equalsIgnoreCase(label);
                if (!matches && view.isClickable() && view instanceof ViewGroup) {
                    matches = texts(view).stream().anyMatch(t -> t.equalsIgnoreCase(label));
                }
                if ((view instanceof Button || view instanceof ImageButton || view.isClickable()) && matches) {
                    view.performClick();
                    return;
                }
            }
            System.out.println("(no visible button " + label + ")");
        } else if (line.startsWith("type ")) {
            for (View view : candidates) {
                if (view instanceof EditText && view.isEnabled()) {
                    view.requestFocus();
                    ((EditText) view).setText(line.substring(5));
                    return;
                }
            }
            System.out.println("(no visible field)");
        } else {
            System.out.println("(say: press TEXT | type TEXT)");
        }
    }
}
