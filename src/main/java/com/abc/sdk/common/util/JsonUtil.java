package com.abc.sdk.common.util;

import com.abc.sdk.common.entity.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds JsonEntity classes from reply text. Each entity reads its own block from the top-level
 * object.
 */
public class JsonUtil {

    /**
     * Returns a new instance of cls filled by its parseJson, or null when json is null, empty or
     * not a JSON object.
     */
    public static Object fromJson(Class<?> cls, String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            JsonEntity entity = (JsonEntity) cls.getDeclaredConstructor().newInstance();
            entity.parseJson(new JSONObject(json));
            return entity;
        } catch (JSONException | ReflectiveOperationException e) {
            LogUtil.log("JsonUtil: " + cls.getName() + " " + e);
            return null;
        }
    }

    /**
     * Parses json for what the entity's parseJson stores as it reads. Bad or missing text is
     * ignored.
     */
    public static void updateFromJson(Class<?> cls, String json) {
        fromJson(cls, json);
    }
}
