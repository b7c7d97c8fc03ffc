package id.oblero.laporanpenggunaandanahibah;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** A proposal's details, contacting the applicant and opening the PDF. */
public class DetailProspectingTest extends AppTest {

    DetailProspecting open(String id) {
        Intent intent = new Intent().putExtra("id", id).putExtra("tipe", "inbox");
        DetailProspecting activity = Robolectric.buildActivity(DetailProspecting.class, intent).setup().get();
        load();
        return activity;
    }

    String text(DetailProspecting activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsDetailsAndReturnsCancel() {
        DetailProspecting activity = open("1");
        assertEquals("REG-001", text(activity, R.id.tvKlien));
        assertEquals("2026-03-02", text(activity, R.id.tvKontak));
        assertEquals("150000000", text(activity, R.id.tvStatus));
        assertEquals("120000000", text(activity, R.id.tvStatus2));
        assertEquals("Renovasi Masjid Al-Ikhlas", text(activity, R.id.tvWarnaStatus));
        assertEquals("Yayasan Al-Ikhlas", text(activity, R.id.tvNamaTraining));
        assertEquals("081234567801", text(activity, R.id.tvTempatTraining));
        assertEquals("H. Ahmad Fauzi", text(activity, R.id.tvPesertaTraining));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals("CANCEL", shadowOf(activity).getResultIntent().getStringExtra("MESSAGE"));

        ActivityController<DetailProspecting> controller = Robolectric.buildActivity(DetailProspecting.class,
                new Intent().putExtra("id", "1").putExtra("tipe", "inbox")).setup();
        load();
        controller.recreate();
        load();
        assertEquals("REG-001", text(controller.get(), R.id.tvKlien));

        DetailProspecting up = open("1");
        up.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(up.isFinishing());
        assertEquals("CANCEL", shadowOf(up).getResultIntent().getStringExtra("MESSAGE"));
    }

    @Test
    public void contactsTheApplicant() {
        DetailProspecting activity = open("2");
        activity.findViewById(R.id.ibCall).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.ibCall).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:081234567802", call.getDataString());

        activity.findViewById(R.id.ibChat).performClick();
        assertEquals("sms:081234567802", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.ibEmail).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"koperasi.sukamaju@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void opensTheProposalPdf() {
        DetailProspecting activity = open("3");
        activity.findViewById(R.id.btnViewPDF).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.grants.example/files/proposal-3.pdf", view.getDataString());

        backend.stop();
        shadowOf(activity.getApplication()).checkActivities(true);
        open("3").findViewById(R.id.btnViewPDF).performClick();
        assertEquals("There is no app to open the file.", ShadowToast.getTextOfLatestToast());
    }
}
