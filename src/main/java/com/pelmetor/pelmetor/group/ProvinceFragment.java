/*
 * Loads a province and city list from the bundled ProvinceAndCity.json asset, shows the province
 * names, and on a tap starts CityActivity with that province's name and city names. When the city
 * screen returns, its result is passed on as this activity's result and the screen closes, so
 * picking a city ends both screens.
 */
package com.pelmetor.pelmetor.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelmetor.base.view.BaseFragment;
import com.pelmetor.model.City;
import com.pelmetor.model.Province;
import com.pelmetor.model.ProvincesGson;
import com.pelmetor.util.PelmeTorGsonUtil;
import com.pelmetor.pelmetor.R;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

public class ProvinceFragment extends BaseFragment
{
	public final static String TAG = ProvinceFragment.class.getSimpleName();
	private View mView = null;
	ProvincesGson mProvinces;

	/**
	 * Sizes the buffer from available(), reads it in one call and decodes it as UTF-8; if opening
	 * or reading throws, it returns an empty string.
	 */
	public String getFromAssets(String fileName) {
		String result = "";
		try {
			InputStream inputStream = getResources().getAssets().open(fileName);
			int length = inputStream.available();
			byte[] buffer = new byte[length];
			inputStream.read(buffer);
			inputStream.close();
			result = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Appends names in the model's order, so list row i is getProvinces().get(i) in the click
	 * handler; adds nothing if parsing produced no model.
	 */
	private void getProvinceData(ArrayList<String> provinceNameList) {
		if (mProvinces != null) {
			ArrayList<Province> provinceList = mProvinces.getProvinces();
			for (Province province: provinceList) {
				provinceNameList.add(province.getName());
			}
		}
	}
	
	@Override
	protected void goBack() {
		mActivity.finish();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_province, container, false);
		
		String data = getFromAssets("ProvinceAndCity.json");
		if (data != null) {
			mProvinces = PelmeTorGsonUtil.getModelFromGson(data, ProvincesGson.class);
		}
		
		ArrayList<String> provinceNameList = new ArrayList<String> ();
		getProvinceData(provinceNameList);
		
        ListView listView = (ListView)mView.findViewById(R.id.provinceListView);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_checked, provinceNameList));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Relies on that same order to map the tapped row back to its Province and copy
            	// its city names.
            	Province province = mProvinces.getProvinces().get(position);
            	ArrayList<String> cityNameList = new ArrayList<String>();
            	ArrayList<City> cityList = province.getCities();
            	int size = cityList.size();
            	for (int i = 0; i < size; i++) {
            		cityNameList.add(cityList.get(i).getName());
            	}
            	
            	Intent intent = new Intent(mActivity, CityActivity.class);
            	intent.putExtra("Province", province.getName());
            	intent.putStringArrayListExtra("Cities", cityNameList);
            	// Request code 1 is not checked on return; ProvinceActivity forwards every result
            	// here.
            	mActivity.startActivityForResult(intent, 1);
            }
        });
        
		return mView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	mActivity.setResult(1, data);
    	goBack();
	}
}
