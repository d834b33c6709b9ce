/*
 * Displays a grid of twelve fixed body-area images. After the activity is created, it wraps each
 * drawable ID in a one-entry map and hands the list to a SimpleAdapter, which puts each image into
 * the itemImage view of a griditeminfo cell.
 */
package com.selvirel.tensems;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.byone.relief.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BodyAreaFragment extends Fragment {
	private GridView gridView;

	/**
	 * The array order is the grid order: index 0 fills the first cell and index 11 the last.
	 */
	int[] bodyAreaImages = { R.drawable.body_area_applied_01,
			R.drawable.body_area_applied_02, R.drawable.body_area_applied_03,
			R.drawable.body_area_applied_04, R.drawable.body_area_applied_05,
			R.drawable.body_area_applied_06, R.drawable.body_area_applied_07,
			R.drawable.body_area_applied_08, R.drawable.body_area_applied_09,
			R.drawable.body_area_applied_10, R.drawable.body_area_applied_11,
			R.drawable.body_area_applied_12, };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_body_area_applied, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		gridView = getActivity().findViewById(R.id.gridView);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
			
		});

		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

		// Builds one map per image; for example, i = 3 gives {"image": body_area_applied_04}.
		for (int i = 0; i < bodyAreaImages.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("image", bodyAreaImages[i]);

			items.add(item);
		}
		// The from and to arrays pair up by position, so the "image" value goes to R.id.itemImage.
		// SimpleAdapter binds an Integer value to an ImageView as an image resource.
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), items,
				R.layout.griditeminfo, new String[] { "image" },
				new int[] { R.id.itemImage });

		gridView.setAdapter(adapter);
	}

}
