package hibah;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import id.oblero.laporanpenggunaandanahibah.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Stand-in for the device: starts the backend stand-in, launches the launcher activity named by
 * -Dactivity (ProspectingActivity or OutboxDisposisi) under Robolectric, lets its first page load
 * and prints each row that the list shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        Backend backend = new Backend();
        System.setProperty("hibah.server", backend.url());
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        String name = "id.oblero.laporanpenggunaandanahibah." + System.getProperty("activity", "ProspectingActivity");
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        executor.runAll();
        shadowOf(getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.listView);
        System.out.println(activity.getTitle() + ": " + list.getCount() + " rows");
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.title)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.date)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.description)).getText());
        }
        backend.stop();
    }
}
