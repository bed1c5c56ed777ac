// Stand-in for com.inqbarna:tablefixheaders (no registry here serves it): a plain grid of the
// adapter's cells, the header row and the first column included; it neither scrolls nor fixes them.
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.inqbarna.tablefixheaders.adapters.TableAdapter;

public class TableFixHeaders extends TableLayout {
    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TableAdapter adapter) {
        removeAllViews();
        for (int row = -1; row < adapter.getRowCount(); row++) {
            TableRow tableRow = new TableRow(getContext());
            for (int column = -1; column < adapter.getColumnCount(); column++) {
                tableRow.addView(adapter.getView(row, column, null, tableRow));
            }
            addView(tableRow);
        }
    }
}
