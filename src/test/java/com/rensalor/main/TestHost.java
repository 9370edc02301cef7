package com.rensalor.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.rensalor.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part, as Android and Play services would do it: starts the server replacement once,
 * lets Retrofit post its callbacks to the main thread (it does so only on Dalvik), runs the main
 * looper and follows the activities the app starts.
 */
public final class TestHost {
    public static StubServer server;

    private TestHost() {
    }

    /**
     * Starts the server replacement once, on the port of the app's base-URL setting, and clears the
     * app's singletons and EventBus left over from an earlier test (a new test is a new process).
     */
    @SuppressWarnings("unchecked")
    public static synchronized void start() {
        System.setProperty("java.vm.name", "Dalvik");
        Application app = RuntimeEnvironment.getApplication();
        if (server == null) {
            server = StubServer.start(Uri.parse(app.getString(R.string.base_url)).getPort());
        }
        // Android creates the content providers of the manifest (Picasso's hands it the context).
        try {
            for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(info.name)).create(info);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // A new process, without the last test's FileProvider paths, whose folders are gone.
        try {
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The device's media framework: every clip the app opens with MediaPlayer plays for a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        for (String name : SINGLETONS) {
            try {
                Class<?> type = Class.forName(name);
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static final String[] SINGLETONS = {
            "org.greenrobot.eventbus.EventBus",
            // androidx's view-model factory keeps the Application of the first test that used it.
            "androidx.lifecycle.ViewModelProvider$AndroidViewModelFactory",
            "com.rensalor.main.helpers.UserInfoManager",
            "com.rensalor.main.helpers.AudioSessionManager",
            "com.rensalor.main.helpers.AppLanguageManager",
            "com.rensalor.main.helpers.SoundsManager",
            "com.rensalor.main.helpers.tracking.TrackingManager",
            "com.rensalor.main.helpers.DeviceSharedPreferenceHelper",
            "com.rensalor.main.helpers.BackgroundAudioManager",
            "com.rensalor.main.helpers.UserSharedPreferenceHelper",
            "com.rensalor.main.services.download.DownloadSessionFilesService",
            "com.rensalor.main.services.database.DatabaseHelper",
            "com.rensalor.main.repositories.OfflineSessionsRepository",
            "com.rensalor.main.repositories.TPaySubscriptionRepository",
            "com.rensalor.main.repositories.DownloadsLibraryRepository",
            "com.rensalor.main.repositories.GoalsRepository",
            "com.rensalor.main.repositories.MainRepository",
            "com.rensalor.main.repositories.MembershipRepository",
            "com.rensalor.main.repositories.SessionRepository",
            "com.rensalor.main.repositories.HomeRepository",
            "com.rensalor.main.repositories.CategorySessionsRepository",
            "com.rensalor.main.repositories.ProfileRepository",
    };

    /** Runs the main looper (and the clock) until the condition holds or ten seconds pass. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Advances the main looper's clock by the given time, letting network answers arrive meanwhile. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Creates, starts and resumes the activity the intent names, the way Android would. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the app to start an activity of the given class and launches it. */
    public static <T extends Activity> T follow(Class<T> type) throws ClassNotFoundException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            while ((next = nextStarted()) != null) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        if (found[0] == null) {
            throw new AssertionError("not started: " + type.getSimpleName());
        }
        return type.cast(launch(found[0]));
    }

    /** The texts shown on the screen, in view order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Taps the view showing the text, as a finger would: the nearest clickable view around it. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError(text + " not in " + texts(root));
        }
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The shown text view with exactly that text, or null. */
    public static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
