/*
 * Stores and reads values in named private SharedPreferences files. Boolean, Long, Float, String
 * and Integer use their own typed calls, chosen by the simple class name of the value or of the
 * default. Any other object, and every list or map, is written as a Gson JSON string and parsed
 * back into a given class. Writes go through apply, so true means the edit was queued, while
 * deleteHashMapData empties a whole file with a blocking commit.
 */
package com.teltevan.solar.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 描述：SharedPreferences 存储工具类
 */
public class SpDataUtil {
    public static String SECTION_BLE_GROUP = "section_ble_group";//ble组列表
    public static String SECTION_GROUP_ID = "section_group_id";//组id
    public static String SECTION_BLE_MODIFY = "section_ble_modify";//ble列表是否在配置中改过

    /**
     * 存Object对象
     *
     * @param context 上下文对象
     * @param fileNameStr 存放配置文件的名字
     * @param key key值
     * @param data 值
     */
    public static boolean putData(final Context context, final String fileNameStr,final String key, final Object data) {
        boolean result = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileNameStr, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // data.getClass() runs before the try, so a null value throws NullPointerException instead
        // of returning false. Because the branch is chosen by simple name, a Double such as 1.5
        // falls to the JSON branch and is stored as the string "1.5".
        String type = data.getClass().getSimpleName();
        try {
            switch (type) {
                case "Boolean":
                    edit.putBoolean(key, (Boolean) data);
                    break;
                case "Long":
                    edit.putLong(key, (Long) data);
                    break;
                case "Float":
                    edit.putFloat(key, (Float) data);
                    break;
                case "String":
                    edit.putString(key, (String) data);
                    break;
                case "Integer":
                    edit.putInt(key, (Integer) data);
                    break;
                default:
                    Gson gson = new Gson();
                    String s = gson.toJson(data);
                    edit.putString(key, s);
                    break;
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // apply runs even after a caught failure; when nothing was put, it writes no change.
        edit.apply();
        return result;
    }

    /**
     * 获取Object对象
     *
     * @param context 上下文对象
     * @param fileNameStr 存放配置文件的名字
     * @param key key值
     * @param defaultValue 默认值
     */
    public static Object getData(Context context, String fileNameStr, String key, Object defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileNameStr, Context.MODE_PRIVATE);
        // The default picks both the read type and the fallback value; a null default throws
        // NullPointerException before the try.
        String type = defaultValue.getClass().getSimpleName();
        Object object = defaultValue;
        try {
            switch (type) {
                case "Boolean":
                    object = sharedPreferences.getBoolean(key, (Boolean) defaultValue);
                    break;
                case "Long":
                    object = sharedPreferences.getLong(key, (Long) defaultValue);
                    break;
                case "Float":
                    object = sharedPreferences.getFloat(key, (Float) defaultValue);
                    break;
                case "String":
                    object = sharedPreferences.getString(key, (String) defaultValue);
                    break;
                case "Integer":
                    // Reading a key stored under another type throws ClassCastException inside
                    // SharedPreferences, for example an int read with a String default. The catch
                    // turns that into null rather than the default.
                    object = sharedPreferences.getInt(key, (Integer) defaultValue);
                    break;
                default:
                    Gson gson = new Gson();
                    // For other types, a missing or empty key keeps the default object itself;
                    // otherwise the JSON is parsed into the default's class.
                    String json = sharedPreferences.getString(key, "");
                    if (json != null && !json.equals("") && json.length() > 0) {
                        object = gson.fromJson(json, defaultValue.getClass());
                    }
                    break;
            }

        } catch (Exception e) {
            object = null;
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 存一个List集合，集合里存Bean
     *
     * @param context 上下文对象
     * @param fileNameStr 存放配置文件的名字
     * @param key key值
     * @param list list
     */
    public static <T> boolean putListData(Context context, String fileNameStr, String key, List<T> list) {
        boolean result = false;
        // The first element's class picks the branch for the whole list, so an empty list throws
        // IndexOutOfBoundsException before anything is written. A later element of another type
        // fails its cast inside the try, leaving the key untouched and returning false.
        String type = list.get(0).getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileNameStr, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        JsonArray array = new JsonArray();
        try {
            switch (type) {
                case "Boolean":
                    for (int i = 0; i < list.size(); i++) {
                        array.add((Boolean) list.get(i));
                    }
                    break;
                case "Long":
                    for (int i = 0; i < list.size(); i++) {
                        array.add((Long) list.get(i));
                    }
                    break;
                case "Float":
                    for (int i = 0; i < list.size(); i++) {
                        array.add((Float) list.get(i));
                    }
                    break;
                case "String":
                    for (int i = 0; i < list.size(); i++) {
                        array.add((String) list.get(i));
                    }
                    break;
                case "Integer":
                    for (int i = 0; i < list.size(); i++) {
                        array.add((Integer) list.get(i));
                    }
                    break;
                default:
                    Gson gson = new Gson();
                    for (int i = 0; i < list.size(); i++) {
                        array.add(gson.toJsonTree(list.get(i)));
                    }
                    break;
            }
            // Everything is saved as one JSON array string, so Integer values 1 and 2 become
            // "[1,2]".
            edit.putString(key, array.toString());
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        edit.apply();
        return result;
    }

    /**
     * 读取一个List集合，集合里存Bean
     *
     * @param context 上下文对象
     * @param fileNameStr 存放配置文件的名字
     * @param key key值
     * @param cls cls
     */
    public static <T> List<T> getListData(Context context, String fileNameStr, String key, Class<T> cls) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileNameStr, Context.MODE_PRIVATE);
        List<T> list = new ArrayList<>();
        // A missing key gives an empty list, never null. Stored text that is not a JSON array
        // makes getAsJsonArray throw IllegalStateException to the caller.
        String json = sharedPreferences.getString(key, "");
        if (json != null && !json.equals("") && json.length() > 0) {
            Gson gson = new Gson();
            JsonArray array = new JsonParser().parse(json).getAsJsonArray();
            for (JsonElement elem : array) {
                list.add(gson.fromJson(elem, cls));
            }
        }
        return list;
    }

    /**
     * 把hashMap 存到本地
     *
     * @param context 上下文对象
     * @param fileNameStr 存放配置文件的名字
     * @param key key值
     * @param data map
     */
    public static <K, V> boolean putHashMapData(Context context, String fileNameStr, String key, Map<K, V> data) {
        boolean result = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileNameStr, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        try {
            Gson gson = new Gson();
            // The whole map becomes one JSON object string, with the map keys written as its
            // member names.
            String json = gson.toJson(data);
            edit.putString(key, json);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        edit.apply();
        return result;
    }

    /**
     * 从本地取出hashMap 得到HashMap对象
     *
     * @param context 上下文对象
     * @param fileNameStr 存放配置文件的名字
     * @param key key值
     * @param cls cls
     */

    public static <V> HashMap<String, V> getHashMapData(Context context, String fileNameStr, String key, Class<V> cls) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileNameStr, Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(key, "");
        // A missing or empty key returns null here, unlike getListData, which returns an empty
        // list.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        HashMap<String, V> data = new HashMap<String, V>();
        Gson gson = new Gson();
        JsonObject object = new JsonParser().parse(json).getAsJsonObject();
        Iterator<Map.Entry<String, JsonElement>> iterator = object.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, JsonElement> entry = iterator.next();
            // Every value must be a JSON object, such as a serialized bean. A number or string
            // value fails this cast with ClassCastException, so a map of plain Integer values can
            // be saved but not read back.
            V value = gson.fromJson((JsonObject) entry.getValue(), cls);
            data.put(entry.getKey(), value);
        }
        return data;

    }

    /**
     * 清空配置文件中的全部数据
     *
     * @param context 上下文对象
     * @param fileName 存放配置文件的名字
     * @param key key值
     */

    public static <V> boolean deleteHashMapData(Context context, String fileName, String key) {

        // key is only checked for emptiness; it plays no part in what is removed.
        if (context == null || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(key)) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = sharedPreferences.edit();
        // commit writes synchronously and returns whether the write succeeded, unlike the apply
        // used by the put methods.
        return edit.clear().commit();
    }

}
