package id.oblero.laporanpenggunaandanahibah;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each row's title, date and description, marked on its left with the row's warna colour.
 */
public class ProspectingListAdapter extends ArrayAdapter<Prospecting> {

    public ProspectingListAdapter(Context context, List<Prospecting> items) {
        super(context, R.layout.list_prospecting, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_prospecting, parent, false);
        }
        Prospecting item = getItem(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(item.gettitle());
        ((TextView) convertView.findViewById(R.id.date)).setText(item.getcDate());
        ((TextView) convertView.findViewById(R.id.description)).setText(item.getdescription());
        convertView.findViewById(R.id.warna).setBackgroundColor(Color.parseColor(item.getwarna()));
        return convertView;
    }
}
