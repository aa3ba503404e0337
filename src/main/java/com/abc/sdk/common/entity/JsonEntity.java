package com.abc.sdk.common.entity;

import org.json.JSONObject;

/**
 * GameLoginResp, BaseResult and its subclasses ignore a null argument to parseJson, and their
 * buildJson returns null.
 */
public interface JsonEntity {
	/**
	 * convert entity data to JSONObject.
	 * */
	public JSONObject buildJson();

	/**
	 * get short name for the entity class, which will be used as the json key when
     * generate json string.
	 * */
	public String getShortName();
	/**
	 * parse the data stored in JSONObject to entity class.
	 * */
	public void parseJson(JSONObject jo);
}
