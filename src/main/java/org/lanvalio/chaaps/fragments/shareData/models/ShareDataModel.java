/*
 * Holds a process-wide singleton list of share categories the user can select. A fixed table of
 * six title and key pairs is copied into dataList as ShareData rows, each with its own selection
 * flag. clearModel drops both the rows and the instance.
 */
package org.lanvalio.chaaps.fragments.shareData.models;

import java.util.ArrayList;

public class ShareDataModel {

	private ShareDataItem[] dataTitles = new ShareDataItem[]{
			new ShareDataItem("Medications","medications"),
			new ShareDataItem("Problem list","problems"),
			new ShareDataItem("Allergies","allergy"),
			new ShareDataItem("Vitals","vitals~30"),
			new ShareDataItem("Lab Results","labs~30"),
			new ShareDataItem("Immunizations","immunization~30")
	};

	public ShareDataItem[] getShareDataTitleList(){
		return dataTitles;
	}

	private static ShareDataModel instance;
	public ArrayList<ShareData> dataList = new ArrayList<>();
	public static ShareDataModel getInstance()
	{
		if(instance == null)
		{
			instance = new ShareDataModel();
		}
		return instance;
	}

	public static class ShareData{
		public String dataTitle;
		public String paramValue;
		public boolean isSelected;
	}

	/**
	 * Fills the singleton's list only while it is empty, so repeated calls add no duplicate rows.
	 * Rows follow the table order.
	 */
	public void initDataList(){
		if(getInstance().dataList.isEmpty()){
			for (ShareDataItem item: dataTitles){
				ShareData shareData = new ShareData();
				shareData.dataTitle = item.title;
				shareData.paramValue = item.key;
				getInstance().dataList.add(shareData);
			}
		}
	}

	/**
	 * Clears the list and drops the instance, so the next getInstance call builds a new model with
	 * an empty list.
	 */
	public static void clearModel()
	{
		if(instance != null)
		{
			instance.dataList.clear(); instance = null;
		}
	}

	public class ShareDataItem{
		String title;
		String key;

		public ShareDataItem(String title, String key){
			this.title = title;
			this.key = key;

		}
	}

}
