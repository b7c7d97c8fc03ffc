/*
 * Shows a pull-to-refresh, paged list of rows fetched by POST from the getlistprospecting
 * endpoint, and opens a detail screen for a tapped row. Every load goes through fetchProspecting.
 * It sends the stored sales ID, the page counter as "offset" and the filter fields on a background
 * task, then parses the "result" array into Prospecting rows on the UI thread. A mode 0 call
 * restarts at page 1 and replaces the list, while a mode 1 call, fired when scrolling stops at the
 * end, appends the next page. The page, loading and listAktivitas fields carry state between these
 * calls, and a SUCCESS result from the detail screen triggers a fresh mode 0 load.
 */
package id.oblero.laporanpenggunaandanahibah;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProspectingActivity extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    /**
     * Passed as the msg argument of every fetch; only setText changes it.
     */
    private String msg1 = "";
    /**
     * Next page number to request, sent as "offset". A mode 0 fetch resets it to 1, and it rises
     * by one after each response with at least one row. Example: the first load sends 1 and gets
     * 10 rows, page becomes 2, and the next scroll to the end sends 2.
     */
    private int page = 1;
    /** True from a fetch until its response is handled; load-more waits for it. */
    private boolean loading = false;
    /** The aktivitas of the last mode 0 fetch, which load-more sends again. */
    private String listAktivitas = "";

    /**
     * onItemClick indexes this by position, so it must be the same list the adapter shows; that is
     * why a mode 0 response replaces both together.
     */
    private List<Prospecting> prospectingList;
    private ListView listView;
    private ProspectingListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    SearchView searchView;
    private String sales;
    public static SharedPreferences pref;
    public static SharedPreferences.Editor editor;
    final Context c = this;
    private String klien = "";
    private String aktivitas = "";
    private String status = "";
    private String fromDate = "";
    private String toDate = "";
    String search = "";
    private ProgressBar pbKlien;
    private ProgressBar pbAktivitas;
    private ProgressBar pbStatus;

    private Spinner spinKlien;
    private Spinner spinAktivitas;
    private Spinner spinStatus;
    View footerView;
    /**
     * Added to count - 1 in the load-more test; at 0 the last row itself must be visible.
     */
    private int threshold = 0;

    private ImageButton btnFromDate;
    private ImageButton btnToDate;
    EditText txtFromDate;
    EditText txtToDate;

    List<String> list1 = new ArrayList<String>();
    List<String> list1_id = new ArrayList<String>();

    List<String> list2 = new ArrayList<String>();
    List<String> list2_id = new ArrayList<String>();

    private List<String> list3 = new ArrayList<String>();
    private List<String> list3_id = new ArrayList<String>();

    private int mYear, mMonth, mDay;

    int idAktivitas = 0;
    int idStatus = 0;
    int idKlien = 0;

    private String URL = "https://www.reports-portal.example/android/hibah//getlistprospecting?";
    View mView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prospecting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The stored "ID" becomes the "sales" field of every request, or "" when nothing is stored.
        pref = this.getSharedPreferences("1928391823476276475", Context.MODE_PRIVATE);
        sales = pref.getString("ID", "");

        listView = findViewById(R.id.listView);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        prospectingList = new ArrayList<Prospecting>();


        this.adapter = new ProspectingListAdapter(this, prospectingList);
        listView.setAdapter(adapter);
        // contNoItem shows whenever the adapter has no rows, including after a mode 0 response
        // with an empty result.
        listView.setEmptyView(findViewById(R.id.contNoItem));

        LayoutInflater layoutInflater = getLayoutInflater();
        footerView = layoutInflater.inflate(R.layout.loadmore, null, true);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);



        swipeRefreshLayout.setOnRefreshListener(this);

        // Posting runs the first load after onCreate, once the view is attached, so the refresh
        // indicator set here can show.
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeRefreshLayout.setRefreshing(true);
                                        fetchProspecting(msg1, 0, 0, aktivitas, status, klien, fromDate, toDate);
                                    }
                                }
        );
    }


    public void onClick(View v) {
    }

    @Override
    public void onRefresh() {

        // Reloads page 1 and replaces the rows. It passes the aktivitas field rather than the last
        // search, so a pull-down drops a submitted query.
        fetchProspecting(msg1, 0, 0, aktivitas, status, klien, fromDate, toDate);
    }

    /**
     * mode 0 restarts at page 1 and replaces the rows; any other mode appends. showRefresh 0 shows
     * the swipe indicator before the request and hides it afterwards, and any other value leaves
     * the indicator alone.
     */
    public void fetchProspecting(final String msg, final Integer mode, final Integer showRefresh, final String aktivitas, final String status, final String klien, final String fromDate, final String toDate) {
        if (mode == 0) {
            page = 1;
            // Remembered so that load-more asks for later pages of the same query.
            listAktivitas = aktivitas;
        }
        class UserDataClass extends AsyncTask<String, Void, String> {

            private JSONArray rows;
            public static final String JSON_ARRAY = "result";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (showRefresh == 0) {
                    swipeRefreshLayout.setRefreshing(true);
                }
            }

            /**
             * Runs on the UI thread. It clears loading first, so a later load-more can start even
             * when parsing fails.
             */
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loading = false;
                String jsonStr = s.trim();
                if (jsonStr != null) {
                    try {
                        JSONObject jsnobject = new JSONObject(jsonStr);
                        // Throws if the body is not a JSON object with a "result" array; the outer
                        // catch logs it and the shown rows stay as they were.
                        rows = jsnobject.getJSONArray(JSON_ARRAY);
                        // Because the reset happens only after the array parsed, a bad mode 0
                        // response keeps the old rows.
                        if (mode == 0) {
                            prospectingList = new ArrayList<Prospecting>();
                            adapter = new ProspectingListAdapter(ProspectingActivity.this, prospectingList);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                        // An empty array adds nothing and leaves page unchanged, so the next
                        // scroll to the end asks for the same page again.
                        if (rows.length() > 0) {
                            for (int i = 0; i < rows.length(); i++) {
                                // Each row needs all six keys; a row missing one is logged and
                                // skipped while the rest are still added, with bitmap null.
                                try {
                                    JSONObject obj = rows.getJSONObject(i);
                                    String id = obj.getString("id");
                                    String url = obj.getString("url");
                                    String title = obj.getString("title");
                                    String date = obj.getString("date");
                                    String description = obj.getString("description");
                                    String warna = obj.getString("warna");
                                    Prospecting prospect = new Prospecting(id, url, title, date, description, null, warna);
                                    prospectingList.add(prospect);
                                } catch (JSONException e) {
                                    Log.e("1928391823476276475", "JSON Parsing error: " + e.getMessage());
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // Advances once per non-empty page, even if some of its rows failed to
                            // parse.
                            page++;
                        }

                    } catch (JSONException e) {
                        Log.e("1928391823476276475", "JSON Parsing error: " + e.getMessage());
                    }
                    // Also reached after a parse failure, so a failed mode 0 load still hides the
                    // indicator.
                    if (showRefresh == 0) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
            }

            @Override
            protected String doInBackground(String... param) {
                // Runs off the UI thread. The param order must match the execute call: sales,
                // page, aktivitas, status, klien, fromDate, toDate.
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("sales", param[0]);
                data.put("offset", param[1]);
                data.put("aktivitas", param[2]);
                data.put("status", param[3]);
                data.put("klien", param[4]);
                data.put("from", param[5]);
                data.put("to", param[6]);
                // The returned string becomes the argument s of onPostExecute.
                return new HttpRequest().sendPostRequest(URL, data);
            }
        }

        // Set before the task starts, so a scroll stop during the request does not start a second
        // load-more.
        loading = true;
        // page is read here on the UI thread, so a mode 0 call sends 1. Example: after two
        // non-empty pages, page is 3 and a load-more sends offset "3".
        new UserDataClass().execute(sales, Integer.toString(page), aktivitas, status, klien, fromDate, toDate);
    }

    void setText(String msg) {
        this.msg1 = msg;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Load the next page once scrolling stops at the end of the list
        if (scrollState == SCROLL_STATE_IDLE) {
            // Example: with 10 rows and threshold 0, a stop with row index 9 visible triggers a
            // load, unless a fetch is still running.
            if (!loading && view.getLastVisiblePosition() >= view.getCount() - 1 + threshold) {
                Toast.makeText(this, "Load More Data", Toast.LENGTH_LONG).show();
                // Mode 1 appends to the list, with the search query of the rows it shows. showRefresh
                // 1 skips the swipe indicator, and the toast marks the load instead.
                fetchProspecting(msg1, 1, 1, listAktivitas, status, klien, fromDate, toDate);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The detail screen gets the row id and tipe "inbox". Request code 2 routes its result to
        // onActivityResult.
        String idRep = prospectingList.get(position).getid();
        Intent i = new Intent(this, DetailProspecting.class);
        i.putExtra("id", idRep);
        i.putExtra("tipe", "inbox");
        startActivityForResult(i, 2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_search, menu);
        final MenuItem action_search = menu.findItem(R.id.action_search);
        searchView = (SearchView) action_search.getActionView();
        // Expanding clears the query. Collapsing reloads page 1 with an empty query, which brings
        // back the unfiltered list.
        MenuItemCompat.setOnActionExpandListener(action_search, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                search = "";
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                search = "";
                fetchProspecting(msg1, 0, 0, search, status, klien, fromDate, toDate);
                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                // Sent as the aktivitas argument of a mode 0 fetch, which load-more then reuses
                // through listAktivitas.
                search = s;
                fetchProspecting(msg1, 0, 0, search, status, klien, fromDate, toDate);
                // Returning false lets the SearchView run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing alone never fetches; only a submit does.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Up finishes this screen; the settings and disposisi items are consumed with no action.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == R.id.action_disposisi) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // When the detail screen for request 2 returns a MESSAGE extra equal to SUCCESS in any
        // case, the list reloads from page 1.
        if (requestCode == 2) {
            if (intent.getStringExtra("MESSAGE").equalsIgnoreCase("SUCCESS")) {
                swipeRefreshLayout.setRefreshing(true);
                fetchProspecting(msg1, 0, 0, aktivitas, status, klien, fromDate, toDate);
            }
        }
    }
}
