/*
 * Shows the details of one grant proposal. A background task posts the proposal id and the stored
 * user id, parses the JSON record, fills the labelled TextViews, and keeps the file URL, phone
 * number and email for the action buttons. The buttons open the proposal file in a viewer, open
 * DetailLaporan for the same id, place a call (only with CALL_PHONE granted), compose an email or
 * open SMS. Leaving through home or back sets result code 2 with MESSAGE "CANCEL", and a returned
 * "SUCCESS" under request code 2 reloads the record.
 */
package id.oblero.laporanpenggunaandanahibah;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailProspecting extends AppCompatActivity{
	public static SharedPreferences pref;
	public static SharedPreferences.Editor editor;
	/**
	 * The view field names do not match the JSON keys they display; the mapping is set in
	 * onPostExecute, where for example _namaKlien shows "no_register".
	 */
	TextView _namaKlien, _namaKontak, _aktivitas, _waktu, _tempat, _catatan, _status, _status2, _warnaStatus, _aktivitasStatus;
	TextView _namaTraining, _programTraining, _waktuTraining, _tempatTraining, _pesertaTraining, _budgetTraining, _estimasiGPTraining, _catatanTraining;
	ImageButton _ibCall, _ibEmail, _ibChat;
	ImageView _imgWarna;

	private MenuItem shareItem;
	private ProgressBar pb;
	private String sales;
	private String idPros = "id", idKlien = "idKlien", idKontak = "idKontak", namaKlien = "namaKlien", namaKontak = "namaKontak", aktivitas = "aktivitas", waktu = "waktu", tanggal = "tanggal", pukul = "pukul", tempat = "tempat", catatan = "catatan", status = "status", warnaStatus = "warnaStatus", aktivitasStatus = "aktivitasStatus";
	private String programTraining = "programTraining", namaTraining = "namaTraining", waktuTraining = "waktuTraining", waktuTrainingAwal = "waktuTrainingAwal", waktuTrainingAkhir = "waktuTrainingAkhir", tempatTraining = "tempatTraining", pesertaTraining = "pesertaTraining", budgetTraining = "budgetTraining", estimasiGPTraining = "estimasiGPTraining", catatanTraining = "catatanTraining";
	/**
	 * The most recently parsed record, replaced on each load.
	 */
	JSONObject jsonData;

	/**
	 * Posted to with the "id" and "sales" form fields.
	 */
	final private String URL = "https://www.grants.example/android/hibah/getprospecting";

	String cidPros = "";

	/**
	 * These stay empty until a load succeeds; the contact buttons read them at click time.
	 */
	private String telp = "", email = "";

	private LinearLayout statusNo, statusYes;
	private EditText etCatatan;

	String filepdf = "", namaintansi = "";
	String tipe = "";
	private ProgressBar pbStatus, pbAktivitas, pbKlien;
	private Spinner spinStatus, spinAktivitas, spinKlien;
	private List<String> list3 = new ArrayList<>();
	private List<String> list3_id = new ArrayList<>();
	private String kepada = "";



	/**
	 * Set to false once a record has loaded.
	 */
	private Boolean userRegistered = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_prospecting);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		pref = getSharedPreferences("1928391823476276475", Context.MODE_PRIVATE);
		// The stored "ID" preference, sent with every detail request as "sales".
		sales = pref.getString("ID", "");
		statusNo = findViewById(R.id.statusNo);
		statusYes = findViewById(R.id.statusYes);

		_namaKlien = findViewById(R.id.tvKlien);
		_namaKontak = findViewById(R.id.tvKontak);
		_aktivitas = findViewById(R.id.tvAktivitas);
		_waktu = findViewById(R.id.tvWaktu);
		_tempat = findViewById(R.id.tvTempat);
		_catatan = findViewById(R.id.tvCatatan);
		_status = findViewById(R.id.tvStatus);
		_status2 = findViewById(R.id.tvStatus2);
		_warnaStatus = findViewById(R.id.tvWarnaStatus);
		_aktivitasStatus = findViewById(R.id.tvAktivitasStatus);

		_namaTraining = findViewById(R.id.tvNamaTraining);
		_programTraining = findViewById(R.id.tvProgramTraining);
		_waktuTraining = findViewById(R.id.tvWaktuTraining);
		_tempatTraining = findViewById(R.id.tvTempatTraining);
		_pesertaTraining = findViewById(R.id.tvPesertaTraining);
		_budgetTraining = findViewById(R.id.tvBudgetTraining);
		_estimasiGPTraining = findViewById(R.id.tvEstimasiGPTraining);
		_catatanTraining = findViewById(R.id.tvCatatanTraining);

		Button btnFile = findViewById(R.id.btnViewPDF);
		Button btnLaporan = findViewById(R.id.btnViewReport);

		_imgWarna = findViewById(R.id.imgWarna);

		pb = findViewById(R.id.progressBar);

		// A restore reads both id and tipe from the bundle written by onSaveInstanceState. On a
		// fresh launch with extras, tipe is whatever the caller passed.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if(extras == null) {
				cidPros = "";
			} else {
				cidPros = extras.getString("id");
				tipe = extras.getString("tipe");
			}
		} else {
			cidPros = (String) savedInstanceState.getSerializable("id");
			tipe = (String) savedInstanceState.getSerializable("tipe");
		}

		// Opens whatever URL the last load stored in filepdf. When no installed app handles the
		// view intent, a toast is shown instead.
		btnFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent pdfIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(filepdf));
				try {
					startActivity(pdfIntent);
				} catch (android.content.ActivityNotFoundException ex) {
					Toast.makeText(DetailProspecting.this, "There is no app to open the file.", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Opens the report list for the same proposal id.
		btnLaporan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent1 = new Intent(DetailProspecting.this, DetailLaporan.class);
				intent1.putExtra("id", cidPros);
				intent1.putExtra("tipe", "inbox");
				startActivity(intent1);
			}
		});

		// The fetch starts before the contact buttons are wired. Their handlers read telp and
		// email only when tapped, so they use the loaded values once the response has arrived.
		getUserData(cidPros);

		_ibCall = findViewById(R.id.ibCall);
		_ibEmail = findViewById(R.id.ibEmail);
		_ibChat = findViewById(R.id.ibChat);

		_ibCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent callIntent = new Intent(android.content.Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + telp));

				// Without the call permission the handler returns silently and does not ask for
				// it.
				if (ActivityCompat.checkSelfPermission(DetailProspecting.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					return;
				}
				startActivity(callIntent);
			}
		});

		_ibEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendEmail();
			}
		});

		_ibChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + telp));
				startActivity(smsIntent);
			}
		});
	}

	/**
	 * Sends a text/plain share intent with the loaded email as recipient and fixed subject and
	 * body text, through a chooser.
	 */
	protected void sendEmail() {
		Log.i("Send email", "");

		String[] TO = {email};
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setData(Uri.parse("mailto:"));
		emailIntent.setType("text/plain");

		emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Your subject");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "Email message goes here");



		// createChooser lets the user pick the mail app. The catch shows a toast when none can
		// handle the intent.
		try {
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens the dialer with the number filled in; unlike ACTION_CALL this needs no call
	 * permission.
	 */
	private void dialContactPhone(final String phoneNumber) {
		startActivity(new Intent(Intent.ACTION_DIAL,
				Uri.fromParts("tel", phoneNumber, null)));
	}




	private void getUserData(final String id) {
		class UserDataClass extends AsyncTask<String, Void, String> {
			ProgressDialog loading;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pb.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				String jsonStr = result.trim();
				if (jsonStr != null) {
					try {
						// Each getString throws when its key is missing. The first missing key
						// stops the remaining views and stored values from being filled, and the
						// catch only prints the trace.
						jsonData = new JSONObject(jsonStr);

						_namaKlien.setText(jsonData.getString("no_register"));
						_namaKontak.setText(jsonData.getString("tgl_terima"));
						_aktivitas.setText(jsonData.getString("no_surat"));
						_waktu.setText(jsonData.getString("tgl_surat"));
						_tempat.setText(jsonData.getString("jenis_bantuan"));
						_catatan.setText(jsonData.getString("tahun_anggaran"));
						_status.setText(jsonData.getString("jumlah_ajuan_dana"));
						_status2.setText(jsonData.getString("jumlah_dana_disetujui"));
						_warnaStatus.setText(jsonData.getString("judul_proposal"));
						_namaTraining.setText(jsonData.getString("nama_intansi"));
						_programTraining.setText(jsonData.getString("alamat"));
						_waktuTraining.setText(jsonData.getString("no_izin"));
						_tempatTraining.setText(jsonData.getString("no_telp"));
						_pesertaTraining.setText(jsonData.getString("pimpinan_nama"));

						// Kept for the file, call, SMS and email buttons rather than only
						// displayed.
						filepdf = jsonData.getString("file_proposal_pengajuan");
						namaintansi = jsonData.getString("nama_intansi");
						telp = jsonData.getString("no_telp");
						email = jsonData.getString("email");

						// menu share profile
						jsonData.getString("tipe_user").trim();
						// Hides the share menu item. This expects onCreateOptionsMenu to have run
						// before the response arrives, since shareItem is assigned there.
						userRegistered = false;
						shareItem.setVisible(false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Log.e("ServiceHandler", "Couldn't get any data from the url");
				}
				pb.setVisibility(View.GONE);
			}

			@Override
			protected String doInBackground(String... params) {
				HashMap<String, String> data = new HashMap<String, String>();
				// params[0] is the proposal id passed to execute; sales comes from preferences.
				data.put("id", params[0]);
				data.put("sales", sales);

				return new HttpRequest().sendPostRequest(URL, data);
			}
		}
		new UserDataClass().execute(id);
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_prospecting, menu);

		// Stored so that the load handler can hide this item.
		shareItem = menu.findItem(R.id.action_disposisi);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == android.R.id.home) {
			// Sets result code 2 with MESSAGE "CANCEL" before closing, the same as back.
			Intent returnIntent = new Intent();
			returnIntent.putExtra("MESSAGE", "CANCEL");
			setResult(2, returnIntent);
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// A child started with request code 2 that returns MESSAGE "SUCCESS" (compared
		// case-insensitively) triggers a reload of the record.
		if (requestCode == 2){
			String msg = intent.getStringExtra("MESSAGE");
			if(msg.equalsIgnoreCase("SUCCESS")) {
				getUserData(cidPros);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both values are saved so that onCreate can restore them after recreation.
		outState.putSerializable("id", cidPros);
		outState.putSerializable("tipe", tipe);
	}

	@Override
	public void onBackPressed() {
		// Reports a cancel to the caller with the same result code and extra as the home button.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("MESSAGE", "CANCEL");
		setResult(2, returnIntent);
		finish();
	}
}
