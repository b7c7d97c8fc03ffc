package id.oblero.laporanpenggunaandanahibah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** The inbox and the outbox lists. */
public class ListTest extends AppTest {

    static Prospecting row(ListView list, int position) {
        return (Prospecting) list.getItemAtPosition(position);
    }

    static void scrollToRest(ListView list) {
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void inboxPagesSearchesAndOpensRows() {
        ProspectingActivity activity = Robolectric.buildActivity(ProspectingActivity.class).setup().get();
        load();
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(3, list.getCount());
        assertEquals("Renovasi Masjid Al-Ikhlas", row(list, 0).gettitle());
        assertEquals("2026-03-02", row(list, 0).getcDate());
        assertEquals("Yayasan Al-Ikhlas", row(list, 0).getdescription());

        scrollToRest(list);
        scrollToRest(list);
        load();
        assertEquals(5, list.getCount());
        assertEquals("Air Bersih Dusun Cipanas", row(list, 4).gettitle());

        activity.searchView.setQuery("umkm", true);
        load();
        scrollToRest(list);
        load();
        assertEquals(1, list.getCount());
        assertEquals("Pelatihan UMKM Desa Sukamaju", row(list, 0).gettitle());

        list.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DetailProspecting.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("2", started.intent.getStringExtra("id"));
        assertEquals("inbox", started.intent.getStringExtra("tipe"));

        shadowOf(activity).receiveResult(started.intent, 2, new Intent().putExtra("MESSAGE", "SUCCESS"));
        load();
        assertEquals(3, list.getCount());

        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        activity.searchView.setQuery("beasiswa", true);
        load();
        assertEquals(1, list.getCount());
        search.collapseActionView();
        load();
        assertEquals(3, list.getCount());
    }

    @Test
    public void outboxListsDispositions() {
        OutboxDisposisi activity = Robolectric.buildActivity(OutboxDisposisi.class).setup().get();
        load();
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(2, list.getCount());
        assertEquals("Posyandu Melati", row(list, 0).gettitle());

        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("7", started.getStringExtra("id"));
        assertEquals("outbox", started.getStringExtra("tipe"));
    }

    @Test
    public void failedLoadStopsTheRefreshIndicator() {
        backend.stop();
        OutboxDisposisi activity = Robolectric.buildActivity(OutboxDisposisi.class).setup().get();
        load();
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void rowLackingAKeyIsSkipped() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("{\"result\":[{\"id\":\"1\",\"url\":\"\",\"title\":\"A\",\"date\":\"d\",\"description\":\"x\"},"
                    + "{\"id\":\"2\",\"url\":\"\",\"title\":\"B\",\"date\":\"d\",\"description\":\"x\",\"warna\":\"#000000\"}]}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("hibah.server", "http://127.0.0.1:" + server.getAddress().getPort());
        Activity activity = Robolectric.buildActivity(ProspectingActivity.class).setup().get();
        load();
        server.stop(0);
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(1, list.getCount());
        assertEquals("B", row(list, 0).gettitle());
    }
}
