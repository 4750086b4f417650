/*
 * Shows a one-column list of finance tools whose labels and codes come from two parallel property
 * arrays, and sends an event for the tool that is tapped. onCreate loads the text properties that
 * onCreateView later reads for the action bar labels. onCreateView fetches the name and code
 * arrays, builds a custom action bar whose left button pops the back stack, and attaches
 * MenuAdapter to the grid. A tap reads the code at the same index as the label shown, so both
 * arrays must stay aligned in order and length.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.drateto.finance.sqlite.util.DebugLog;
import com.drateto.variable.utility.PropertyLoader;
import com.drateto.variable.utility.ViewUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class FinanceToolsFragment extends BaseFragment {
	private View contentView = null ;
	private View actionBarView = null ;
	private GridView gridView ;
	private MenuAdapter menuAdapter ;
	private DratetoTextView titleView;	
	/**
	 * Index of the row tapped most recently, written before the tap's event is sent.
	 */
	private int selectedPosition ;

	private String[] menuNames ;
	/**
	 * Indexed in step with menuNames: tapping row p reads menuCodes[p], so a code array shorter
	 * than the name array throws on the trailing rows.
	 */
	private String[] menuCodes ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		textProperties = PropertyLoader.loadTextProperties(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		host.setMenuMode(true);
		menuNames = getPropertyArray("MENU_I22_Name");
		menuCodes = getPropertyArray("MENU_I22_Code");
		contentView = inflater.inflate(LayoutIds.fragment_menu_common, container, false);
		
		actionBarView = (View) inflater.inflate(LayoutIds.actionbar_style_simple, container, false);
		DratetoActionBarButton actionbarBack = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_left);
		actionbarBack.setText(textProperties.getProperty("BACK", ""));
		DratetoActionBarButton right = (DratetoActionBarButton) actionBarView.findViewById(IdRes.actionbar_right);
		
		// INVISIBLE rather than GONE keeps the button's space in the action bar layout.
		right.setVisibility(View.INVISIBLE);
		
		titleView = (DratetoTextView) actionBarView.findViewById(IdRes.actionbar_title);
		titleView.setTextSize(ViewUtil.toPixels(activity, 20));
		titleView.setGravity(Gravity.CENTER);
		titleView.setText(textProperties.getProperty("FINANCE_TOOL_ACTIONBAR_TITLE", ""));
		// Back pops this fragment off the fragment manager's back stack and returns to the screen
		// that pushed it.
		actionbarBack.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
				
			}
			
		});
		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(actionBarView);
		
		gridView = (GridView) contentView.findViewById(IdRes.content);
		gridView.setContentDescription("GridView");
		menuAdapter = new MenuAdapter() ;
		
		gridView.setAdapter(menuAdapter);
		gridView.setCacheColorHint(0);
		// With a single column the grid lays its rows out as a vertical list.
		gridView.setNumColumns(1) ;
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Example: with codes {"TOOLS1","TOOLS2"}, tapping row 1 reads "TOOLS2" and sends
				// "InvestCalculating"; a code matching neither branch is only logged.
				selectedPosition = position ;  
				String functionID = menuCodes[position];
				DebugLog.debug("FinanceInvestment", "functionID:" + functionID);
				
				Bundle FunctionEventBundle = new Bundle() ;
				FunctionEventBundle.putString("FunctionType", "EventManager") ;
			    if (functionID.equals("TOOLS1")) {
			    	// The title changes before the event is sent, and the literal is used only
			    	// when the property is missing.
			    	titleView.setText(textProperties.getProperty("MANAGE_FINANCE_TOOLS", "除權息計算機"));
			    	Bundle configExcludeDR = new Bundle();
			    	// Each tool event carries the tapped code under "functionID" in its own config
			    	// bundle.
			    	configExcludeDR.putString("functionID", functionID);
			       
			    	sendEvent("ExcludeDRCalculator",configExcludeDR);
			       
			       
			    } else if (functionID.equals("TOOLS2")) {
					Bundle configCal = new Bundle();
					configCal.putString("functionID", functionID);
			    	
			    	sendEvent("InvestCalculating",configCal);
			    	
			    	
				
	        }else{
	        	DebugLog.debug("FinanceInvestment", "functionID:" + functionID + "Error!");
	        }
				
			}
		}) ;

		
		
		return contentView ;
	}

	/**
	 * Reads the outer menuNames on every call, so the list shows whatever arrays onCreateView
	 * loaded last.
	 */
	class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null array gives a count of 0, so the grid draws no rows until the names are
			// loaded.
			return menuNames == null ? 0 : menuNames.length ;
		}

		@Override
		public Object getItem(int position) {
			return menuNames[position] ;
		}

		@Override
		public long getItemId(int position) {
			return position ;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when there is no recycled view, and the styling below is
			// reapplied on every call, so reused rows look the same as new ones.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(LayoutIds.item_menu_common, parent, false);
			}

			DratetoTextView textView = (DratetoTextView) convertView.findViewById(IdRes.item);
			// The row height is 36 converted through ViewUtil.toPixels and written straight into
			// the existing layout params.
			textView.getLayoutParams().height = (int)ViewUtil.toPixels(activity, 36) ;
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(ViewUtil.toPixels(activity, getResources().getInteger(DimenRes.list_font_size))) ;
			textView.setTextColor(Color.BLACK);
			textView.setBackgroundColor(Color.LTGRAY);
			textView.setText(menuNames[position]);

			textView.invalidate() ;
			return convertView ;
		}

	}


}
