/*
 * Lists country names as checkboxes, each checked when its name is in the selection read from
 * Filters at construction. Toggling a box stores the change through Filters.addSelectedCountry or
 * removeSelectedCountry. The change is mirrored in the local list so later binds show the new
 * state.
 */
package com.tv.free.canales.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bridador.free.R;
import com.tv.free.canales.model.Filters;

import java.util.ArrayList;

public class FiltersAdapter extends BaseAdapter{

	private ArrayList<String> countries;
	private Context mContext;
	
	private ArrayList<String> selectedCountries;

	public FiltersAdapter(Context context,ArrayList<String> countries){
		this.countries = countries;
		this.mContext = context;
		// Read once. Later toggles are stored through Filters and kept in this list too.
		this.selectedCountries = Filters.getSelectedCountries(context);
	}
	
	/**
	 * Linear scan with equals, so matching is exact and case-sensitive.
	 */
	private Boolean isChecked(String name){
		for(String s:selectedCountries){
			if(s.equals(name)) return true;
		}
		return false;
	}

	@Override
	public int getCount() {
		return countries.size();
	}

	@Override
	public String getItem(int pos) {
		return countries.get(pos);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if(view == null){
			// Only the inflated row is reused; with no holder kept, the checkbox is looked up
			// again on each bind.
			view = View.inflate(mContext,R.layout.adapter_item_country, null);
		}
		
		final String text = getItem(position);
		final CheckBox country = (CheckBox)view.findViewById(R.id.country);
		
		country.setText(text);
		// The listener of an earlier bind must not store the state set here
		country.setOnCheckedChangeListener(null);
		country.setChecked( isChecked(text) );
		country.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					if(isChecked){
						Filters.addSelectedCountry(mContext, country.getText().toString());																
						selectedCountries.add(country.getText().toString());
					}else{
						Filters.removeSelectedCountry(mContext, country.getText().toString());						
						// remove(Object) drops only the first equal entry, so a name added twice
						// stays checked after one uncheck.
						selectedCountries.remove(country.getText().toString());
					}					
				}
			});		
		return view;
	}
}
