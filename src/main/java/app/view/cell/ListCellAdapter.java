/*
 * Fills a table from the inherited header and body lists. The row count comes from bodies and the
 * column count from headers, and getView asks getViewType which binder a position needs, then puts
 * the text into a new Cell. Body items are lists of cell values whose index 0 is the row's first
 * column, so each value sits one index past the header it falls under.
 */
package app.view.cell;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import widget.section.SectionedListAdapter;

import java.util.ArrayList;

/** Shows a sheet: the first header, the other headers, and one row of cells per body item. */
public class ListCellAdapter extends SectionedListAdapter<String, ListCellAdapter.Cell, String, ListCellAdapter.Cell,
        ArrayList, ListCellAdapter.Cell, ListCellAdapter.Cell, ListCellAdapter.Cell> {
    public Context context;

    /**
     * headers becomes the column list: getColumnCount returns its size, and bindHeader reads it by
     * column index.
     */
    public ListCellAdapter(Context context, ArrayList headers) {
        this.context = context;
        this.headers = headers;
    }

    @Override
    public int getRowCount() {
        return bodies.size();
    }

    @Override
    public int getColumnCount() {
        return headers.size();
    }

    @Override
    public View getView(int row, int column, View convertView, ViewGroup parent) {
        // convertView is never read, so each call builds a new Cell.
        Cell cell = new Cell(context);
        switch (getViewType(row, column)) {
            case 0:
                cell.bindFirstHeader(firstHeader);
                break;
            case 1:
                cell.bindHeader(headers.get(column), column);
                break;
            case 2:
                cell.bindFirstBody(firstBodies.get(row), row);
                break;
            default:
                // column is passed as bindBody's row argument, so for a body [a, b, c] column 1
                // shows item.get(2), which is c.
                cell.bindBody(bodies.get(row), row, column);
        }
        return cell;
    }

    /** One table cell: the first cell of a row is its cell 0, the cell under header n is its cell n + 1. */
    public static class Cell extends TextView implements SectionedListAdapter.FirstHeaderBinder<String>,
            SectionedListAdapter.HeaderBinder<String>, SectionedListAdapter.FirstBodyBinder<ArrayList>,
            SectionedListAdapter.BodyBinder<ArrayList>, SectionedListAdapter.SectionBinder<ArrayList> {
        public Cell(Context context) {
            super(context);
            // setPadding works in pixels: 16 left and right, 8 top and bottom.
            setPadding(16, 8, 16, 8);
        }

        @Override
        public void bindFirstHeader(String item) {
            setText(item);
        }

        @Override
        public void bindHeader(String item, int column) {
            setText(item);
        }

        @Override
        public void bindFirstBody(ArrayList item, int row) {
            // String.valueOf turns a null value into the text "null". A row with no values throws
            // IndexOutOfBoundsException from get(0).
            setText(String.valueOf(item.get(0)));
        }

        @Override
        public void bindBody(ArrayList item, int section, int row) {
            setText(String.valueOf(item.get(row + 1)));
        }

        @Override
        public void bindSection(ArrayList item, int section, int row) {
            setText(String.valueOf(item.get(0)));
        }
    }
}
