package app.res.adapter;

import android.database.DataSetObservable;

import com.inqbarna.tablefixheaders.adapters.TableAdapter;

/** The adapter a TableFixHeaders shows; its observers hear of changes to the data. */
public abstract class BaseDataAdapter implements TableAdapter {
    public DataSetObservable dataSetObservable = new DataSetObservable();
}
