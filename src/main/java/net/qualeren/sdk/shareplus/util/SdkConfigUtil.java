/*
 * Turns the host app's manifest meta-data into a Bundle of short setting keys, checks that bundle,
 * and handles small text chores around uploads. readMetaData and normalizeKeys both write the same
 * short names ("gameid", "game-activity", "SNS" and so on), which checkGameConfig then reads, so
 * it can follow either one. parseUploadInfo splits a brace-wrapped "k=v, k=v" string into a map.
 * addVideoPath adds a field to a JSON string, and readText drains a stream into one string.
 */
package net.qualeren.sdk.shareplus.util;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.qualeren.sdk.SdkLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkConfigUtil {
	private static final String TAG  = SdkConfigUtil.class.getName();
	
    /**
     * Returns null when the package lookup fails or the manifest has no meta-data, so callers must
     * null-check before checkGameConfig.
     */
    static public Bundle readMetaData(Application app){
		Bundle bundle = null;
    	Log.d(TAG, "getMetadata");
    	ApplicationInfo info = null;
		try {
			info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			if (SdkLog.isDebug()) e.printStackTrace();
			return bundle;
		}
		
    	Bundle metaData = info.metaData;
    	if (metaData != null) {
    		Log.d(TAG, "Application metadata=" + metaData.toString());
    		// Bundle.getInt returns 0 for a missing key or one of another type, and
    		// checkGameConfig treats 0 as an invalid game id.
    		int gameId = metaData.getInt("aipai.gameid");
    		Boolean hideBar = metaData.getBoolean("aipai.hidebar", true);
    		Boolean autoPublish = metaData.getBoolean("aipai.auto-publish", true);
    		Boolean updateSilent = metaData.getBoolean("aipai.update-silent", true);
    		Boolean updateEnable = metaData.getBoolean("aipai.update-enable"
    				, true);
    		Boolean debugEnable = metaData.getBoolean("aipai.debug-enable", false);
    		Boolean leadingDisable = metaData.getBoolean("aipai.leading-disable", false);
    		Boolean resReplaceable = metaData.getBoolean("aipai.res-replaceable", false);
    		// Null when the key is absent, which makes checkGameConfig fail.
    		String gameActivity = metaData.getString("aipai.game-activity");
    		Boolean debugMediacodec = metaData.getBoolean("aipai.debug-mediacodec", false);
    		
    		int apkChannel = metaData.getInt("aipai.apk-channel");
            // fall back to the second channel key when the first one is missing or zero
            if (apkChannel == 0){
                apkChannel = metaData.getInt("AIPAISDK_CHANNEL");
            }
            // Unlike the channel keys, a missing value here defaults to 63 rather than 0.
            int sns = metaData.getInt("aipai.sns", 63);
    		
    		Log.d(TAG, "gameid: " + gameId
                    +"\nhidebar: " + hideBar
                    +"\nauto-publish: " + autoPublish
                    +"\nupdate-silent: " + updateSilent
                    +"\nupdate-enable: " + updateEnable
                    +"\ndebug-enable:  " + debugEnable
                    +"\ngame-activity: " + gameActivity
                    +"\napk-channel: " + apkChannel
                    +"\nleading-disable: " + leadingDisable
                    +"\nres-replaceable: " + resReplaceable
                    +"\ndebug-mediacodec: " +debugMediacodec
                    +"\nSNS: "+sns);
		
    		bundle = new Bundle();
    		bundle.putInt("gameid", gameId);
    		bundle.putBoolean("hidebar", hideBar);
    		bundle.putBoolean("auto-publish", autoPublish);
    		bundle.putBoolean("update-silent", updateSilent);
    		bundle.putBoolean("update-enable", updateEnable);
    		bundle.putBoolean("debug-enable", debugEnable);
    		bundle.putBoolean("leading-disable", leadingDisable);
    		bundle.putBoolean("res-replaceable", resReplaceable);
    		bundle.putString("game-activity", gameActivity);
    		bundle.putInt("apk-channel", apkChannel);
            bundle.putInt("SNS", sns);
    		bundle.putBoolean("debug-mediacodec", debugMediacodec);
    	}
    	return bundle;
    }
    
    /**
     * Rejects a zero game id first, then a missing activity name; the bundle must not be null.
     */
    static public boolean checkGameConfig(Bundle bundle){
    	int gameId = bundle.getInt("gameid");
    	if (gameId == 0) {
    		Log.e(TAG, "error gameid, please contact lumora official staff");
    		return false;
    	}
    	
    	String gameActivity = bundle.getString("game-activity");
    	if (gameActivity == null) {
    		Log.e(TAG, "error game activity, please reference lumora-sdk document");
    		return false;
    	}
    	return true;
    }

    /**
     * Copies each prefixed key that is present into its short name, in place. It leaves the
     * prefixed entries as they are, and absent keys are not written at all, so any existing short
     * value survives.
     */
    static public void normalizeKeys(Bundle bundle){
        Set<String> keys = bundle.keySet();
        if(keys.contains("aipai.gameid")){
            bundle.putInt("gameid", bundle.getInt("aipai.gameid"));
        }
        if(keys.contains("aipai.hidebar")){
            bundle.putBoolean("hidebar", bundle.getBoolean("aipai.hidebar"));
        }
        if(keys.contains("aipai.auto-publish")){
            bundle.putBoolean("auto-publish", bundle.getBoolean("aipai.auto-publish"));
        }
        if(keys.contains("aipai.update-silent")){
            bundle.putBoolean("update-silent", bundle.getBoolean("aipai.update-silent"));
        }
        if(keys.contains("aipai.update-enable")){
            bundle.putBoolean("update-enable", bundle.getBoolean("aipai.update-enable"));
        }
        if(keys.contains("aipai.leading-disable")){
            bundle.putBoolean("leading-disable", bundle.getBoolean("aipai.leading-disable"));
        }
        if(keys.contains("aipai.res-replaceable")){
            bundle.putBoolean("res-replaceable", bundle.getBoolean("aipai.res-replaceable"));
        }
        if(keys.contains("aipai.debug-enable")){
            bundle.putBoolean("debug-enable", bundle.getBoolean("aipai.debug-enable"));
        }
        if(keys.contains("aipai.game-activity")){
            bundle.putString("game-activity", bundle.getString("aipai.game-activity"));
        }
        if(keys.contains("aipai.apk-channel")){
            bundle.putInt("apk-channel", bundle.getInt("aipai.apk-channel"));
        }
        if(keys.contains("aipai.sns")){
            // The short key is upper-case "SNS", matching what readMetaData writes.
            bundle.putInt("SNS", bundle.getInt("aipai.sns"));
        }
    }
    
    static public void putSdkVersion(Bundle bundle) {
        // Stored as a fixed int on every call, overwriting any earlier value.
        bundle.putInt("sdkversion", 8);
    }
    
    /**
     * Keeps a pair only when splitting on "=" gives exactly two parts. "a=1" is stored, while
     * "a=1=2" (three parts) and "a=" (one part, since split drops trailing empties) are skipped. A
     * repeated key takes the last value.
     */
    static private void putKeyValue(Map<String,String> map, String code){
        String keyValues[] = code.split("=");
        if (keyValues.length == 2){
            map.put(keyValues[0], keyValues[1]);
        }
    }
    
    /**
     * Never returns null: null or badly framed input yields an empty map. For example, "{a=1,
     * b=2}" trims to "a=1, b=2", splits on commas, and gives a→1 and b→2. A value that contains a
     * comma is cut apart.
     */
    static public Map<String,String> parseUploadInfo(String UploadInfo) {
        Map<String,String> keyValues = new HashMap<String,String>();

        Log.d(TAG, "upload info:" + UploadInfo);
        if (UploadInfo != null){
            String str = UploadInfo.trim();
            if (str.length() > 1 && str.startsWith("{") && str.endsWith("}")) {
            	String str2 = str.substring(1, str.length()-1);
            	Log.d(TAG, "str2:" + str2);
            	String retStr[] = str2.split(",");
            	for (String code : retStr){
            		putKeyValue(keyValues, code.trim());
            	}
            } else {
                Log.e(TAG, "error upload info format");
            }
        }
        return keyValues;
    }
    
    /**
     * Returns an empty string, not null, when uploadInfo is not a JSON object. Any existing
     * "video_path" is replaced.
     */
    public static String addVideoPath(String uploadInfo, String videoPath) {
    	JSONObject json;
		try {
			json = new JSONObject(uploadInfo);
			json.put("video_path", videoPath);
			Log.d(TAG, "upload_info:" + json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
    	return json.toString();
    }

    /** 
     * 从输入流中获取字符串 
     */  
    public static String readText(InputStream inputStream) {  
        // Decodes with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(  
                inputStream), 1024);  
        StringBuilder sb = new StringBuilder();  
        String line = "";  
        try {  
            while ((line = reader.readLine()) != null) {  
                // Every line, the last included, gets "\n", and original "\r\n" endings become
                // "\n". "a\r\nb" comes back as "a\nb\n".
                sb.append(line + "\n");  
            }  
        } catch (IOException e) {  
            e.printStackTrace();  
        } finally {  
            try {  
                inputStream.close();  
            } catch (IOException e) {  
                e.printStackTrace();  
            }  
        }  
        // After an IOException this returns whatever text was read before it; the stream has
        // already been closed in finally.
        return sb.toString();  
    }
    
    
}
