/*
 * Dialog that edits one app's list of filter words. The saved comma-joined string is split into an
 * in-memory list, the Add button in the layout appends the text field's content and refreshes the
 * list, and the dialog's positive button joins the list and stores it. WordAdapter reads that same
 * list directly, so the list is the dialog's only state. Words added and then dismissed without OK
 * are not stored.
 */
package com.tallatix.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tallatix.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's filter words, stored comma-separated under "packageName:pref_spec_filter" by OK.
 */
public class FilterDialog extends AlertDialog {

    private ListView filterList;

    /**
     * The list WordAdapter reads from; it starts empty and is filled from the saved string in the
     * constructor.
     */
    private List<String> words = new ArrayList<>();

    public FilterDialog(final Context context, final String packageName) {
        super(context);

        setTitle("Filter");
        setMessage("Add words to filter");


        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_filter, null);
        String saved = PreferenceHelper.getScopedString(context, packageName, "pref_spec_filter");
        // The emptiness check matters because "".split(",") yields one empty string, which would
        // show as a blank word. A saved "spam,ads" becomes ["spam","ads"].
        if (!TextUtils.isEmpty(saved)) words.addAll(Arrays.asList(saved.split(",")));
        setView(view);

        filterList = ((ListView) view.findViewById(R.id.dialog_filter_list));
        filterList.setAdapter(new WordAdapter(context));
        Button addButton = (Button) view.findViewById(R.id.dialog_filter_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is added as typed, even when empty; then the field is cleared and the
                // adapter is told to redraw from words.
                words.add(((EditText) view.findViewById(R.id.dialog_filter_text)).getText().toString());
                ((EditText) view.findViewById(R.id.dialog_filter_text)).setText("");
                ((WordAdapter) filterList.getAdapter()).notifyDataSetChanged();
            }
        });
        addButton.setEnabled(true);

        // OK stores the words; the other two buttons only close the dialog.
        setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Joining reverses the split done at load: ["spam","ads"] is stored as "spam,ads".
                PreferenceHelper.putScopedString(context, packageName, "pref_spec_filter", TextUtils.join(",", words));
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

    /**
     * Adapter with no backing array of its own: its count and rows come from the enclosing
     * dialog's words list, so calling notifyDataSetChanged after an add is enough to show the new
     * word.
     */
    private class WordAdapter extends ArrayAdapter<String> {

        private Context context;

        public WordAdapter(Context context) {
            super(context, 0);
            this.context = context;
        }

        @Override
        public int getCount() {
            return FilterDialog.this.words.size();
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // A new row is inflated for every position, without reusing the view passed in.
            View view = ((LayoutInflater) context.getSystemService(
                          Context.LAYOUT_INFLATER_SERVICE))
                          .inflate(R.layout.dialog_filter_item, parent, false);

            ((TextView) view.findViewById(R.id.dialog_filter_word)).setText(words.get(position));

            return view;
        }
    }
}
