/*
 * A single editor page reads its stock and edit settings in onCreate and then builds its title,
 * text box and save button in code in onCreateView. Those two methods must run in that order,
 * because the title text depends on editNote. Saving turns the trimmed text into one NoteRecord
 * stamped with the current time. It tries to update the old note first and, if that fails, adds
 * the record as a new note. A successful save pops this page and then asks the host page to reload
 * on the main thread.
 */
package com.drateto.function;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.finance.sqlite.NoteDatabase;
import com.drateto.finance.sqlite.record.NoteRecord;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The notebook's editor ("AddNote", opened by StockNoteFragment): writes a new note about the
 * stock named in the config ("StockCode", "StockName"), or, with "editNote", replaces the note
 * written at "OldNoteTime" whose text was "OldNote". Saving keeps the note in NoteDatabase for
 * the signed-in account and server, and goes back to the notebook.
 */
public class NoteEditFragment extends BaseFragment {

    private EditText noteEdit;
    private TextView titleView;
    private Button saveButton;
    private String stockCode = "";
    private String stockName = "";
    /**
     * oldNote only pre-fills the editor, while oldNoteTime is the key that updateNote is given to
     * find the note being replaced.
     */
    private String oldNote = "";
    private String oldNoteTime = "";
    private boolean editNote;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a null config, an empty Bundle leaves every field at its default, which means a new
        // note with an empty stock code and name.
        Bundle args = config != null ? config : new Bundle();
        stockCode = args.getString("StockCode", "");
        stockName = args.getString("StockName", "");
        oldNote = args.getString("OldNote", "");
        oldNoteTime = args.getString("OldNoteTime", "");
        editNote = args.getBoolean("editNote", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // textProperties is set here and later read by save's messages, so save must not run
        // before the view is created.
        textProperties = PropertyLoader.getMessageProperties(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFF000000);
        // The padding is 8 dp in pixels, so a density of 2.0 gives 16 px on each side.
        int pad = (int) (8 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        titleView = new TextView(activity);
        titleView.setTag("Title");
        titleView.setTextColor(0xFFF0F0F0);
        // A missing property gives an empty prefix, so the title then begins with a space before
        // the stock code.
        titleView.setText(textProperties.getProperty(editNote ? "STOCK_NOTE_EDIT_TITLE" : "STOCK_NOTE_ADD_TITLE", "")
                + " " + stockCode + " " + stockName);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        noteEdit = new EditText(activity);
        noteEdit.setTag("NoteEdit");
        noteEdit.setTextColor(0xFFF0F0F0);
        noteEdit.setGravity(Gravity.TOP | Gravity.START);
        noteEdit.setMinLines(5);
        // After a restore, the text last typed, saved under "Note" in onSaveInstanceState, takes
        // precedence over oldNote.
        noteEdit.setText(savedInstanceState != null ? savedInstanceState.getString("Note", oldNote) : oldNote);
        // A height of 0 with weight 1 lets the editor fill the space left between the title and
        // the button.
        root.addView(noteEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        saveButton = new Button(activity);
        saveButton.setTag("Save");
        saveButton.setText(textProperties.getProperty("STOCK_NOTE_SAVE", "Save"));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A refused or failed save returns false, which keeps the editor open beside the
                // toast it showed.
                if (save()) {
                    close();
                }
            }
        });
        root.addView(saveButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * Keeps the note. An empty text is refused with a message; an edit whose old note is gone
     * is saved as a new note.
     */
    public boolean save() {
        // Because of trim, text made only of whitespace counts as empty.
        String text = noteEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtil.show(activity, textProperties.getProperty("STOCK_NOTE_EMPTY", ""));
            return false;
        }
        // Both the timestamp and the note time come from this one reading, so the two always
        // agree.
        long now = System.currentTimeMillis();
        NoteRecord record = new NoteRecord();
        record.setUserId(GlobalConfig.account);
        record.setProductId(GlobalConfig.serverAddress);
        record.setStockCode(stockCode);
        record.setStockName(stockName);
        // Trimming drops the separator when a part is empty, so a code with an empty name is
        // stored as the code alone.
        record.setStockData((stockCode + " " + stockName).trim());
        record.setContent(text);
        record.setTimestamp(String.valueOf(now));
        // Locale.US keeps the formatted digits and separators fixed whatever the device locale is.
        record.setNoteTime(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date(now)));
        NoteDatabase db = new NoteDatabase(activity);
        try {
            // For a new note, && skips updateNote entirely; a false result from updateNote falls
            // through to addNote.
            boolean saved = editNote && db.updateNote(record, oldNoteTime);
            if (!saved) {
                saved = db.addNote(record);
            }
            if (!saved) {
                ToastUtil.show(activity, textProperties.getProperty("ERROR_ADD_NOTE", ""));
            }
            return saved;
        } finally {
            db.close();
        }
    }

    /** Goes back to the notebook, which then reads its notes again (the host's loadData). */
    private void close() {
        // The page is popped only when the fragment is attached and the back stack has an entry.
        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        }
        // host is copied to a final local so the posted Runnable uses the value held at close
        // time.
        final com.drateto.variable.object.IFunction pageHost = host;
        if (pageHost != null) {
            // loadData runs later as a message on the main thread, not inside the click handler.
            new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    pageHost.loadData();
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // noteEdit is null if the view was never created, and then nothing is saved.
        if (noteEdit != null) {
            outState.putString("Note", noteEdit.getText().toString());
        }
    }
}
