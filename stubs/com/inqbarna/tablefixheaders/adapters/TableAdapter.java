// Stand-in for com.inqbarna:tablefixheaders (no registry here serves it): what TableFixHeaders
// asks of an adapter. Row -1 is the header row and column -1 the first column.
package com.inqbarna.tablefixheaders.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface TableAdapter {
    int getRowCount();

    int getColumnCount();

    View getView(int row, int column, View convertView, ViewGroup parent);
}
