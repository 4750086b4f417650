/*
 * Lets the user tick which stocks from a list handed in through the fragment's config belong to
 * one custom group, then saves the new group content locally and sends it to the server. onCreate
 * loads group names, ids and the remembered group id, or restores them from saved state.
 * onCreateView builds the action bar, the group picker, the bulk buttons and a two-column grid of
 * checkboxes. onResume rebuilds checkedItems from the stored group and keeps a baseline copy for
 * hasChanges. Edits change checkedItems, editedStocks and currentGroupSize and post messages to a
 * Handler; Done and Back then call submitAddCustomList.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.variable.object.PushManager;
import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.request.RequestBuilder;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.crash.ErrorReporter;
import com.drateto.function.object.AppState;
import com.drateto.function.util.CustomListDb;
import com.drateto.function.util.FunctionUtil;
import com.drateto.function.util.GroupUtil;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.CustomListSync;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.TradeActivity;
import com.drateto.variable.object.trade.TradeManager;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.SharedPreferenceUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.ActionDialog;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.dialog.DialogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class AddCustomListFragment extends BaseFragment
{
    private Button groupButton, selectAllButton, cancelAllButton;
    
    private ItemAdapter adapter;

    /**
     * groupNames, groupIds and groupItems share one order, so one menu position picks the name,
     * the id and the "name (size)" label of the same group.
     */
    protected ArrayList<String> groupNames, groupIds;
    protected String[] groupItems;
    /**
     * groupNameBundle maps a group id to its default name. newGroupNames holds the "@"-separated
     * entries of the custom group info, each searched for a "name<id>:" prefix followed by a
     * URL-encoded name.
     */
    protected Bundle groupNameBundle;
    protected String[] newGroupNames;
    protected ArrayList<STKItem> stockItems;

    /**
     * itemCount is set from stockItems.size() in onCreateView and bounds every loop over
     * checkedItems. selectedGroupIndex is the menu position last picked.
     */
    private int selectedGroupIndex = 0, itemCount = 0;
    /**
     * Cleared when the Back or Done button starts work and set again when that flow ends (timeout,
     * server failure, send error, veto or success), so a second tap can't start a second
     * submission.
     */
    private boolean clickable = true;

    /**
     * currentGroupSize is a running member count for groupId, compared against a size limit on
     * every tick. It is seeded from GroupUtil.getGroupSize, so members that are not in this list
     * still count.
     */
    protected String groupId, currentGroupName;
    protected int currentGroupSize = 0;

    /**
     * checkedItems has one entry per position in stockItems. originalCheckedItems is the snapshot
     * taken after loading the stored group, and hasChanges compares against it.
     */
    private boolean[] checkedItems, originalCheckedItems;

    /**
     * Set in submitAddCustomList and read again by its server callback, so they must stay fields
     * rather than locals.
     */
    private String sessionKey, groupName = "",selectedStocks;
    private boolean changed;
    /**
     * Kept as a field so that the menu's own item listener can dismiss it.
     */
    private ActionDialog groupMenu;
    /**
     * editedStocks maps a stock code to its latest ticked state, and only for codes the user
     * touched. itemPositions maps a stock code to its index in stockItems. Both are saved across
     * recreation.
     */
    protected Bundle editedStocks, itemPositions;
	
	/**
	 * Caches the checkbox so that a recycled grid cell skips findViewById.
	 */
	private class ViewHolder
	{
		DratetoCheckBox checkBox;
	}

    /**
     * Each grid cell is one checkbox for one stockItems entry, and its ticked state is read from
     * checkedItems by position.
     */
    private class ItemAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            if (stockItems == null)
                return 0;
            return stockItems.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the position itself rather than an STKItem; nothing here reads it.
            return position;
        }

        @Override
        public long getItemId(int id)
        {
            return id;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup viewGroup)
        {
            View view = convertView;
            ViewHolder holder;
			if (view==null){
               holder = new ViewHolder();
               view = activity.getLayoutInflater().inflate(R.layout.item_list_add_custom_list, viewGroup, false);
               holder.checkBox = (DratetoCheckBox) view.findViewById(R.id.add_custom_checkbox);
			   // The height is set once, when the cell is first inflated; recycled cells keep it.
			   holder.checkBox.setHeight((int)ViewUtil.dpToPx(activity,48));
               view.setTag(holder);
            }else{
              holder = (ViewHolder) view.getTag();
            }

            // The tag carries the stock code used as the editedStocks key, and the id carries the
            // position used to index checkedItems. Both are rebound on every call so that a
            // recycled view points at its new row.
            holder.checkBox.setTag(stockItems.get(pos).code);
            holder.checkBox.setId(pos);
            // The box is unticked before its label is refitted and ticked again from checkedItems
            // at the end, so a recycled view never keeps the previous row's state.
            holder.checkBox.setChecked(false);
            if (stockItems.get(pos).warning != null)
            {
                // A row with a warning shows "name,warning" in red. The width budget is half the
                // screen minus 30dp because the grid has two columns.
                holder.checkBox.setText(stockItems.get(pos).name+","+stockItems.get(pos).warning);
                String data =  String.format("%s,%s", stockItems.get(pos).name ,stockItems.get(pos).warning);
                ViewUtil.fitTextWithColor(holder.checkBox,data
                        ,(int)(ViewUtil.getScreenWidth(activity)/2.0f-ViewUtil.dpToPx(activity,30)), ViewUtil.dpToPx(activity, 18),Color.RED);
            }
            else
            {
                String data = String.format("%s", stockItems.get(pos).name);
                // The label depends on marketType. "01", "02" and "06" give "name (code)"; "11",
                // "12" and "13" give the code alone; null or any other type gives the name. For
                // example, name "Alpha", code "1234" and type "02" produce "Alpha (1234)".
                if (stockItems.get(pos).marketType==null){
                    data =  String.format("%s", stockItems.get(pos).name);
                }else if (stockItems.get(pos).marketType.equals("01") || stockItems.get(pos).marketType.equals("02") || stockItems.get(pos).marketType.equals("06")){
                    data =  String.format("%s (%s)", stockItems.get(pos).name ,stockItems.get(pos).code);
                }else if (stockItems.get(pos).marketType.equals("11") || stockItems.get(pos).marketType.equals("12") || stockItems.get(pos).marketType.equals("13")){
                    data =  String.format("%s", stockItems.get(pos).code);
                }
                ViewUtil.fitTextWithColor(holder.checkBox,data
                        ,(int)(ViewUtil.getScreenWidth(activity)/2.0f-ViewUtil.dpToPx(activity,30)), ViewUtil.dpToPx(activity, 18),Color.WHITE);
            }

            holder.checkBox.setChecked(checkedItems[pos]);

            // set listener for each checkbox
            holder.checkBox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                   changed = true;  // set changed status
                   
                   // Flips the tick at this view's position and records the new state under the
                   // stock code.
                   checkedItems[view.getId()] = !(checkedItems[view.getId()]);
                   editedStocks.putBoolean(view.getTag().toString(), checkedItems[view.getId()]);
                   
                   if (checkedItems[view.getId()]) {
                     currentGroupSize++;
                   } else {
                     currentGroupSize--;
                   }
                   
                   // A group id made only of uppercase ASCII letters, such as "AB", uses
                   // letterGroupLimit. Any other id, such as "3", uses groupLimit.
                   int maxGroupSize = 0;
                   if (Pattern.compile("^[A-Z]+$").matcher(groupId).matches())
                     maxGroupSize = AppState.letterGroupLimit;
                   else
                     maxGroupSize = AppState.groupLimit;
                   
                   // A tick that pushes the count past the limit is rolled back. Message 1 then
                   // shows a toast and redraws the grid, so the box appears unticked again.
                   // Example: limit 50 and 50 members; ticking gives 51 > 50, so the count returns
                   // to 50.
                   if (currentGroupSize > maxGroupSize) {
                     currentGroupSize--;
                     checkedItems[view.getId()] = false;                     
                     editedStocks.putBoolean(view.getTag().toString(), checkedItems[view.getId()]);
                     handler.sendEmptyMessage(1);
                   }
                }
            });
            return view;
        }
    }

    /**
     * Ticks every list position whose code appears in the stored group. canReset clears all ticks
     * first, and backup takes a new baseline for hasChanges. checkedItems must already hold
     * itemCount entries. A stored code that is not in stockItems sets no tick.
     */
    private void loadSelection(boolean canReset, boolean backup)
    {
      String[] group = GroupUtil.getGroupItems(activity, groupId);
      if (canReset) {
        for (int i = 0; i < itemCount; i++)
            checkedItems[i] = false;
      }
      
      if (group != null) {
        for (int i = 0; i < group.length; i++)
        {
            for (int j = 0; j < itemCount; j++)
            {
                if (group[i].equals(stockItems.get(j).code))
                  checkedItems[j] = true;
            }
        }
        
        // The baseline is taken only when the stored group exists; otherwise originalCheckedItems
        // keeps whatever it held, and null makes hasChanges report true.
        if (backup)
        {
          try
          {
            originalCheckedItems = new boolean[checkedItems.length];
            for (int i = 0; i < originalCheckedItems.length; i++)
                originalCheckedItems[i] = checkedItems[i];
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
        currentGroupSize = GroupUtil.getGroupSize(groupId);
      } else {
        currentGroupSize = 0;
      }
    }

    /**
     * Runs on the looper of the thread that builds the fragment. 0 means the group changed, 1
     * means the size limit was hit, 2 and 6 toast msg.obj and close the progress dialog, 3 redraws
     * and closes it, and 4 only redraws. It returns true only for 6.
     */
    private Handler handler = new Handler(new Handler.Callback()
    {
      @Override
      public boolean handleMessage(Message msg) {
        int maxGroupSize = 0;
        if (Pattern.compile("^[A-Z]+$").matcher(groupId).matches())
          maxGroupSize = AppState.letterGroupLimit;
        else
          maxGroupSize = AppState.groupLimit;

        switch (msg.what) {
          case 0:
            // change custom group
            PreferenceStore store = new PreferenceStore(activity);
            // Persists the picked menu position under a fixed preference key.
            store.open();
            store.putInt("AddCustonListSelectedGroup", selectedGroupIndex);
            
            groupButton.setText(groupItems[selectedGroupIndex]);
            // The label is refitted at a 14dp size within a third of the screen width.
            ViewUtil.fitText(groupButton, currentGroupName, (int) (ViewUtil.getScreenWidth(activity) / 3.0f), ViewUtil.dpToPx(activity, 14));
            adapter.notifyDataSetChanged();
            
            // Warns right after a switch when the new group is already full. Example: limit 50
            // with 50 members gives 51 > 50, so message 1 follows.
            if (currentGroupSize + 1 > maxGroupSize)
              handler.sendEmptyMessage(1);
            break;
          
          case 1:
            // group size limit reached
            try 
            {
              // The template is filled with the limit. Any exception raised while formatting or
              // showing the toast is printed and swallowed.
              ToastUtil.showMessage(activity, String.format(textProperties.getProperty("CUSTOM_GROUP_SIZE_EXCEED_MAX"), maxGroupSize));
              adapter.notifyDataSetChanged();
            }
            catch (Exception e) 
            {
              e.printStackTrace();
            }                  

            break;
          
          case 2:
            // A null obj shows an empty toast instead of failing.
            Toast.makeText(activity, msg.obj != null ? msg.obj.toString() : "", Toast.LENGTH_SHORT).show();
            host.dismissProgressDialog();
            break;
          
          case 3:
            adapter.notifyDataSetChanged();
            host.dismissProgressDialog();
            break;
          
          case 4:
            adapter.notifyDataSetChanged();
            break;
            
          case 6:
            host.dismissProgressDialog();
            Toast.makeText(activity, msg.obj != null ? msg.obj.toString() : "", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
      }
    });

    /**
     * A fresh start reads the groups from CustomListDb and GroupUtil. A recreation reads them back
     * from the keys written in onSaveInstanceState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {        
       super.onCreate(savedInstanceState);
       
       textProperties = PropertyLoader.getMessageProperties(activity);
       configProperties = PropertyLoader.getConfigProperties(activity);
        
        if(savedInstanceState == null)
        {
            groupNames = CustomListDb.getGroupNames(activity, EnumSet.CustomListType.ALL);
            if (groupItems == null) {
              groupItems = new String[groupNames.size()];
            }

            if (stockItems == null) {
              stockItems = new ArrayList<STKItem>();
            }
            
            groupNameBundle = CustomListDb.getGroupNameBundle(activity, EnumSet.CustomListType.ALL);
            groupIds = CustomListDb.getGroupIds(activity, EnumSet.CustomListType.ALL);
            
            // The remembered group id is keyed by account and server address. An id that no longer
            // exists falls back to the first group.
            groupId = SharedPreferenceUtil.getString(activity, "GID_" + GlobalConfig.account + "_" + GlobalConfig.serverAddress);
            if (!groupIds.contains(groupId))
              groupId = groupIds.get(0);
            
            newGroupNames = GroupUtil.getCustomGroupInfo(activity).getGroupNameString(false).split("@");
            
            // With custom names on, an entry such as "name3:My%20List" for group "3" of size 12
            // gives "My List (12)". The default name is formatted first, so a decode failure keeps
            // it. When several entries match, the last one wins; when none match, currentGroupName
            // keeps its earlier value.
            if (GroupUtil.isCustomGroupNameEnabled(activity)) {
              for (int i = 0; i < newGroupNames.length; i++) {
                if (newGroupNames[i].contains("name" + groupId + ":")) {
                  int start = newGroupNames[i].indexOf(":");
                  currentGroupName = String.format("%s (%s)", groupNameBundle.getString(groupId), String.valueOf(GroupUtil.getGroupSize(groupId)));
                  try {
                    currentGroupName = String.format("%s (%s)", URLDecoder.decode(newGroupNames[i].substring(start+1, newGroupNames[i].length()), "UTF-8")
                        , String.valueOf(GroupUtil.getGroupSize(groupId)));
                  } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
              }
            } else {
              currentGroupName = String.format("%s (%s)", groupNameBundle.getString(groupId), String.valueOf(GroupUtil.getGroupSize(groupId)));
            }
            
            // groupItems was sized to groupNames above, which refreshGroupNames needs.
            refreshGroupNames();
            currentGroupSize = GroupUtil.getGroupSize(groupId);
            
            if (editedStocks == null)
              editedStocks = new Bundle();
            if (itemPositions == null)
              itemPositions = new Bundle();

        }
        else
        {
            // Each key here must match the one written in onSaveInstanceState.
            groupNames = savedInstanceState.getStringArrayList("groupNames");
            groupItems = savedInstanceState.getStringArray("items");
            newGroupNames = savedInstanceState.getStringArray("newGroupNames");
            stockItems = savedInstanceState.getParcelableArrayList("ItemSet");
            groupNameBundle = savedInstanceState.getBundle("mCustomGroupName");
            groupIds = savedInstanceState.getStringArrayList("groupIDs");
            groupId = savedInstanceState.getString("gid");
            currentGroupName = savedInstanceState.getString("currentGroupName");
            currentGroupSize = savedInstanceState.getInt("currentGroupSize");
            editedStocks = savedInstanceState.getBundle("editStk");
            itemPositions = savedInstanceState.getBundle("itemPosition");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
      if(savedInstanceState == null){
            // The stock list comes from the config on first creation and from saved state after
            // recreation. Each code maps to its index, so a repeated code keeps the last index.
            if (config.containsKey("ItemSet"))
            {
                stockItems = config.getParcelableArrayList("ItemSet");
                itemCount = stockItems.size();
                
                for (int i = 0; i < itemCount; i++)
                  itemPositions.putInt(stockItems.get(i).code, i);
            }
            else{
                itemCount = 0;
            }
      }else{
            if(savedInstanceState.containsKey("ItemSet")){
                stockItems = savedInstanceState.getParcelableArrayList("ItemSet");
                itemCount = stockItems.size();
    
                for (int i = 0; i < itemCount; i++)
                  itemPositions.putInt(stockItems.get(i).code, i);
            }else{
                itemCount = 0;
            }
        }
      
        // A recreated view starts with the buttons enabled again.
        clickable = true;

        // 改變ActionBar預設設定
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(null);

        // 自訂ActionBar
        View v = inflater.inflate(R.layout.actionbar_normal_v3, container, false);
        TextView titleText = (TextView)(v.findViewWithTag("Text"));
        titleText.setText(textProperties.getProperty("ADD_CUSTOM_LIST_TITLE", "加入自選"));
        
        // 回上一頁按鈕
        Button leftButton = (Button)(v.findViewWithTag("BtnLeft"));
        leftButton.setText(textProperties.getProperty("BACK", "返回"));
        // With unsaved changes this asks for confirmation. Yes submits unless the sync object
        // vetoes the edit; No leaves and discards the ticks. With no changes, or nothing loaded,
        // it simply leaves.
        leftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
              if (clickable) {
                clickable = false;
                
                if (checkedItems != null) {
                  if (hasChanges()) {
                    if (textProperties == null)
                      textProperties = PropertyLoader.getMessageProperties(activity);

                    DialogHelper.createConfirmDialog(activity,
                                                                             android.R.drawable.ic_dialog_alert,
                                                                             textProperties.getProperty("MSG_NOTIFICATION"),
                                                                             textProperties.getProperty("ADD_CUSTOM_CONFIRM_ADD_CUSTOMER"),
                                                                             textProperties.getProperty("YES"), new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        
                    	CustomListSync customListSync = TradeManager.customListSync;
                    	if (customListSync!=null) {
                          // canEdit receives the whole list. On a veto, clickable is restored so
                          // the user can retry, and the dialog is dismissed either way.
                          if (customListSync.canEdit(groupId, null, stockItems.toArray(new STKItem[stockItems.size()]))) {
                            submitAddCustomList();
                          } else {
                            clickable = true;
                          }
                        } else {
                          submitAddCustomList();
                        }
                        
                        dialog.dismiss();
                      }
                    }, textProperties.getProperty("NO"), new DialogInterface.OnClickListener() {
                      @Override
                        public void onClick(DialogInterface dialog, int which) {
                          dialog.dismiss();
                          activity.onBackPressed();
                        }
                    }).show();
                    
                  } else {
                    activity.onBackPressed();                    
                  }
                } else {
                  activity.onBackPressed();
                }
              }
            }
        });
        
        // 完成按鈕
        Button doneButton = (Button)(v.findViewWithTag("BtnRight"));
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setText(textProperties.getProperty("FINISH", "完成"));
        doneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (clickable)
                {
                    clickable = false;
                    // When checkedItems is null, for example because the list is empty and
                    // onResume allocated nothing, Done only re-enables the buttons and stays on
                    // screen.
                    if (checkedItems!=null) {
                      if (hasChanges()) {
                        CustomListSync customListSync = TradeManager.customListSync;
                    	if (customListSync!=null) {
                          if (customListSync.canEdit(groupId, null, stockItems.toArray(new STKItem[stockItems.size()]))) {
                            submitAddCustomList();
                          } else {
                        	// A veto re-enables the buttons and keeps the screen open.
                        	clickable = true;
                        	return;
                          }
                        } else {
                          submitAddCustomList();
                        }                    
                      }                       
                      else {
                        // With no changes, Done just leaves.
                        activity.onBackPressed();                
                        clickable = true;
                      }
                    } else {
                      clickable = true;
                    }
                }
            }
        });
        
        getActionBar().setCustomView(v);

        View view = inflater.inflate(R.layout.fragment_add_custom_list, container, false);

        // custom group
        groupButton = (Button) view.findViewById(R.id.add_custom_list_group_btn);
        
        Drawable dr = activity.getResources().getDrawable(R.drawable.btn_more_down_normal);
        // Bounds must be set because setCompoundDrawables draws a drawable at its own bounds, here
        // a 15dp square to the right of the text.
        dr.setBounds(0, 0, (int)ViewUtil.dpToPx(activity, 15), (int)ViewUtil.dpToPx(activity, 15));
        groupButton.setCompoundDrawables(null, null, dr, null);
        groupButton.setTextColor(Color.WHITE);
        
        ViewUtil.fitText(groupButton, currentGroupName, (int) (ViewUtil.getScreenWidth(activity) / 3.0f), ViewUtil.dpToPx(activity, 14));

        groupButton.setAllCaps(false);
        groupButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Picking an entry refreshes the labels, switches groupId, remembers it, then
                // reloads the ticks and takes a new baseline before message 0 redraws. Any unsaved
                // ticks for the old group are dropped from checkedItems.
                groupMenu = DialogHelper.createListDialog(activity, textProperties.getProperty("CUSTOMER_GROUP_MENU", ""),
                                                                           groupItems, true, new AdapterView.OnItemClickListener() 
                {
                  @Override
                  public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                    refreshGroupNames();
                    
                    selectedGroupIndex = position;
                    // This relies on groupIds sharing the order of the labels in groupItems and
                    // groupNames.
                    groupId = groupIds.get(selectedGroupIndex);
                    
                    // save group id
                    SharedPreferenceUtil.putString(activity, "GID_" + GlobalConfig.account + "_" + GlobalConfig.serverAddress,
                                                                 groupId);
                    
                    currentGroupName = groupNames.get(position);
                    loadSelection(true, true);
                    
                    handler.sendEmptyMessage(0);
                    groupMenu.dismiss();
                  }
                });
                groupMenu.show();
            }
        });

        selectAllButton = (Button) view.findViewById(R.id.add_custom_list_selectall_btn);
        selectAllButton.setTextColor(Color.WHITE);
        ViewUtil.fitText(selectAllButton, textProperties.getProperty("ADD_CUSTOM_SELECT_ALL", "全部選取"), (int) (ViewUtil.getScreenWidth(activity) / 4.0f), ViewUtil.dpToPx(activity, 14));
        selectAllButton.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v) {
            // The stored membership is reloaded first, without a new baseline, so earlier manual
            // ticks are replaced. Unticked items are then ticked until the limit. Example: limit
            // 50, 48 members and 5 unticked items; two are ticked, reaching 50, and the third
            // triggers the toast and stops the loop.
            loadSelection(true , false);
            if (stockItems != null && itemCount > 0)
            {
              for (int i = 0; i < itemCount; i++) {
                if (!checkedItems[i]) {
                  int maxGroupSize = 0;
                  if (Pattern.compile("^[A-Z]+$").matcher(groupId).matches())
                    maxGroupSize = AppState.letterGroupLimit;
                  else
                    maxGroupSize = AppState.groupLimit;
                  
                  if (currentGroupSize+1 > maxGroupSize) {
                    handler.sendEmptyMessage(1);
                    // After the break, the remaining codes are not written to editedStocks.
                    break;
                  }
                  
                  currentGroupSize++;
                  checkedItems[i] = true;
                }
                editedStocks.putBoolean(stockItems.get(i).code, checkedItems[i]);
              }
              changed = true;
              handler.sendEmptyMessage(4);
            }
          }
        });
        
        cancelAllButton = (Button) view.findViewById(R.id.add_custom_list_cancelall_btn);
        cancelAllButton.setTextColor(Color.WHITE);
        ViewUtil.fitText(cancelAllButton, textProperties.getProperty("ADD_CUSTOM_CANCEL_ALL", "全部取消"), (int) (ViewUtil.getScreenWidth(activity) / 4.0f), ViewUtil.dpToPx(activity, 14));        
        cancelAllButton.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v) {
            // Each ticked item that is removed lowers the count by one. Group members that are not
            // in this list keep counting toward the limit.
            if (stockItems != null && itemCount > 0)
            {
              for (int i = 0; i < itemCount; i++) {
                if (checkedItems[i])
                  currentGroupSize--;
                checkedItems[i] = false;
                editedStocks.putBoolean(stockItems.get(i).code, checkedItems[i]);
              }
              changed = true;
              handler.sendEmptyMessage(4);
            }
          }
        });

        GridView rlt = (GridView) view.findViewById(R.id.add_custom_list_gridiew);
        rlt.requestFocus();
        // The two columns match the half-screen text width used in getView.
        rlt.setNumColumns(2);
        rlt.setClipChildren(false);

        adapter = new ItemAdapter();
        rlt.setAdapter(adapter);

        rlt.setVerticalScrollBarEnabled(false);
        rlt.setSelector(R.drawable.null_list_selector);

        return view;
    }

	@Override 
    public void onStart()
    {
        super.onStart();
    }
	
	/**
	 * The account is sent as the user id in the update request.
	 */
	protected String getUserId()
    {
        return GlobalConfig.account;
    }

	/**
	 * Every resume allocates a new checkedItems and reloads it from the stored group with a fresh
	 * baseline, so unsubmitted ticks are replaced. Message 3 closes the progress dialog even when
	 * the list is empty.
	 */
	@Override 
    public void onResume()
    {
        super.onResume();

        host.showProgressDialog();

        if (stockItems != null && itemCount > 0)
        {
          checkedItems = new boolean[itemCount];          
          loadSelection(false, true);
        }
        handler.sendEmptyMessage(3);
    }

    /**
     * Returns false when nothing is loaded and true when no baseline exists. Otherwise it compares
     * position by position; for example, a baseline [true, false] and current [true, true] give
     * true. Both arrays hold itemCount entries.
     */
    public boolean hasChanges()
    {
      if (checkedItems == null)
        return false;
      
      boolean result = false;
      if (originalCheckedItems == null)
        return true;
      
      for (int i = 0; i < originalCheckedItems.length; i++)
      {
        if (originalCheckedItems[i] != checkedItems[i])
        {
          result = true;
          break;
        }
      }
      
      return result;
    }
	
	/**
	 * checkedItems and originalCheckedItems are not saved here; onResume rebuilds them from the
	 * stored group.
	 */
	@Override 
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("groupNames", groupNames);
        outState.putStringArray("items", groupItems);
        outState.putStringArray("newGroupNames", newGroupNames);
        outState.putParcelableArrayList("ItemSet", stockItems);
        outState.putBundle("mCustomGroupName", groupNameBundle);
        outState.putStringArrayList("groupIDs", groupIds);
        outState.putString("gid", groupId);
        outState.putString("currentGroupName", currentGroupName);
        outState.putInt("currentGroupSize", currentGroupSize);
        outState.putBundle("editStk", editedStocks);
        outState.putBundle("itemPosition", itemPositions);
    }

	@Override 
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Builds each menu label as "name (size)", such as "Tech (7)". groupItems must be at least as
     * long as groupNames.
     */
    protected void refreshGroupNames()
    {
      for(int i = 0; i < groupNames.size(); i++) {
        groupItems[i] = String.format("%s (%s)", groupNames.get(i), String.valueOf(GroupUtil.getGroupSize(groupIds.get(i))));
      }
    }
    
    /**
     * Follows the same confirm flow as the Back button but without the clickable guard, and always
     * consumes the back key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      switch (keyCode) {
      case KeyEvent.KEYCODE_BACK: 
        if (checkedItems != null) {
          if (hasChanges()) {
            DialogHelper.createConfirmDialog(activity,
                                                                     android.R.drawable.ic_dialog_alert,
                                                                     textProperties.getProperty("MSG_NOTIFICATION"),
                                                                     textProperties.getProperty("ADD_CUSTOM_CONFIRM_ADD_CUSTOMER"),
                                                                     textProperties.getProperty("YES"), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {                
                  
              	CustomListSync customListSync = TradeManager.customListSync;
            	  if (customListSync!=null) {
                    if (customListSync.canEdit(groupId, null, stockItems.toArray(new STKItem[stockItems.size()]))) {
                      submitAddCustomList();
                    }
                  } else {
                    submitAddCustomList();
                  }
                
                dialog.dismiss();
              }
            }, textProperties.getProperty("NO"), new DialogInterface.OnClickListener() {
              @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  activity.onBackPressed();
                }
            }).show();
          } else {
            activity.onBackPressed();
          }
        } else {
          activity.onBackPressed();
        }
        
        return true;
      }
      
      return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Posts the exit to the UI thread, so it can be called from the server callback without
     * relying on that callback's thread.
     */
    private void finishActivity()
    {
      activity.runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            activity.onBackPressed();
          }
        });
    }

    /**
     * The order matters: clear the name cache, re-enable the buttons, leave, then show the
     * completion toast.
     */
    private void onAddSucceeded() {
    	clearStockNameCache();    		
	    clickable = true;                  
	    
	    finishActivity();   	   
	    ToastUtil.showMessage(activity, textProperties.getProperty("ADD_PRODUCT_TO_GROUP_COMPLETE", ""));
    }
    
    /**
     * items1 becomes the new group content and items2 the codes to report as removed. Example: old
     * group "A,B", list B and C, the user unticks B and ticks C. Untouched A is kept, B goes to
     * items2, and C is added, giving items1 "A,C," and items2 "B,".
     */
    private void submitAddCustomList() {
      host.showProgressDialog();
      // obtain old items
      String[] oldItems = GroupUtil.getGroupItems(activity, groupId);
      StringBuilder items1 = new StringBuilder();
      StringBuilder items2 = new StringBuilder();
      
      if (oldItems!=null) {
        for (int i = 0; i < oldItems.length; i++) {
          // A stored code the user never touched keeps its membership, even when it is not in this
          // list.
          if (!editedStocks.containsKey(oldItems[i])) {
            // keep old item checked state
            items1.append(oldItems[i]);
            items1.append(",");
          } else if (itemPositions.containsKey(oldItems[i]) && itemPositions.containsKey(oldItems[i])
              && checkedItems[itemPositions.getInt(oldItems[i])]) {
            items1.append(stockItems.get(itemPositions.getInt(oldItems[i])).code);
            items1.append(",");
          } else {
            // remove unchecked item
            items2.append(stockItems.get(itemPositions.getInt(oldItems[i])).code);
            items2.append(",");
          }
        }
      }
      
      // The set holds the codes already placed in items1, so a ticked list item is not appended a
      // second time.
      HashSet<String> oldProducts = new HashSet<String>();
      String oldProductContent = items1.toString();
      if (oldProductContent.length() != 0) {
        for (String product : oldProductContent.split(",")) {
          oldProducts.add(product);
        }
      }
      
      for (int i = 0; i < itemCount; i++) {
        if(checkedItems[i] && !oldProducts.contains(stockItems.get(i).code)) {
        	items1.append(stockItems.get(i).code);        
        	items1.append(",");      	
      	} else if (!editedStocks.containsKey(stockItems.get(i).code)) {
          items2.append(stockItems.get(i).code);        
          items2.append(",");
      	}        
      }
      
      selectedStocks = CustomListDb.saveContent(activity, groupId, items1.toString());
      // selectedStocks keeps the value returned by GroupUtil.saveGroupContent, and that value
      // feeds buildGroupContent.
      selectedStocks = GroupUtil.saveGroupContent(activity, groupId, items1.toString());
      
      sessionKey = FunctionUtil.getSessionKey(PushManager.getInstance().sessionId);
      
      // This local groupNames hides the field of the same name. The entries are joined back with a
      // trailing "@".
      StringBuilder groupNames = new StringBuilder();
      
      if (newGroupNames != null) {
        for (String tempGroupName : newGroupNames) {
          groupNames.append(tempGroupName);
          groupNames.append("@");
        }
      } else {
        groupNames.append("");
      }
      
      // 編輯群組名稱
      boolean canEditGroupName = activity.getResources().getBoolean(R.bool.IsOpenEditGroupName) & !GlobalConfig.isConnected;
      groupName = FunctionUtil.buildGroupContent(canEditGroupName, selectedStocks, groupNames.toString());
      
      CustomListSync customListSync = TradeManager.customListSync;
      // When the sync object converts the content, both the request body and the later local
      // update use the converted form.
      String oldGroupName = customListSync != null ? customListSync.convertGroupContent(groupName) : null;
      if (oldGroupName!=null) {
    	  groupName = oldGroupName;
    	  selectedStocks = groupName;
      }
      
      PublishTelegram telegram = PublishTelegram.getInstance();
      // An empty selection is only reported with debug info; the request is still sent.
      if (selectedStocks != null && selectedStocks.equals("")) {
        ErrorReporter.report(new Exception("Custom Empty : AddCustomList"), 
                     CustomListDb.getDebugInfo() + "," +
                     GroupUtil.getCustomGroupInfo(activity).content);
      }
      
      // A negative result means the request was not sent. That case is handled below, and the
      // callback may still fire later for a sent request.
      int result = telegram.send("S",
                                        RequestBuilder.getInstance().buildUpdateCustomList(activity, getUserId(), sessionKey, 
                                                                  groupName, 
                                                                  GroupUtil.getRemovedContent(activity, groupId, items2.toString())),
      new TelegramCallback()
      {
        @Override
        public void onTimeout()
        {
          clickable = true;
          ToastUtil.showMessage(activity, textProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
          host.dismissProgressDialog();
        }

        @Override
        public void onResponse(TelegramResponse server)
        {
          // On success the local lists are updated and synced and the stock list is cached.
          // onAddSucceeded, which leaves the screen, runs only when the activity is not a
          // TradeActivity or its syncCloud returns false.
          if (server.isSuccess())
          {
            // 收到Server正確回應, 進行AddCustomList底層處理
            GroupUtil.updateCustomList(activity, sessionKey, selectedStocks, null);
            
            FunctionUtil.syncCustomList(activity, sessionKey, selectedStocks);
            
            CustomListDb.itemCache = stockItems;
            
            boolean success = true;

            // a trade activity may finish the update through its cloud sync instead
            if (activity instanceof TradeActivity)
            {
            	success = !((TradeActivity)activity).syncCloud(groupId, ICloudSyncListener.ActionType.Edit, new ICloudSyncListener() {
            		
            	});
            	
            }
            
            if (success) {
                onAddSucceeded();
            }
                
            // The saved content is pushed to the sync object whether or not onAddSucceeded ran.
            CustomListSync customListSync = TradeManager.customListSync;
			if (customListSync != null)
				customListSync.updateContent(groupId, CustomListDb.getContent(activity, groupId));
          }
          else
          {
            // On a server failure the buttons are re-enabled and the server's message is shown.
            clickable = true;
            ToastUtil.showMessage(activity, server.message);
          }
        }
      });
      
      // getResourceText maps the negative send code to the message shown.
      if (result < 0) {
        clickable = true;
        ToastUtil.showMessage(activity, getResourceText(result));
        host.dismissProgressDialog();
      }
    }
    
    private void clearStockNameCache()
	{
		// Only in landscape mode does this remove the cached stock names, both the per-account key
		// and the group's entry.
		if (true == GlobalConfig.isLandscape)
		{
			SharedPreferenceUtil.remove(activity, "LIST_STK_NAME_" + GlobalConfig.account + "_" + GlobalConfig.serverAddress);
			CustomListDb.clearStockNameCache(activity, groupId);			
		}
	}
}
