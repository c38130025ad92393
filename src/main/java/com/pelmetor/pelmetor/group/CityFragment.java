/*
 * Lists the cities passed in by ProvinceFragment, lets the user check one, and saves the chosen
 * province and city to the server. The province name and city list come from the "Province" and
 * "Cities" extras; a tap stores the city name in mCity, and CityActivity's menu item calls
 * onSaveMenuClicked, which sends the update with tag 66 and closes the screen.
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

import cn.trinea.android.common.util.ToastUtils;

import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.base.view.BaseFragment;
import com.pelmetor.manager.INetWorkListener;
import com.pelmetor.util.PelmeTorSpUtil;
import com.pelmetor.pelmetor.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 市.
 */
public class CityFragment extends BaseFragment implements INetWorkListener
{
	private View mView = null;
	private String mProvince = null;//总省的名字
	/**
	 * Null until a row is tapped; a later tap overwrites it.
	 */
	String mCity = null;//选择的城市	
	ArrayList<String> mCityNameList = null;
	
	@Override
	protected void goBack() {
		mActivity.finish();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_city, container, false);
		
		Intent intent = mActivity.getIntent();
		mProvince = intent.getStringExtra("Province");
		mCityNameList = intent.getStringArrayListExtra("Cities");
		
        ListView listView = (ListView)mView.findViewById(R.id.cityListView);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_checked, mCityNameList));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Position indexes the same list given to the adapter, so position 0 is the first
            	// city name.
            	mCity = mCityNameList.get(position);
            }
        });
        
		return mView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPre() {
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onAfter(String data, int tag) {
	}

	@Override
	public void onException() {
	}

	@Override
	public void onDisConnect() {
		ToastUtils.show(getActivity(), getResources().getString(R.string.not_connected_to_the_network));
	}
	
	/**
	 * If no row was tapped, mCity is null, and JSONObject.put with a null value removes the key,
	 * so only the province is sent.
	 */
	void onSaveMenuClicked() {
		JSONObject request_jsonObject = new JSONObject();
		JSONObject update_dic = new JSONObject();
		try {
			update_dic.put("province", mProvince);
			update_dic.put("city", mCity);
			request_jsonObject.put("update_dic", update_dic);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PelmeTorApi.updateContactInfo(this, PelmeTorSpUtil.getInstance().getUserRoleId(), PelmeTorSpUtil.getInstance().getUserId(), request_jsonObject, 66);
		
		// Finishes right after sending, without waiting for the reply, since onAfter ignores every
		// tag. Finishing returns to ProvinceActivity, whose result handler then closes that screen
		// too.
		goBack();
	}
	
}
