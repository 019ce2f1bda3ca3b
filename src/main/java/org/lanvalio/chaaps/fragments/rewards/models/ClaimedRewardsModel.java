/*
 * Keeps the claimed-rewards response as one shared instance with the same life cycle as the
 * available-rewards model. getInstance builds an empty model on demand, setList installs the
 * parsed result and marks it loaded, and onClearData drops it so that the next read starts from an
 * empty model.
 */
package org.lanvalio.chaaps.fragments.rewards.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;

public class ClaimedRewardsModel implements ClearAllModelsListener, Serializable {

	private static ClaimedRewardsModel _obj;

	public Response response = new Response();

	public boolean isServiceDataLoaded;

	private ClaimedRewardsModel() {
		BaseActivity.addClearDataListener(this);
	}

	public static ClaimedRewardsModel getInstance() {
		if (_obj == null) {
			_obj = new ClaimedRewardsModel();
		}

		return _obj;
	}

	public void setList(ClaimedRewardsModel mdl) {
		_obj = mdl;
		mdl.isServiceDataLoaded = true;
	}

	@Override
	public boolean onClearData() {
		_obj = null;
		return true;
	}

	/**
	 * Checks the current shared instance rather than this object; after a clear, getInstance
	 * builds an empty one, so this returns false.
	 */
	public boolean isDataValid() {
		return getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data);
	}

	public class Response implements Serializable {

		public String code;
		@SerializedName("msg")
		public String message;
		public ArrayList<RewardItemModel> data;

	}

}
