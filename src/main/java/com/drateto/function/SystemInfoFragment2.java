/*
 * Shows a one-column list of system information entries and turns a tap into an EventManager event
 * for the host. Codes and display names come from two comma-separated config properties and are
 * matched by position. The action bar has a menu-toggle button when styleType is 3, and a back
 * button that pops the fragment otherwise. Only four kinds of code start an event. A tap on any
 * other code does nothing.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class SystemInfoFragment2 extends BaseFragment {
	private GridView gridView;
	private MenuAdapter adapter;

	private String[] infoNames;
	private String[] infoCodes;

	private View menuView = null;
	private View actionBarView = null;

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		// Both property sets are loaded again here, replacing whatever the base class set, because
		// onCreateView reads configProperties.
		this.textProperties   = PropertyLoader.loadTextProperties(this.activity);
		this.configProperties = PropertyLoader.loadConfigProperties(this.activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		host.setMenuEnabled(true);

		// Both INFO_Code and INFO_Name must be defined, with entries in the same order. Entry i of
		// the codes belongs to the row showing name i.
		this.infoCodes = this.configProperties.getProperty("INFO_Code").split(",");
        this.infoNames = this.configProperties.getProperty("INFO_Name").split(",");

		menuView = inflater.inflate(LayoutIds.fragment_menu_common,	container, false);
		// styleType 3 uses a layout with a 30 dp menu button that toggles the host menu. Other
		// styles get a back button and a centred title.
		if(GlobalConfig.styleType==3)
		{
			actionBarView = inflater.inflate(LayoutIds.actionbar_normal_v2, container, false);
			Button menuButton = (Button) actionBarView.findViewById(IdRes.left);
			menuButton.setBackgroundResource(DrawableRes.btn_menu);
		    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)menuButton.getLayoutParams();		    
		    mlp.leftMargin = (int)ViewUtil.dpToPx(activity, 5);
		    mlp.width = (int)ViewUtil.dpToPx(activity, 30);
		    mlp.height = (int)ViewUtil.dpToPx(activity, 30);
		    
		    menuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					host.toggleMenu();
				}
			});
		    
			TextView title = (TextView) actionBarView.findViewById(IdRes.text);
			title.setTextColor(Color.WHITE);
			title.setText(textProperties.getProperty("SYSTEM_INFO_TITLE", ""));
		}
		else
		{
			actionBarView = inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
			DratetoActionBarButton menuButton = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left);
			menuButton.setText(textProperties.getProperty("BACK", ""));

			menuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		        	getFragmentManager().popBackStack();
				}
			});

			DratetoTextView title = (DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title);
			title.setTextSize(ViewUtil.dpToPx(activity, 20));
			title.setGravity(Gravity.CENTER);
			title.setText(textProperties.getProperty("SYSTEM_INFO_TITLE", ""));
		}

        getActionBarCompat().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBarCompat().setCustomView(actionBarView);

		gridView = (GridView) menuView.findViewById(IdRes.content);
		adapter = new MenuAdapter();
		gridView.setAdapter(adapter);
		gridView.setCacheColorHint(0);
		// A single column makes the grid act as a vertical list, one entry per row.
		gridView.setNumColumns(1);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row's position indexes the codes array, so the code always matches
				// the name shown in that row.
				String infoCode = infoCodes[position];

				Bundle fnEvent = new Bundle();
				fnEvent.putString("FunctionType", "EventManager");

				if (infoCode.equals("PATENT")) {
					fnEvent.putString("FunctionEvent", "PATENT");
					host.doFunctionEvent(fnEvent);
				} else if (infoCode.startsWith("L_MB_")) {
					fnEvent.putString("FunctionEvent", infoCode);
					Bundle config = new Bundle();
					config.putString("functionName", infoNames[position]);
					config.putString("functionID", infoCodes[position]);
					fnEvent.putBundle("Config", config);
					host.doFunctionEvent(fnEvent);
				} else if (infoCode.equals("VERISION")) {
					fnEvent.putString("FunctionEvent", "SYSTEM_VERSION");
					host.doFunctionEvent(fnEvent);
				} else if (infoCode.equals("OfflinePushDescription")) {
					fnEvent.putString("FunctionEvent", "OfflinePushDescription");
					host.doFunctionEvent(fnEvent);
				}
			}
		});

		return this.menuView;
	}

	class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Before onCreateView fills infoNames, the list has no rows.
			return infoNames == null ? 0 : infoNames.length;
		}

		@Override
		public Object getItem(int position) {
			return infoNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and its size, colours and text are set again on each call,
			// so no styling from an earlier position remains.
			if(convertView == null) {
				convertView = activity.getLayoutInflater().inflate(LayoutIds.item_menu_common,parent, false);
			}
			DratetoTextView text = (DratetoTextView) convertView.findViewById(IdRes.item);

			text.getLayoutParams().height= (int) ViewUtil.dpToPx(activity, 36);

			text.setGravity(Gravity.CENTER);
			text.setTextSize(ViewUtil.dpToPx(activity, SystemInfoFragment2.this.getResources().getInteger(DimenRes.list_font_size)));
			text.setTextColor(Color.BLACK);
			text.setBackgroundColor(Color.LTGRAY);

			text.setText(infoNames[position]);

			text.invalidate();
			return convertView;
		}
	}
}
