package id.oblero.laporanpenggunaandanahibah;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a new report for the proposal given by the "id" extra. On a SUCCESS status it returns
 * MESSAGE "SUCCESS" and closes; otherwise the server's message is shown and the form stays open.
 */
public class FormLaporan extends AppCompatActivity {
    public static SharedPreferences pref;
    private String sales;
    private EditText etTitle, etDescription;
    private ProgressBar pb;
    String cidPros = "";

    final private String URL = "https://www.grants.example/android/hibah/simpanlaporan";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_laporan);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pref = getSharedPreferences("1928391823476276475", Context.MODE_PRIVATE);
        sales = pref.getString("ID", "");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            cidPros = extras.getString("id");
        }

        etTitle = findViewById(R.id.etTitle);
        etDescription = findViewById(R.id.etDescription);
        pb = findViewById(R.id.progressBar);

        Button btnSend = findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendLaporan(etTitle.getText().toString(), etDescription.getText().toString());
            }
        });
    }

    /**
     * Posts the report with the proposal id and the stored "ID" as sales.
     */
    private void sendLaporan(final String title, final String description) {
        class SendDataClass extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pb.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                pb.setVisibility(View.GONE);
                try {
                    JSONObject jsonData = new JSONObject(result.trim());
                    if (jsonData.getString("status").equalsIgnoreCase("SUCCESS")) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("MESSAGE", "SUCCESS");
                        setResult(2, returnIntent);
                        finish();
                    } else {
                        Toast.makeText(FormLaporan.this, jsonData.optString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.e("1928391823476276475", "JSON Parsing error: " + e.getMessage());
                    Toast.makeText(FormLaporan.this, "Gagal mengirim laporan", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("id", params[0]);
                data.put("sales", params[1]);
                data.put("title", params[2]);
                data.put("description", params[3]);
                return new HttpRequest().sendPostRequest(URL, data);
            }
        }
        new SendDataClass().execute(cidPros, sales, title, description);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
