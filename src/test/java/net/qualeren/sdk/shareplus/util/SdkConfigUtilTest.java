/*
 * Checks two SdkConfigUtil helpers: parseUploadInfo reads braced key=value text into a map, and
 * addVideoPath sets video_path in a JSON string.
 */
package net.qualeren.sdk.shareplus.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SdkConfigUtilTest {

    @Test
    public void parseUploadInfoKeepsSinglePairsOfBracedText() {
        // Outer spaces are trimmed. Only pairs with one "=" and a value survive, so c=x=y and d=
        // drop out. Text without a leading brace gives an empty map, as does null.
        assertEquals(Map.of("a", "1", "b", "2"), SdkConfigUtil.parseUploadInfo(" {a=1, b=2, c=x=y, d=} "));
        assertTrue(SdkConfigUtil.parseUploadInfo("a=1, b=2}").isEmpty());
        assertTrue(SdkConfigUtil.parseUploadInfo(null).isEmpty());
    }

    @Test
    public void addVideoPathSetsPathOrGivesEmptyForBadJson() throws Exception {
        JSONObject json = new JSONObject(SdkConfigUtil.addVideoPath("{\"k\":1,\"video_path\":\"old\"}", "/v.mp4"));
        assertEquals(1, json.getInt("k"));
        assertEquals("/v.mp4", json.getString("video_path"));
        // Text that is not JSON gives an empty string instead of an exception.
        assertEquals("", SdkConfigUtil.addVideoPath("not json", "/v.mp4"));
    }
}
