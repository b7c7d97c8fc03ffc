/*
 * Shows a paged list of report entries for one proposal id. The entries come from a web endpoint
 * through a background task and are displayed through ProspectingListAdapter. onCreate reads the
 * id from the launching intent or from saved state and starts the first fetch. Scrolling to the
 * bottom while no fetch is running requests the next page, and the page counter advances only
 * after a non-empty page arrives. Tapping an entry opens DetailProspecting for that entry's id,
 * the check button opens FormLaporan, and the camera button starts a barcode scan whose text goes
 * into the keyword field.
 */
package id.oblero.laporanpenggunaandanahibah;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailLaporan extends AppCompatActivity
        implements View.OnClickListener, ListView.OnItemClickListener, ListView.OnScrollListener {
    /**
     * Holds the contents of the most recent successful scan.
     */
    String scanResult = "";
    private ProspectingListAdapter adapter;
    private List<Prospecting> prospectingList;
    private ListView listView;
    private IntentIntegrator intentIntegrator;
    private TextView etKeyWord;
    private ImageButton btnFromDate, btnToDate, buttonScan;
    private String sales;
    private int mYear, mMonth, mDay;
    EditText txtFromDate;
    EditText txtToDate;

    private String msg1 = "";
    /**
     * One-based page number sent to the server as "offset". Mode 0 resets it to 1, and each
     * non-empty response increments it. For example, the first load sends "1" and gets rows, so
     * page becomes 2 and the next scroll-to-bottom sends "2".
     */
    private int page = 1;
    /** True from a fetch until its response is handled; load-more waits for it. */
    private boolean loading = false;
    private ProgressBar progressBar;
    public static SharedPreferences pref;
    public static SharedPreferences.Editor editor;
    private SwipeRefreshLayout swipeRefreshLayout;

    final Context context = this;

    private String klien = "", aktivitas = "", status = "", fromDate = "", toDate = "";
    private MenuItem shareItem;

    String search = "";
    /**
     * Base address posted to with the "search" and "offset" form fields.
     */
    private final String URL = "https://www.grants.example/android/hibah/getlistlaporan?";
    String cidPros = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_laporan);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pref = getSharedPreferences("1928391823476276475", Context.MODE_PRIVATE);
        // The stored "ID" preference, or an empty string when it has never been written.
        sales = pref.getString("ID","");

        listView = findViewById(R.id.listView);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        prospectingList = new ArrayList<Prospecting>();
        adapter = new ProspectingListAdapter(this, prospectingList);
        listView.setAdapter(adapter);

        etKeyWord = findViewById(R.id.etKeyWord);
        buttonScan = findViewById(R.id.btnCamera);
        progressBar = findViewById(R.id.progressBar);

        buttonScan.setOnClickListener(this);
        Button btnCekProposal = findViewById(R.id.bntCekProposal);


        // On a fresh launch the id comes from the intent extras, or stays empty when there are
        // none. On a restore it comes from the bundle written by onSaveInstanceState, so
        // recreating the activity keeps the same proposal.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                cidPros = "";
            } else {
                cidPros = extras.getString("id");
            }
        } else {
            cidPros = (String) savedInstanceState.getSerializable("id");
        }

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The first load uses mode 0, so the page counter restarts at 1 and the list is replaced.
        fetchProspecting(cidPros, 0, 0);

        // Copies the keyword text into msg1 and opens FormLaporan for the same id with request
        // code 2. That result is not a scanner result, so onActivityResult hands it to the
        // superclass.
        btnCekProposal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                msg1 = etKeyWord.getText().toString();
                Intent intent1 = new Intent(DetailLaporan.this, FormLaporan.class);
                intent1.putExtra("id", cidPros);
                startActivityForResult(intent1, 2);
            }
        });
    }

    /**
     * Only the scan button registers the activity as its click listener, so every click here
     * starts a new scan.
     */
    @Override
    public void onClick(View view) {
        intentIntegrator = new IntentIntegrator(this);
        intentIntegrator.initiateScan();
    }


    /**
     * msg is the search value, and mode 0 replaces the list while any other mode appends to it.
     * The loading flag is set just before the task starts and cleared first thing in
     * onPostExecute, which keeps scroll events from starting overlapping fetches.
     */
    public void fetchProspecting(final String msg, final Integer mode, final Integer progressMode) {
        if (mode == 0){
            page = 1;
        }

        // The request runs in doInBackground off the main thread; parsing and list updates run in
        // onPostExecute on the UI thread.
        class UserDataClass extends AsyncTask<String, Void, String> {
            public final static String JSON_ARRAY = "result";
            private JSONArray rows;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
                if (progressMode == 1){

                }else{
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Cleared before parsing, so a response that fails to parse still lets the next
                // scroll start another fetch.
                loading = false;

                String jsonStr = result.trim();
                if (jsonStr != null) {
                    try {
                        // The response must be an object holding a "result" array. A missing key
                        // throws, and the outer catch leaves the list as it was.
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        rows = jsonObj.getJSONArray(JSON_ARRAY);

                        // Mode 0 builds a new list and adapter instead of clearing the old one.
                        // Because the field is reassigned, onItemClick indexes the same list the
                        // adapter shows.
                        if (mode == 0) {
                            prospectingList = new ArrayList<>();
                            adapter = new ProspectingListAdapter(DetailLaporan.this, prospectingList);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }

                        // An empty page adds nothing and leaves page unchanged, so the next scroll
                        // to the bottom asks for the same page again.
                        if (rows.length() > 0) {
                            for (int i = 0; i < rows.length(); i++) {
                                // Per-row catch: a row missing any of the six keys is logged and
                                // skipped while the other rows are still added.
                                try {
                                    JSONObject obj = rows.getJSONObject(i);

                                    String id = obj.getString("id");
                                    String url = obj.getString("url");
                                    String title = obj.getString("title");
                                    String date = obj.getString("date");
                                    String description = obj.getString("description");
                                    String warna = obj.getString("warna");

                                    Prospecting pros = new Prospecting(id, url, title, date, description, null, warna);

                                    prospectingList.add(pros);
                                } catch (JSONException e) {
                                    Log.e("1928391823476276475", "JSON Parsing error: " + e.getMessage());
                                }
                            }
                            // Notifies once after the whole batch rather than once per row.
                            adapter.notifyDataSetChanged();
                            page++;
                        }
                        progressBar.setVisibility(View.GONE);
                        if (progressMode == 0){
                        }
                    } catch (JSONException e) {
                        Log.e("1928391823476276475", "JSON Parsing error: " + e.getMessage());
                    }
                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            protected String doInBackground(String... params) {
                HashMap<String, String> data = new HashMap<String, String>();
                // params[0] is the search value and params[1] is the page number as a string, in
                // the order execute passes them.
                data.put("search", params[0]);
                data.put("offset", params[1]);

                return new HttpRequest().sendPostRequest(URL, data);
            }
        }
        loading = true;
        // The page value is read at call time, so an append asks for whatever page the last
        // non-empty response left.
        new UserDataClass().execute(msg, Integer.toString(page));
    }

    void setText(String s) {
        msg1 = s;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // With threshold 0 the condition fires only when the last item is visible. For example,
        // with 10 items, getLastVisiblePosition() 9 >= 10 - 1 triggers a load.
        int threshold = 0;
        // The check runs only when scrolling stops, not on every scroll frame.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (!loading && view.getLastVisiblePosition() >= view.getCount() - 1 + threshold) {
                Toast.makeText(this, "Load More Data", Toast.LENGTH_LONG).show();
                // Searches by the proposal id, as the first load does.
                fetchProspecting(cidPros, 1, 1);
            }
        }
    }
    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes prospectingList directly, which matches the adapter's rows because
        // both share the same list.
        String idPros = prospectingList.get(position).id;
        Intent intentEvent = new Intent(this, DetailProspecting.class);
        intentEvent.putExtra("id", idPros);
        intentEvent.putExtra("tipe", "inbox");
        startActivity(intentEvent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The scanner library returns null for request codes that are not its own, so other
        // results fall through to the superclass.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if(result != null) {
            // The contents are null when the scan is cancelled; a toast then reports that no
            // result was found.
            if(result.getContents() == null) {
                Toast.makeText(this, "Hasil tidak ditemukan", Toast.LENGTH_SHORT).show();
            } else {
                scanResult = result.getContents();
                scanResult.split("|");

                // The scanned text lands in the keyword field, and the check button later copies
                // it into msg1.
                etKeyWord.setText(scanResult);

            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_prospecting, menu);

        shareItem = menu.findItem(R.id.action_disposisi);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under "id" so that onCreate can read it back from savedInstanceState.
        outState.putSerializable("id", cidPros);
    }

    @Override
    public void onBackPressed() {
        // Closes without setting a result.
        finish();
    }
}
