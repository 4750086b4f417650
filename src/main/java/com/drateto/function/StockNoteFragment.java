/*
 * Shows saved notes either for the current stock or with an empty stock code, and lets the user
 * add, edit and delete them. onDataLoaded queries NoteDatabase by account, server address and
 * stock code into the shared notes field, clears the selection and posts message 1 to
 * updateHandler, which fills the views on the main thread. In "Simple" config the notes fill three
 * fixed slots; otherwise NoteAdapter lists them with checkboxes, and editMode plus selectedNotes
 * are shared between the buttons and each row's checkbox listener. Taps open the note editor
 * through host.doFunctionEvent, while double taps report to the parent fragment or the app
 * observers depending on GlobalConfig.buildNumber. onDataLoaded relies on onCreateView having
 * created selectedNotes and calendar and, in list mode, the adapter.
 */
package com.drateto.function;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.drateto.finance.sqlite.NoteDatabase;
import com.drateto.finance.sqlite.model.NoteEntry;
import com.drateto.finance.sqlite.record.NoteRecord;
import com.drateto.function.object.AppState;
import com.drateto.function.object.ArgumentKeys;
import com.drateto.function.util.FunctionUtil;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.ColorUtil;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoButton;
import com.drateto.widget.DratetoCheckBox;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import com.drateto.skin.theme.color.ThemeColors;

public class StockNoteFragment extends BaseFragment {
    private View noteView;
    private TextView titleView;
    private ListView listView;
    private LinearLayout simpleLayout;
    private DratetoButton deleteButton, addButton;
    private NoteAdapter adapter;
    /**
     * When true, rows show delete checkboxes and the add button deletes the checked notes; it
     * survives recreation through the "IsEdit" key.
     */
    private boolean editMode;
    private STKItem stockItem;
    private NoteDatabase noteDatabase;
    /**
     * notes is replaced by each query and handed to the adapter by reference; selectedNotes holds
     * the checked rows and is emptied after every reload.
     */
    private ArrayList<NoteEntry> selectedNotes, notes;
    /**
     * The formatter and calendar are both set to this zone in onCreateView, so a stored timestamp
     * of "0" is shown as 1970/01/01 08:00.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private TimeZone timeZone = TimeZone.getTimeZone("GMT+8");
    /**
     * One calendar is reused for every date conversion, so it is cleared before each use.
     */
    private Calendar calendar;
    private GestureDetector gestureDetector;
    private Button leftButton;


    /**
     * The detector's result is returned, so the ListView still scrolls and clicks unless
     * FrameDownGestureListener consumes the event, which happens on a double tap.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            return gestureDetector.onTouchEvent(event);
        }

    };

    // In edit mode deletes the checked notes, otherwise opens the editor for a new note
    private View.OnClickListener addDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (editMode) {
                // With nothing checked the click does nothing.
                if (!selectedNotes.isEmpty()) {
                    noteDatabase.deleteNotes(selectedNotes);
                    // Reloading re-queries the database and clears the selection, so deleted
                    // entries disappear from the view.
                    onDataLoaded();
                }
            } else {
                selectedNotes.clear();
                // An empty note and time with editNote false tell the editor this is a new note.
                openNoteEditor("", false, "");
            }
        }
    };

    // Refreshes the note views on the main thread
    private Handler updateHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Only message 1 is handled; any other message returns false so the handler reports it
            // as not consumed.
            if (msg.what == 1) {

                if (config.getBoolean("Simple")) {


                    // The slots tagged "0" to "2" were built in onCreateView; notes past the third
                    // are not shown. With two notes, slots 0 and 1 are filled and slot 2 is made
                    // INVISIBLE, which keeps its share of the layout height.
                    for (int i = 0; i < 3; i++) {
                        RelativeLayout noteItemLayout = (RelativeLayout) simpleLayout.findViewWithTag(String.valueOf(i));

                        if (notes != null && notes.size() > i) {
                            NoteRecord noteRecord = (NoteRecord) notes.get(i);
                            noteItemLayout.setVisibility(View.VISIBLE);

                            TextView contentText = (TextView) noteItemLayout.findViewById(R.id.content);
                            contentText.setText(noteRecord.getContent());

                            calendar.clear();
                            // The timestamp is a millisecond count stored as text; a non-numeric
                            // value throws NumberFormatException here.
                            calendar.setTimeInMillis(Long.parseLong(noteRecord.getTimestamp()));
                            TextView dateText = (TextView) noteItemLayout.findViewById(R.id.date);
                            dateText.setText(dateFormat.format(calendar.getTime()));
                        } else {
                            noteItemLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    // The adapter gets the same list object, so later changes to that list show
                    // after the next notifyDataSetChanged.
                    adapter.setNotes(notes);
                    adapter.notifyDataSetChanged();
                }

                return true;
            }

            return false;
        }
    });

    /**
     * Builds an "AddNote" event for the event manager. The stock-specific Config bundle is
     * attached only when the stock has a non-empty code; it is the fragment's own config, so the
     * values written into it stay there after the call. "Custom" is written back with its current
     * value, defaulting to false.
     */
    private void openNoteEditor(String note, boolean editNote, String noteTime) {

        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", "AddNote");
        bundle.putBoolean("Composite", true);
        bundle.putBoolean("IsEdit", false);

        if (stockItem != null && stockItem.code != null && !"".equals(stockItem.code)) {
            if(config == null)
                config = new Bundle();
            config.putBoolean("Back", true);
            config.putBoolean("Custom", config.getBoolean("Custom", false));
            config.putString("StockName", stockItem.name);
            config.putString("StockCode", stockItem.code);
            config.putString("OldNote", note);
            config.putString("OldNoteTime", noteTime);
            config.putBoolean("editNote", editNote);
            bundle.putBundle("Config", config);
        }

        host.doFunctionEvent(bundle);
    }

