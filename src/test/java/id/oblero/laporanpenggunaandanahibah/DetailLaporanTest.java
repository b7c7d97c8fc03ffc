package id.oblero.laporanpenggunaandanahibah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A proposal's reports, scanning a code and writing a report. */
public class DetailLaporanTest extends AppTest {

    DetailLaporan open(String id) {
        DetailLaporan activity = Robolectric.buildActivity(DetailLaporan.class, new Intent().putExtra("id", id)).setup().get();
        load();
        return activity;
    }

    @Test
    public void listsReportsLoadsMoreAndOpensTheProposal() {
        DetailLaporan activity = open("1");
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(3, list.getCount());
        assertEquals("Pembelian material tahap 1", ListTest.row(list, 0).gettitle());

        ListTest.scrollToRest(list);
        ListTest.scrollToRest(list);
        load();
        assertEquals(4, list.getCount());
        assertEquals("Pengecatan", ListTest.row(list, 3).gettitle());

        list.performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailProspecting.class.getName(), started.getComponent().getClassName());
        assertEquals("1", started.getStringExtra("id"));
        assertEquals("inbox", started.getStringExtra("tipe"));
    }

    @Test
    public void keepsTheProposalWhenRecreated() {
        ActivityController<DetailLaporan> controller = Robolectric.buildActivity(DetailLaporan.class, new Intent().putExtra("id", "5")).setup();
        load();
        controller.recreate();
        load();
        assertEquals(1, ((ListView) controller.get().findViewById(R.id.listView)).getCount());
    }

    @Test
    public void scanFillsTheKeywordField() {
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "CaptureActivity";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
        DetailLaporan activity = open("1");

        activity.findViewById(R.id.btnCamera).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "REG-001"));
        assertEquals("REG-001", ((TextView) activity.findViewById(R.id.etKeyWord)).getText().toString());

        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Hasil tidak ditemukan", ShadowToast.getTextOfLatestToast());
    }

    FormLaporan send(DetailLaporan activity, String title) {
        activity.findViewById(R.id.bntCekProposal).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        FormLaporan form = Robolectric.buildActivity(FormLaporan.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.etTitle)).setText(title);
        ((EditText) form.findViewById(R.id.etDescription)).setText("Sisa dana dikembalikan");
        form.findViewById(R.id.btnSend).performClick();
        load();
        return form;
    }

    @Test
    public void writtenReportIsListed() {
        FormLaporan form = send(open("5"), "Laporan akhir");
        assertTrue(form.isFinishing());
        assertEquals("SUCCESS", shadowOf(form).getResultIntent().getStringExtra("MESSAGE"));

        ListView list = open("5").findViewById(R.id.listView);
        assertEquals(2, list.getCount());
        assertEquals("Laporan akhir", ListTest.row(list, 0).gettitle());
        assertEquals("Sisa dana dikembalikan", ListTest.row(list, 0).getdescription());
    }

    @Test
    public void reportWithoutTitleIsRefused() {
        FormLaporan form = send(open("5"), "");
        assertFalse(form.isFinishing());
        assertEquals("Judul laporan wajib diisi", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ListView) open("5").findViewById(R.id.listView)).getCount());
    }
}
