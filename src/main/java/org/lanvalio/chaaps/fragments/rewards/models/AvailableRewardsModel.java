/*
 * Keeps the available-rewards response as one shared instance that a network call fills and a
 * global clear-data event discards. getInstance creates an empty model on first use, setList swaps
 * in a parsed model and marks it loaded, and onClearData drops the reference so the next
 * getInstance starts empty.
 */
package org.lanvalio.chaaps.fragments.rewards.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;

public class AvailableRewardsModel implements ClearAllModelsListener, Serializable {

	private static AvailableRewardsModel _obj;

	public Response response = new Response();

	public boolean isServiceDataLoaded;

	private AvailableRewardsModel() {
		BaseActivity.addClearDataListener(this);
	}

	public static AvailableRewardsModel getInstance() {
		if (_obj == null) {
			_obj = new AvailableRewardsModel();
		}

		return _obj;
	}

	/**
	 * Stores mdl, not this object, as the shared instance and flags mdl as loaded.
	 */
	public void setList(AvailableRewardsModel mdl) {
		_obj = mdl;
		mdl.isServiceDataLoaded = true;
	}

	@Override
	public boolean onClearData() {
		_obj = null;
		return true;
	}

	public boolean isDataValid() {
		return getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data);
	}

	public class Response implements Serializable {

		public String code;
		@SerializedName("msg")
		public String message;
		public ArrayList<RewardItemModel> data ;

	}

}
