/*
 * Displays one branch on a native map. onCreate checks for Google Play services, and initMap then
 * requests the map from the map fragment asynchronously and reads the Branch passed in the intent.
 * When the map is ready, onMapReady places a marker with the branch name and address and zooms to
 * it.
 */
package com.drateto.trade.secarea;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.drateto.variable.utility.MessageUtil;

import java.io.Serializable;

public class ShowBranchMapV2 extends AppCompatActivity implements OnMapReadyCallback
{
	Branch branch;

	private void initMap()
	{
		SupportMapFragment fm = (SupportMapFragment)getSupportFragmentManager().findFragmentById(ViewIds.map);
		fm.getMapAsync(this);

		branch = (Branch) getIntent().getSerializableExtra(Branch.class.getName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.mapview_v4);

		// Without usable services the map is never requested, so onMapReady never runs.
		if (checkPlayServices())
			initMap();
	}

	@Override
	public void onMapReady(GoogleMap map)
	{
		if (branch != null)
		{
			// The coordinates arrive as strings and are parsed here; text that is not a number
			// throws NumberFormatException.
			LatLng loc = new LatLng(
				Double.parseDouble(branch.mLatitude),
				Double.parseDouble(branch.mLongitude));

			MarkerOptions mor = new MarkerOptions();
			mor.position(loc);
			mor.title(branch.mName);
			mor.snippet(branch.mAddress);
			map.addMarker(mor);

			// Centres the camera on the branch at zoom level 17.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 17f));
		}
	}

	public boolean checkPlayServices()
	{
		int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
		// 0 means the services are available
		if (resultCode == 0)
		{
			return true;
		}
		else if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode))
		{
			GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode, 9001).show();
		}
		else
		{
			MessageUtil.showMessage(this, "無法使用地圖");
		}
		return false;
	}

	/**
	 * Serializable so it can travel as an intent extra; every field is a string copied from a
	 * branch record.
	 */
	public static class Branch implements Serializable
	{
		public String mNumber, mName, mAddress;
		public String mTelephone;
		public String mLatitude, mLongitude;
	}
}
