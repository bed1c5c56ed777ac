/*
 * Base for adapters that show a table-like list with a corner header, column headers, a first body
 * column, body cells and section items. Each data type is paired with a View type that implements
 * the matching binder interface, and the data is held in public lists plus a single firstHeader
 * value. getViewType turns a (section, row) position into one of four view kinds.
 */
package widget.section;

import android.view.View;

import app.res.adapter.BaseDataAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * VFIRSTBODY, VBODY and VSECTION all bind the same TBODY data type; only the header views have
 * data types of their own.
 */
public abstract class SectionedListAdapter<TFIRSTHEADER, VFIRSTHEADER extends View & SectionedListAdapter.FirstHeaderBinder<TFIRSTHEADER>, THEADER, VHEADER extends View & SectionedListAdapter.HeaderBinder<THEADER>,
        TBODY, VFIRSTBODY extends View & SectionedListAdapter.FirstBodyBinder<TBODY>, VBODY extends View & SectionedListAdapter.BodyBinder<TBODY>, VSECTION extends View & SectionedListAdapter.SectionBinder<TBODY>>
        extends BaseDataAdapter {
    public List<THEADER> headers = new ArrayList<>();
    public List<TBODY> bodies = new ArrayList<>();
    public List<TBODY> firstBodies = new ArrayList<>();
    public List<TBODY> sectionItems = new ArrayList<>();
    public TFIRSTHEADER firstHeader;

    // -1 in either position marks a header; yields one of four view types
    public int getViewType(int section, int row) {
        // Worked cases: (-1,-1) gives 0, (-1,3) gives 1, (2,-1) gives 2 and (2,3) gives 3; any
        // other negative value also falls through to 3.
        if (section == -1 && row == -1)
            return 0;
        else if (section == -1)
            return 1;
        else if (row == -1)
            return 2;


        return 3;

    }

    public interface SectionBinder<T> {
        void bindSection(T item, int section, int row);
    }

    public interface HeaderBinder<T> {
        void bindHeader(T item, int column);
    }

    public interface FirstHeaderBinder<T> {
        void bindFirstHeader(T item);
    }

    public interface BodyBinder<T> {
        void bindBody(T item, int section, int row);
    }

    public interface FirstBodyBinder<T> {
        void bindFirstBody(T item, int row);
    }
}
