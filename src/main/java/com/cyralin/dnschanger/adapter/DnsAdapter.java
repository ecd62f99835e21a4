/*
 * Binds DnsEntry items to rows of the dns_row layout, one row per list position, writing the
 * entry's name and address and showing the check icon only for entries whose selected flag is set.
 */
package com.cyralin.dnschanger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyralin.dnschanger.model.DnsEntry;
import com.proxy.dns.R;

import java.util.ArrayList;

/**
 * Shows each DNS entry's name and address, with the check icon on a selected row.
 */
public class DnsAdapter extends ArrayAdapter<DnsEntry> {

    public DnsAdapter(Context context, ArrayList<DnsEntry> entries) {
        super(context, R.layout.dns_row, entries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list passes one and inflates only otherwise; every
        // field is written below on both paths, so a reused row never keeps the previous entry's
        // text or check.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.dns_row, parent, false);
        }
        DnsEntry entry = getItem(position);
        ((TextView) row.findViewById(R.id.dns_row_name)).setText(entry.getName());
        ((TextView) row.findViewById(R.id.dns_row_value)).setText(entry.getValue());
        // INVISIBLE rather than GONE keeps the icon's space, so selected and unselected rows line
        // up the same way.
        row.findViewById(R.id.dns_row_check).setVisibility(entry.isSelected() ? View.VISIBLE : View.INVISIBLE);
        return row;
    }
}