    /**
     * With an empty back stack there is nothing to pop, so a "Menu" event with Back set to false
     * is sent instead.
     */
    private void navigateBack() {
        if(getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            sendEvent("Menu", bundle);
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Used only when the fragment is not composite: the stock title and home icon are hidden and
     * replaced by a custom view whose left button navigates back and whose right button is hidden.
     */
    private View createActionBar(LayoutInflater inflater, ViewGroup container) {
        ActionBar actionBar = getActionBar();

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.show();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(null);
        actionBar.setDisplayShowTitleEnabled(false);
        View customView = inflater.inflate(R.layout.actionbar_normal, container, false);
        leftButton = (Button)customView.findViewWithTag("BtnLeft");
        leftButton.setText(textProperties.getProperty("BACK", ""));
        // Build 0 gets a transparent selector background on the back button.
        if(GlobalConfig.buildNumber == 0) {
            leftButton.setBackgroundResource(R.drawable.phn_btn_selector_transparent);
        }
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                navigateBack();
            }
        });
        ((Button)customView.findViewWithTag("BtnRight")).setVisibility(View.INVISIBLE);
        TextView title = (TextView)customView.findViewWithTag("Text");
        title.setText("筆記本");
        title.setTextColor(Color.WHITE);
        actionBar.setCustomView(customView);
        return customView;
    }

    @Override
    public void onItemSelected2(STKItem item) {

        // Only the item is stored; the notes are not reloaded here.
        stockItem = item;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Build 3 composite "Medium" screens report their FunctionCode to getParentFragment() with request code 1
        // and result 0. config must be non-null here.
        if (composite && GlobalConfig.buildNumber == 3  && config.getBoolean("Medium")) {
            Intent intent = new Intent();
            intent.putExtra("FunctionCode", config.getString("FunctionCode"));
            getParentFragment().onActivityResult(1, 0, intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Each fragment instance opens its own database helper on the activity context.
        noteDatabase = new NoteDatabase(activity);

        // Both branches read the stock from the shared bundle when composite; only a restored
        // instance brings back editMode, so a fresh one starts out of edit mode.
        if (savedInstanceState == null) {
            if (composite) {
                stockItem = FunctionUtil.getSharedBundle().getParcelable(ArgumentKeys.BundleKeys.stockItemKey);
            }
        } else {
            if (composite) {
                stockItem = FunctionUtil.getSharedBundle().getParcelable(ArgumentKeys.BundleKeys.stockItemKey);
            }
            editMode = savedInstanceState.getBoolean("IsEdit");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        textProperties = PropertyLoader.load(activity);
        configProperties = PropertyLoader.loadConfigProperties(activity);

        // The selection is recreated with each view, so checked notes are lost when the view is
        // rebuilt.
        selectedNotes = new ArrayList<NoteEntry>();
        calendar = Calendar.getInstance(timeZone);
        // Formatter and calendar use the same zone so the displayed time matches the calendar's
        // fields.
        dateFormat.setTimeZone(timeZone);

        noteView = inflater.inflate(R.layout.fragment_stock_note, container, false);

        noteView.findViewById(R.id.stock_note_title_layout).getLayoutParams().height = (int) ViewUtil.scale(activity, 40);
        titleView = (TextView) noteView.findViewById(R.id.stock_note_title);
        listView = (ListView) noteView.findViewById(R.id.stock_note_listview);
        simpleLayout = (LinearLayout) noteView.findViewById(R.id.stock_note_simple);
        addButton = (DratetoButton) noteView.findViewById(R.id.stock_note_add);
        deleteButton = (DratetoButton) noteView.findViewById(R.id.stock_note_delete);

        titleView.setText("筆記本");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scale(activity, 14));

        gestureDetector = new GestureDetector(activity, new FrameDownGestureListener());

        // Button texts and color follow editMode, which may have been restored in onCreate.
        addButton.setText(editMode ? textProperties.getProperty("STOCK_NOTE_DELETE", "") : textProperties.getProperty("STOCK_NOTE_ADD", ""));
        addButton.setBackgroundColor(editMode ? 0xff3b0607 : 0xff292f32);
        addButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scale(activity, 14));
        addButton.setOnClickListener(addDeleteClickListener);

        deleteButton.setText(editMode ? textProperties.getProperty("STOCK_NOTE_DELETE_CANCEL", "") : textProperties.getProperty("STOCK_NOTE_EDIT", ""));
        deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scale(activity, 14));
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                editMode = !editMode;
                // Rebinding the rows shows or hides their checkboxes to match the new mode.
                adapter.notifyDataSetChanged();
                deleteButton.setText(editMode ? textProperties.getProperty("STOCK_NOTE_FINISH", "") : textProperties.getProperty("STOCK_NOTE_EDIT", ""));
                addButton.setText(editMode ? textProperties.getProperty("STOCK_NOTE_DELETE", "") : textProperties.getProperty("STOCK_NOTE_ADD", ""));
                addButton.setBackgroundColor(editMode ? 0xff3b0607 : 0xff292f32);
                addButton.setEnabled(true);
            }
        });

        if (config.getBoolean("Simple")) {
            listView.setVisibility(View.INVISIBLE);
            simpleLayout.setVisibility(View.VISIBLE);

            // Slots are added only while the layout is empty, so the three tagged items and their
            // dividers are added once per inflated layout.
            if (simpleLayout.getChildCount() == 0) {
                for (int i = 0; i < 3; i++) {
                    // Zero height with weight 1 splits the layout height equally among the three
                    // slots.
                    LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);

                    RelativeLayout noteItemLayout = (RelativeLayout) inflater.inflate(R.layout.list_stock_note_simple, simpleLayout, false);
                    noteItemLayout.setTag(String.valueOf(i));

                    TextView contentText = (TextView) noteItemLayout.findViewById(R.id.content);
                    contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scale(activity, 12));
                    contentText.setTextColor(ColorUtil.toColor(ThemeColors.PRIMARY_TEXT));
                    contentText.setMaxLines(2);
                    contentText.setEllipsize(TextUtils.TruncateAt.END);

                    TextView dateText = (TextView) noteItemLayout.findViewById(R.id.date);
                    dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scale(activity, 10));
                    dateText.setTextColor(ColorUtil.toColor(ThemeColors.SECONDARY_TEXT));

                    noteItemLayout.setVisibility(View.INVISIBLE);
                    simpleLayout.addView(noteItemLayout, itemLayoutParams);

                    // Dividers go only between slots, giving five children: slot, divider, slot,
                    // divider, slot.
                    if (i != 2) {
                        View divider = new View(activity);
                        divider.setBackgroundColor(ColorUtil.toColor(ThemeColors.DIVIDER));
                        LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) ViewUtil.scale(activity, 1));
                        simpleLayout.addView(divider, dividerLayoutParams);
                    }
                }
            }

        } else {

            deleteButton.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            simpleLayout.setVisibility(View.INVISIBLE);
            // A transparent cache hint keeps the themed background visible while scrolling.
            listView.setCacheColorHint(0x00000000);
            listView.setDivider(new ColorDrawable(ColorUtil.toColor(ThemeColors.DIVIDER)));
            listView.setDividerHeight((int) ViewUtil.scale(activity, 1));

            // The adapter is a field, so one instance is kept across view recreations.
            if (adapter == null)
                adapter = new NoteAdapter();

            listView.setAdapter(adapter);
            listView.setOnTouchListener(listTouchListener);
        }

        if (composite) {

            // This local detector shadows the field and handles double taps anywhere on the
            // composite view.
            final GestureDetector gestureDetector = new GestureDetector(activity, new ActionGestureListener());

            noteView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    return gestureDetector.onTouchEvent(event);
                }
            });

        }

        if(!composite) {

            createActionBar(inflater, container);
        }


        return noteView;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @Override
    public void onDataLoaded() {

        // A composite fragment with a stock asks for that stock's code; otherwise an empty code is
        // passed. The result reaches the views only through the handler message below.
        if (composite && stockItem != null)
            notes = noteDatabase.queryNotes(GlobalConfig.account, GlobalConfig.serverAddress, stockItem.code, false);
        else
            notes = noteDatabase.queryNotes(GlobalConfig.account, GlobalConfig.serverAddress, "", false);

        selectedNotes.clear();
        updateHandler.obtainMessage(1).sendToTarget();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Read back in onCreate to restore edit mode.
        outState.putBoolean("IsEdit", editMode);
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById; stockDataText may be null
     * when the row layout lacks it.
     */
    private class NoteViewHolder {
        DratetoCheckBox checkBox;
        TextView contentText, dateText, stockDataText;
    }

    /**
     * A double tap broadcasts a NOTIFICATION_WINDOW_CHANGE with the "FRAME" key to AppState
     * observers.
     */
    private class FrameDownGestureListener extends SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {

            Bundle bundle = new Bundle();
            bundle.putString("FRAME", "FRAME_DOWN ");
            AppState.observers.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);

            return true;
        }
    }

    /**
     * Returning true from onDown makes the touch listener claim the gesture, so the detector
     * receives the rest of the events and can see a double tap.
     */
    private class ActionGestureListener extends SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Build 3 reports to the parent: request 100 with the "Area" value as result code in
            // Simple mode, else request 101 with 0. Build 2 broadcasts instead; other builds still
            // consume the tap without acting.
            if (GlobalConfig.buildNumber == 3) {

                if (config.getBoolean("Simple")) {
                    getParentFragment().onActivityResult(100, config.getInt("Area"), null);
                } else {
                    getParentFragment().onActivityResult(101, 0, null);
                }
            } else if (GlobalConfig.buildNumber == 2) {
                Bundle bundle = new Bundle();
                bundle.putString("FRAME", "FRAME_DOWN ");
                AppState.observers.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, bundle, null);
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {

            return true;
        }
    }

    private class NoteAdapter extends BaseAdapter {
        private ArrayList<NoteEntry> notes;

        public void setNotes(ArrayList<NoteEntry> notes) {

            this.notes = notes;
        }

        @Override
        public int getCount() {

            // A null list counts as empty, so the list can render before the first load.
            return notes == null ? 0 : notes.size();
        }

        @Override
        public Object getItem(int position) {

            return notes.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Row ids are just positions, so they do not stay with a note when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {

            NoteViewHolder viewHolder;
            View rowView;
            final NoteRecord noteRecord;

            // Rows are inflated and styled once and then reused through the holder stored as the
            // view tag.
            if (convertView == null) {
                viewHolder = new NoteViewHolder();
                rowView = activity.getLayoutInflater().inflate(R.layout.big_list_stock_note, container, false);

                viewHolder.checkBox = (DratetoCheckBox) rowView.findViewById(R.id.delete);
                viewHolder.contentText = (TextView) rowView.findViewById(R.id.content);
                viewHolder.dateText = (TextView) rowView.findViewById(R.id.date);
                viewHolder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scale(activity, 16));
                viewHolder.contentText.setTextColor(ColorUtil.toColor(ThemeColors.PRIMARY_TEXT));
                viewHolder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scale(activity, 10));
                viewHolder.dateText.setTextColor(ColorUtil.toColor(ThemeColors.SECONDARY_TEXT));
                viewHolder.stockDataText = (TextView) rowView.findViewById(R.id.stk_data);

                rowView.setTag(viewHolder);
            } else {
                rowView = convertView;
                viewHolder = (NoteViewHolder) rowView.getTag();
            }

            // Entries are assumed to be NoteRecord instances; another NoteEntry type would fail
            // this cast.
            noteRecord = (NoteRecord) getItem(position);

            viewHolder.contentText.setText(noteRecord.getContent());

            // Same conversion as the simple slots: clear the shared calendar, set the millisecond
            // time, format in the fixed zone.
            calendar.clear();
            calendar.setTimeInMillis(Long.parseLong(noteRecord.getTimestamp()));
            viewHolder.dateText.setText(dateFormat.format(calendar.getTime()));

            // GONE, not INVISIBLE, so a row out of edit mode leaves no space for the checkbox.
            viewHolder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
            // The listener is replaced on every bind because recycled rows would otherwise act on
            // an earlier note. List contains and remove compare with NoteRecord equals.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedNotes.contains(noteRecord)) {
                        selectedNotes.remove(noteRecord);
                        // Unchecking the last note disables the add button and restores its
                        // edit-mode color; checking any note enables it with a different color.
                        if (selectedNotes.size() == 0) {
                            addButton.setBackgroundColor(0xff3b0607);
                            addButton.setEnabled(false);
                        }
                    } else {
                        selectedNotes.add(noteRecord);
                        addButton.setEnabled(true);
                        addButton.setBackgroundColor(0xffaf0000);
                    }
                }
            });
            // Set after the listener, from selectedNotes, so a recycled row shows this note's
            // checked state; setChecked does not trigger the click listener.
            viewHolder.checkBox.setChecked(selectedNotes.contains(noteRecord));

            if (composite) {

                // A new detector per bind binds taps to this row's current position.
                final GestureDetector gestureDetector = new GestureDetector(activity, new NoteItemGestureListener(rowView, position));
                final View rowView2 = rowView;

                rowView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent e) {

                        // When the touch ends or is cancelled the row background is replaced with
                        // transparent, overriding the selector set below.
                        if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL || e.getAction() == MotionEvent.ACTION_OUTSIDE) {

                            rowView2.setBackgroundColor(0x00000000);
                        }

                        return gestureDetector.onTouchEvent(e);
                    }
                });

                rowView.setBackgroundResource(android.R.drawable.list_selector_background);
            }

            if (viewHolder.stockDataText != null) {
                // Uses the adapter's own list, the same object the handler passed in, and shows
                // the stock data in a fixed color.
                viewHolder.stockDataText.setText(((NoteRecord) notes.get(position)).getStockData());
                viewHolder.stockDataText.setTextColor(0xff0c8bcf);
                viewHolder.stockDataText.setVisibility(View.VISIBLE);
            }


            return rowView;
        }
    }

    /**
     * Handles taps on a composite list row; position is fixed when the row is bound and indexes
     * the fragment's notes field.
     */
    private class NoteItemGestureListener extends SimpleOnGestureListener {

        View itemView;
        int position;

        private NoteItemGestureListener(View itemView, int position) {
            this.position = position;
            this.itemView = itemView;

        }

        @Override
        public boolean onDown(MotionEvent e) {

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            NoteRecord noteRecord = (NoteRecord) notes.get(position);
            openNoteEditor(noteRecord.getContent(), true, noteRecord.getNoteTime());
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            // Same parent report as ActionGestureListener for build 3; on other builds a row
            // double tap is consumed with no action.
            if (GlobalConfig.buildNumber == 3) {

                if (config.getBoolean("Simple")) {
                    getParentFragment().onActivityResult(100, config.getInt("Area"), null);
                } else {
                    getParentFragment().onActivityResult(101, 0, null);
                }
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {

            return true;
        }
    }
}
