/*
 * Wraps one private SharedPreferences file, named by FILE_NAME, as a static key-value store for
 * the profile and share values named by the KEY_ constants. put picks a typed setter from the
 * value's runtime class, and get picks a typed getter from the default's class. A value must
 * therefore be read back with a default of the same type it was written with. Every write ends in
 * SharedPreferencesCompat.apply, which uses the non-blocking apply when it can be found and
 * otherwise a blocking commit.
 */
package com.ky.youke.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class SpUtils {
    public static final String FILE_NAME = "app_user_data";     //SharePreference文件名

    /**
     * These constants only name entries. The type stored under each key is whatever type put last
     * received for it.
     */
    public static final String KEY_UNIQUE_ID = "unique_id";
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_NICK_NAME = "nickName";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_ID = "id";
    public static final String KEY_LEVEL = "level";
    public static final String KEY_LEVEL_NAME = "levelName";
    public static final String KEY_MONEY = "money";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_SEX = "sex";
    public static final String KEY_BIRTH_TIME = "birthtime";
    public static final String KEY_USER_NAME = "userName";

    public static final String KEY_SHARE_DESC = "desc";     //分享的描述数据
    public static final String KEY_SHARE_LOGO = "logo";
    public static final String KEY_SHARE_TITLE = "title";
    public static final String KEY_SHARE_URL = "url";
    public static final String KEY_SHARE_REMINDER = "reminder";
    public static final String KEY_SHARE_SHARELOGO = "sharelogo";
    public static final String KEY_SHARE_SHARETITLE = "sharetitle";

    /**
     * The constructor is public but always throws, so the class is used only through its static
     * methods.
     */
    public SpUtils() {
        /* cannot be instantiated */
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 保存在手机里面的数据
     *
     * @param context
     * @param key
     * @param object
     */
    public static void put(Context context, String key, Object object) {

        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Exactly one branch runs. Any other type, such as a Double 1.5, falls to the last branch
        // and is stored as the String "1.5", so it must be read with a String default.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // A null object matches no instanceof check and reaches toString, which throws a
            // NullPointerException before anything is written.
            editor.putString(key, object.toString());
        }

        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 获取保存在手机里面的数据
     *
     * @param context
     * @param key
     * @param defaultObject
     * @return
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);

        // The default's type decides the getter: get(ctx, KEY_LEVEL, 0) calls getInt and returns
        // an Integer. If the stored value has another type, SharedPreferences throws a
        // ClassCastException.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }

        // A null default or an unsupported default type, such as a Double, returns null even when
        // the key exists.
        return null;
    }

    /**
     * 移除保存在手机里面的数据
     *
     * @param context
     * @param key
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 清空保存在手机里面的数据
     *
     * @param context
     */
    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Removes every key in the file, both the profile values and the share values.
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 查询某个key是否存在
     *
     * @param context
     * @param key
     * @return
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * 返回所有的键值对
     *
     * @param context
     * @return
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // The map holds every entry in the file, and Android documents that it must not be
        // modified.
        return sp.getAll();
    }

    /**
     * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
     *
     */
    private static class SharedPreferencesCompat {
        /**
         * Looked up once when the nested class is first used, then reused by every apply call.
         */
        private static final Method sApplyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class cls = SharedPreferences.Editor.class;
                // Editor.apply is found by name at runtime. Where it is absent, the field stays
                // null and every write goes through commit.
                return cls.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }

            return null;
        }

        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    // apply updates memory at once and writes to disk in the background, so the
                    // caller is not blocked.
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            // Reached when apply was not found or its reflective call threw. commit writes
            // synchronously on the calling thread.
            editor.commit();
        }
    }


}
