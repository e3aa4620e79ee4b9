/*
 * Boots the app as a launcher would under Robolectric. It writes one server URL under both server
 * keys of the default shared preferences, resolves the launch intent to its activity class and
 * drives that activity to visible. It then prints the title and the visible text tree to standard
 * out.
 */
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.calvirix.driver.Fleet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start in its host: creates the application, points the fleet server and the
 * licence server at -Dserver (the in-process stand-in when it is not given), launches the
 * launcher activity and prints the texts its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        // An absent -Dserver and an empty one are treated alike: both fall back to the in-process
        // fleet server's URL.
        String server = System.getProperty("server", "");
        if (server.isEmpty()) server = Fleet.server().url();
        // commit writes synchronously, so the addresses are in place before the activity starts
        // reading preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("wli_server_uri", server).putString("license_server_uri", server).commit();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup runs create, start, postCreate, resume and visible, so the title and views are
        // filled in before they are printed.
        Activity activity = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent launch) {
        try {
            return (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String hint = text.getHint() == null ? "" : " [" + text.getHint() + "]";
            // A view is printed only if it has text or a hint. For example, an empty field whose
            // hint is Message prints three spaces then [Message].
            if (text.getText().length() > 0 || !hint.isEmpty()) System.out.println("  " + text.getText() + hint);
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, with no indentation for depth.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
