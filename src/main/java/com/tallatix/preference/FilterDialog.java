package com.tallatix.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tallatix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Words exist only in this dialog's memory. Nothing is stored or returned to the caller.
 */
public class FilterDialog extends AlertDialog {

    private ListView filterList;

    private List<String> words = new ArrayList<>();

    public FilterDialog(Context context) {
        super(context);

        setTitle("Filter");
        setMessage("Add words to filter");


        View view = LayoutInflater.from(context).inflate(R.layout.dialog_filter, null);
        setView(view);

        filterList = ((ListView) view.findViewById(R.id.dialog_filter_list));
        filterList.setAdapter(new WordAdapter(context));
        Button addButton = (Button) view.findViewById(R.id.dialog_filter_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                words.add("Coucoutest");
                ((WordAdapter) filterList.getAdapter()).notifyDataSetChanged();
            }
        });
        addButton.setEnabled(true);

        // The button listeners are empty, so each of the three buttons only closes the dialog.
        setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        setButton(AlertDialog.BUTTON_NEUTRAL, "Add", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

    }

    private class WordAdapter extends ArrayAdapter<String> {

        private Context context;

        public WordAdapter(Context context) {
            // Resource 0 is passed because getView inflates its own layout. The count comes from
            // words, not from the adapter's own storage, so changes to words need
            // notifyDataSetChanged.
            super(context, 0);
            this.context = context;
        }

        @Override
        public int getCount() {
            return FilterDialog.this.words.size();
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // A new row is inflated on every call. The recycled view v is not reused.
            View view = ((LayoutInflater) context.getSystemService(
                          Context.LAYOUT_INFLATER_SERVICE))
                          .inflate(R.layout.dialog_filter_item, parent, false);

            ((TextView) view.findViewById(R.id.dialog_filter_word)).setText(words.get(position));

            return view;
        }
    }
}
