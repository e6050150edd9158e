/*
 * Binds recordings to list rows and filters them by display name. Each bound row gets tags built
 * from the record's file name, and then RecordDataLoader fills in name, date and duration in the
 * background. originalRecordList keeps the full set of the same Record objects, so names loaded
 * for rows are visible to the filter. recordList is what getView reads, and it is replaced
 * whenever a filter publishes.
 */
package com.live.callrecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bean.Record;
import com.pridevik.Logger;

import java.util.ArrayList;
import java.util.List;

public class RecordListAdapter extends ArrayAdapter<Record> {
    private static final String TAG = RecordListAdapter.class.getName();
    private Context ctx;
    private LayoutInflater inflater;
    private RecordFilter recordFilter;
    private ArrayList<Record> originalRecordList;
    private ArrayList<Record> recordList;
    private RecordDataLoader recordDataLoader;

    public RecordListAdapter(Context ctx, int layoutResourceId, ArrayList<Record> recordList) {
        super(ctx, layoutResourceId, recordList);
        this.ctx = ctx;
        this.recordList = recordList;
        this.inflater = LayoutInflater.from(ctx);
        this.originalRecordList = new ArrayList<Record>();
        // A separate list holding the same Record references. The filter always starts from it,
        // and an empty query restores it.
        this.originalRecordList.addAll(recordList);
        this.recordDataLoader = new RecordDataLoader(ctx, originalRecordList);

    }

    static class ViewHolder {
        TextView recordName;
        TextView recordDate;
        TextView recordDuration;
        LinearLayout recordListParentLinLayout;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        ViewHolder holder = null;

        // Rows are recycled, and the holder stored as the view tag saves repeated findViewById
        // calls.
        if (view == null) {
            view = inflater.inflate(R.layout.record_list_item, null);

            holder = new ViewHolder();
            holder.recordName = view.findViewById(R.id.recordName);
            holder.recordDate = view.findViewById(R.id.recordDate);
            holder.recordDuration = view.findViewById(R.id.recordDuration);
            holder.recordListParentLinLayout = view.findViewById(R.id.recordListParentLinLayout);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Record aRecord = recordList.get(pos);
        // Until a name is known, the number part of the file name is shown, or the whole file name
        // if it does not split into three parts.
        if (aRecord.getDisplayName() == null) {
            String[] s = aRecord.getName().split("[_.]");

            if (s.length != 3) {
                holder.recordName.setText(aRecord.getName());
                Logger.e(TAG, "getView() : Not a valid recording");
            } else {
                aRecord.setDisplayName(s[0]);
                holder.recordName.setText(aRecord.getDisplayName());
            }
        }

        // These tags must match the ones updateRecordInfo looks up. They are reset on every bind
        // because the row may now show another record.
        holder.recordName.setTag(aRecord.getName() + "_name");
        holder.recordDate.setTag(aRecord.getName() + "_date");
        holder.recordDuration.setTag(aRecord.getName() + "_duration");

        recordDataLoader.displayRecordInfo(aRecord, holder.recordListParentLinLayout);
        return view;
    }

    @Override
    public Filter getFilter() {
        if (recordFilter == null) {
            recordFilter = new RecordFilter();
        }
        return recordFilter;
    }

    private class RecordFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // Matching ignores case because query and display names are both upper-cased, so "ab"
            // matches "xAbc".
            CharSequence sequence = constraint.toString().toUpperCase();

            if (sequence != null && sequence.length() != 0) {
                List<Record> fRecords = new ArrayList<>();

                for (final Record s : originalRecordList) {
                    // Records with no display name never match a non-empty query.
                    if (s.getDisplayName() != null && s.getDisplayName().toUpperCase().contains(sequence)) {
                        fRecords.add(s);
                    }
                }

                results.values = fRecords;
                results.count = fRecords.size();

            } else {
                results.values = originalRecordList;
                results.count = originalRecordList.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // recordList is swapped first because getView reads it. clear and add then rebuild the
            // adapter's own list with the same entries, so its count matches.
            recordList = (ArrayList<Record>) results.values;
            notifyDataSetChanged();
            clear();
            for (int i = 0, l = recordList.size(); i < l; i++) {
                add(recordList.get(i));
            }
            notifyDataSetInvalidated();
        }
    }
}
