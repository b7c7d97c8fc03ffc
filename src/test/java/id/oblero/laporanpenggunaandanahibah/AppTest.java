package id.oblero.laporanpenggunaandanahibah;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import hibah.Backend;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs each test against a fresh backend stand-in; load() lets the started requests finish. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    Backend backend;
    private final PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void startBackend() throws Exception {
        backend = new Backend();
        System.setProperty("hibah.server", backend.url());
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty("hibah.server");
    }

    void load() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        executor.runAll();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
