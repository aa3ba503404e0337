/*
 * Swaps a WeChat authorisation code for token data by sending an HTTP GET to the URL configured as
 * WX_TOKEN_URL on a background thread. It reports back through WXStepCallBack on the AsyncTask's
 * post-execute thread. The raw JSON is parsed into AccessTokenResult. Success is reported only
 * when both openid and access_token are non-empty, and in that case the caller gets the raw JSON
 * string. On failure it gets a localised error message. UserInfoResult is a parser for a user-info
 * response.
 */
package com.abc.sdk.login.thirdparty;

import android.content.Context;
import android.os.AsyncTask;

import com.abc.sdk.common.util.JsonUtil;
import com.abc.sdk.common.util.NetworkUtil;
import com.abc.sdk.common.util.MessageUtil;
import com.abc.sdk.common.entity.JsonEntity;
import com.abc.sdk.common.entity.SdkPreferences;
import com.abc.sdk.utils.ResUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class WeiXinLoginUtlil {

	/**
	 * Holds the callback of the latest getWeiXinUnionId call. A pending request reports to
	 * whichever callback is stored when it finishes.
	 */
	private static WXStepCallBack unionIdCallBack = null;

	/**
	 * Returns the response body only for HTTP 200. An empty URL, another status or any exception
	 * all give "".
	 */
	private static String doRequest(Context context, String url) {
		String result = "";
		if (url != null && url.length() > 0) {
			HttpClient httpClient = NetworkUtil.getHttpClient(context);
			HttpGet httpGet = new HttpGet(url);
			try {
				HttpResponse httpResponse = httpClient.execute(httpGet);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode == HttpURLConnection.HTTP_OK) {
					return EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * 用授权code换取access_token. WX_TOKEN_URL is the game's own server, which keeps the app secret and
	 * asks WeChat for the token; the secret never ships with the app.
	 *
	 * @param code
	 * @param context
	 * @param callBack
	 */
	public static void getWeiXinUnionId(final String code, final Context context,
									   WXStepCallBack callBack) {
		// A null code, context or callback means nothing is sent and no callback is made.
		if (code != null && context != null && callBack != null) {
			unionIdCallBack = callBack;
			// A base "T", app id "A" and code "C" give
			// "T?appid=A&code=C&grant_type=authorization_code".
			String accessTokenUrl = SdkPreferences.getMetaData(context, "WX_TOKEN_URL") + "?appid="
					+ SdkPreferences.getMetaData(context, "WX_APP_ID") + "&code="
					+ code + "&grant_type=authorization_code";
			WXStepCallBack accessTokenCallBack = new WXStepCallBack() {
				@Override
				public void call(String accessTokenString, boolean success) {
					// The fetch always reports success=true, so an empty body is how a failed
					// request shows up here.
					if (success
							&& accessTokenString != null
							&& accessTokenString.length() > 0) {
						AccessTokenResult accessTokenResult = (AccessTokenResult) JsonUtil
								.fromJson(AccessTokenResult.class, accessTokenString);
						// A WeChat error JSON leaves openid and access_token at their "" defaults,
						// so it fails this check.
						if (accessTokenResult != null && !"".equals(accessTokenResult.openid) &&
								!"".equals(accessTokenResult.access_token)) {
							unionIdCallBack.call(
									accessTokenString, true);
							return;
						}
						String failMessage = MessageUtil.getString(context,
								ResUtil.getStringId(context, "abc_weixin_login_fail"));
						unionIdCallBack.call(failMessage, false);
						return;
					}
					unionIdCallBack.call(MessageUtil.getString(context,
							ResUtil.getStringId(context, "abc_weixin_login_fail")), false);
				}
			};
			getWeixinUrlResult(accessTokenUrl, context, accessTokenCallBack);
		}
	}

	private static void getWeixinUrlResult(final String url, final Context context, final WXStepCallBack
			callBack) {
		new AsyncTask<Object, String, String>() {

			@Override
			protected String doInBackground(Object... params) {
				return doRequest(context, url);
			}

			@Override
			protected void onPostExecute(String result) {
				// Runs on the thread AsyncTask uses for results. The flag is always true, and the
				// receiver checks the body instead.
				callBack.call(result, true);
			}

		}.execute();

	}

	public interface WXStepCallBack {
		void call(String result, boolean success);
	}

	/**
	 * The fields default to "" and parseJson uses optString, so they are non-null after parsing. A
	 * numeric expires_in of 7200 becomes "7200".
	 */
	public static class AccessTokenResult implements JsonEntity {
		public String access_token = "";
		public String expires_in = "";
		public String refresh_token = "";
		public String openid = "";
		public String scope = "";
		public String errcode = "";
		public String errmsg = "";

		public AccessTokenResult() {
		}

		@Override
		public JSONObject buildJson() {
			return null;
		}

		@Override
		public String getShortName() {
			return null;
		}

		@Override
		public void parseJson(JSONObject jsonObject) {
			if (jsonObject != null) {
				try {
					this.openid = jsonObject.optString("openid", "");
					this.access_token = jsonObject.optString("access_token", "");
					this.expires_in = jsonObject.optString("expires_in", "");
					this.refresh_token = jsonObject.optString("refresh_token", "");
					this.scope = jsonObject.optString("scope", "");
					this.errcode = jsonObject.optString("errcode", "");
					this.errmsg = jsonObject.optString("errmsg", "");
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Every field is read as a string, so privilege holds the text form of whatever value the JSON
	 * gives.
	 */
	public static class UserInfoResult implements JsonEntity {

		public String openid = "";
		public String nickname = "";
		public String sex = "";
		public String province = "";
		public String city = "";
		public String country = "";
		public String headimgurl = "";
		public String privilege = "";
		public String unionid = "";
		public String errcode = "";
		public String errmsg = "";

		public UserInfoResult() {
		}

		@Override
		public JSONObject buildJson() {
			return null;
		}

		@Override
		public String getShortName() {
			return null;
		}

		@Override
		public void parseJson(JSONObject jsonObject) {
			if (jsonObject != null) {
				try {
					this.openid = jsonObject.optString("openid", "");
					this.nickname = jsonObject.optString("nickname", "");
					this.sex = jsonObject.optString("sex", "");
					this.province = jsonObject.optString("province", "");
					this.city = jsonObject.optString("city", "");
					this.country = jsonObject.optString("country", "");
					this.headimgurl = jsonObject.optString("headimgurl", "");
					this.privilege = jsonObject.optString("privilege", "");
					this.unionid = jsonObject.optString("unionid", "");
					this.errcode = jsonObject.optString("errcode", "");
					this.errmsg = jsonObject.optString("errmsg", "");
				} catch (Exception e) {

				}
			}
		}

	}

}
