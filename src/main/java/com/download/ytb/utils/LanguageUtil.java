/*
 * Keeps the app's chosen language. A Locale is stored as JSON in a private preferences file and
 * later applied to a Context's resource configuration. setUserSelectLanguage maps a language code
 * to one of the fixed Locale constants. It saves that Locale through justSaveChangeLanguage only
 * when it differs from the running configuration, then posts a relaunch event. setLanguage later
 * reads the saved Locale, or falls back to the configuration's current one, and applies it to both
 * the given context and the application context. getCurLocale and getJustLanguage reduce the saved
 * or current Locale to a supported constant or short code, with English as the fallback.
 */
package com.download.ytb.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.common.unit.FlurryUtil;
import com.common.unit.util.EventbusUtils;
import com.common.unit.util.MLogUtil;
import com.download.ytb.home.bean.EventbusEvents;
import com.download.ytb.start.YtbApplication;
import com.google.gson.Gson;

import java.util.Locale;

public class LanguageUtil {


    /**
     * The two Chinese constants carry both a country and a Hans or Hant variant, so the
     * normalising code can match on either and getJustLanguage can report them by variant.
     */
    public final static Locale LOCALE_CHINESE = new Locale("zh", "CN", "Hans");
    public final static Locale LOCALE_ENGLISH = new Locale("en");
    public final static Locale LOCALE_JAPANESE = new Locale("ja");
    public final static Locale LOCALE_KOREAN = new Locale("ko");
    public final static Locale LOCALE_HINDI = new Locale("hi");
    public final static Locale LOCALE_CHINESE_T = new Locale("zh", "TW", "Hant");


    public final static Locale LOCALE_SPANISH = new Locale("es");
    public final static Locale LOCALE_FRENCH = new Locale("fr");
    public final static Locale LOCALE_BENGALI = new Locale("bn");
    public final static Locale LOCALE_MARATHI = new Locale("mr");

    public final static Locale LOCALE_TELUGU = new Locale("te");
    public final static Locale LOCALE_TAMIL = new Locale("ta");
    public final static Locale LOCALE_GUJARATI = new Locale("gu");
    public final static Locale LOCALE_KANNADA = new Locale("kn");
    public final static Locale LOCALE_MALAYALAM = new Locale("ml");
    public final static Locale LOCALE_PUNJABI = new Locale("pa");

    public static boolean hasModifyLanguage = false;

    public static String LANGUAGE = "language";


    /**
     * Deserializes the Locale that setLocale wrote, using Gson, from the same file and key. A null
     * context gives null, and callers such as getCurLocale and setLanguage treat a null result as
     * no saved choice.
     */
    public static Locale getLocale(Context context) {
        if (context == null) {
            return null;
        }
        String locale = context.getSharedPreferences("locale_sp_file", Context.MODE_PRIVATE).getString("locale_sp_key", "");
        return new Gson().fromJson(locale, Locale.class);
    }

    /**
     * Writes the Locale as JSON under the file and key getLocale reads. apply() updates the
     * in-memory preferences at once, so a getLocale right afterwards already sees the new value.
     */
    private static void setLocale(Context context, Locale locale) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("locale_sp_file", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("locale_sp_key", new Gson().toJson(locale));
        editor.apply();
        MLogUtil.d("mtest", " setLocale : " + locale);
    }

    /**
     * Applies the Locale without first checking whether it is already active. A Chinese locale is
     * normalised to one of the two constants, by variant first and then by country. For example zh
     * with country TW and no variant becomes LOCALE_CHINESE_T, while zh with neither is left
     * unchanged.
     */
    private static Context updateLocaleNoJudge(Context context, Locale locale, boolean needSave) {
        if (context == null) {
            return context;
        }
        if (locale != null) {
            if (locale.getLanguage().startsWith("zh")) {
                if (locale.getVariant().contains("Hans")) {
                    locale = LOCALE_CHINESE;
                } else if (locale.getVariant().contains("Hant")) {
                    locale = LOCALE_CHINESE_T;
                }
                if (locale.getCountry().contains("CN")) {
                    locale = LOCALE_CHINESE;
                } else if (locale.getCountry().contains("TW")) {
                    locale = LOCALE_CHINESE_T;
                }
            }
        }

        // updateConfiguration changes the passed context's Resources in place. The method also
        // returns a new context built from the same config.
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        // From Android N the configuration holds a locale list, set through setLocale; older
        // versions only have the single public locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        DisplayMetrics dm = resources.getDisplayMetrics();
        // The normalised Locale, not the one the caller passed, is what gets saved.
        if (needSave) {
            setLocale(context, locale);
        }
        resources.updateConfiguration(config, dm);
        return context.createConfigurationContext(config);
    }

    /**
     * True only for a non-null Locale that differs from the first locale of the current
     * configuration. Locale.equals compares language, country and variant, so zh_CN_#Hans is not
     * equal to plain zh.
     */
    private static boolean needUpdateLocale(Context context, Locale locale) {
        if (context == null) {
            return false;
        }
        return locale != null && !getCurrentLocale(context).equals(locale);
    }

    /**
     * Reads the first configured locale, from the locale list on N and later or from the single
     * field before that.
     */
    private static Locale getCurrentLocale(Context context) {
        if (context == null) {
            return null;
        }

        Locale locale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        Log.d("mtest", " getCurrentLocale  language: " + locale.getLanguage() + "   locale: " + locale);

        return locale;
    }

    /**
     * Only persists the choice and leaves every configuration untouched; it becomes active when
     * setLanguage applies the saved Locale. Returns whether anything was saved, which is false for
     * a null Locale or one already active.
     */
    public static boolean justSaveChangeLanguage(Context context, Locale locale) {
        if (context == null) {
            return false;
        }
        if (needUpdateLocale(context, locale)) {
            setLocale(context, locale);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Prefers the saved Locale and otherwise uses the configuration's current one. Either way the
     * language prefix is mapped to one of the constants, and any language not listed becomes
     * English.
     */
    private static Locale getCurLocale(Context context) {
        if (context == null) {
            return null;
        }
        Locale locale = getLocale(context);
        if (locale == null) {
            locale = getCurrentLocale(context);
            if (locale == null) {
                return LOCALE_ENGLISH;
            } else {
                String curLang = locale.getLanguage();
                // In this branch, a Chinese system locale with no Hans or Hant variant and no CN
                // or TW country falls through to English; zh_HK is an example.
                if (curLang.startsWith("zh")) {
                    if (locale.getVariant().contains("Hans")) {
                        return LOCALE_CHINESE;
                    } else if (locale.getVariant().contains("Hant")) {
                        return LOCALE_CHINESE_T;
                    } else if (locale.getCountry().contains("CN")) {
                        return LOCALE_CHINESE;
                    } else if (locale.getCountry().contains("TW")) {
                        return LOCALE_CHINESE_T;
                    }
                } else if (curLang.startsWith("en")) {
                    return LOCALE_ENGLISH;
                } else if (curLang.startsWith("ja")) {
                    return LOCALE_JAPANESE;
                } else if (curLang.startsWith("ko")) {
                    return LOCALE_KOREAN;
                } else if (curLang.startsWith("hi")) {
                    return LOCALE_HINDI;
                } else if (curLang.startsWith("es")) {
                    return LOCALE_SPANISH;
                } else if (curLang.startsWith("fr")) {
                    return LOCALE_FRENCH;
                } else if (curLang.startsWith("bn")) {
                    return LOCALE_BENGALI;
                } else if (curLang.startsWith("mr")) {
                    return LOCALE_MARATHI;
                } else if (curLang.startsWith("te")) {
                    return LOCALE_TELUGU;
                } else if (curLang.startsWith("ta")) {
                    return LOCALE_TAMIL;
                } else if (curLang.startsWith("gu")) {
                    return LOCALE_GUJARATI;
                } else if (curLang.startsWith("kn")) {
                    return LOCALE_KANNADA;
                } else if (curLang.startsWith("ml")) {
                    return LOCALE_MALAYALAM;
                } else if (curLang.startsWith("pa")) {
                    return LOCALE_PUNJABI;
                }
                return LOCALE_ENGLISH;
            }
        } else {
            if (locale.getLanguage().startsWith("zh")) {
                if (locale.getVariant().contains("Hans")) {
                    return LOCALE_CHINESE;
                } else if (locale.getVariant().contains("Hant")) {
                    return LOCALE_CHINESE_T;
                } else if (locale.getCountry().contains("CN")) {
                    return LOCALE_CHINESE;
                } else if (locale.getCountry().contains("TW")) {
                    return LOCALE_CHINESE_T;
                }
                // A saved Chinese locale with no recognised variant or country is returned as
                // stored instead of being replaced by English.
                return locale;
            } else if (locale.getLanguage().startsWith("en")) {
                return LOCALE_ENGLISH;
            } else if (locale.getLanguage().startsWith("ja")) {
                return LOCALE_JAPANESE;
            } else if (locale.getLanguage().startsWith("ko")) {
                return LOCALE_KOREAN;
            } else if (locale.getLanguage().startsWith("hi")) {
                return LOCALE_HINDI;
            } else if (locale.getLanguage().startsWith("es")) {
                return LOCALE_SPANISH;
            } else if (locale.getLanguage().startsWith("fr")) {
                return LOCALE_FRENCH;
            } else if (locale.getLanguage().startsWith("bn")) {
                return LOCALE_BENGALI;
            } else if (locale.getLanguage().startsWith("mr")) {
                return LOCALE_MARATHI;
            } else if (locale.getLanguage().startsWith("te")) {
                return LOCALE_TELUGU;
            } else if (locale.getLanguage().startsWith("ta")) {
                return LOCALE_TAMIL;
            } else if (locale.getLanguage().startsWith("gu")) {
                return LOCALE_GUJARATI;
            } else if (locale.getLanguage().startsWith("kn")) {
                return LOCALE_KANNADA;
            } else if (locale.getLanguage().startsWith("ml")) {
                return LOCALE_MALAYALAM;
            } else if (locale.getLanguage().startsWith("pa")) {
                return LOCALE_PUNJABI;
            }
            return LOCALE_ENGLISH;
        }
    }


    /**
     * Passing null makes setLanguage use the saved Locale, or the current configuration's locale
     * when nothing is saved.
     */
    public static void setLanguage(Context baseContext) {
        setLanguage(baseContext, null);
    }


    /**
     * Applies a Locale to the given context and then to the application context. Only the first
     * call saves, so the choice is stored once and in its normalised form. When nothing is passed
     * and nothing is saved, the current configuration locale is re-applied and also saved, so
     * later getLocale calls return it.
     */
    public static void setLanguage(Context baseContext, Locale locale) {
        if (baseContext == null) {
            return;
        }
        Log.d("mtest", "setLanguage  locale1:" + getCurrentLocale(baseContext));
        Log.d("mtest", "setLanguage  locale:" + locale + "  LanguageUtil.getLocale(): " + getLocale(baseContext));
        if (locale == null) {
            locale = getLocale(baseContext);
        }
        Log.d("mtest", "saveLocale :" + locale + " " + (locale == null ? "" : locale.getLanguage()));
        if (locale != null) {
            updateLocaleNoJudge(baseContext, locale, true);
            MLogUtil.d("mtest", "updateLocaleNoJudge after baseContext: " + getLocale(baseContext) + "  baseContext: " + baseContext.hashCode());
            MLogUtil.d("mtest", "updateLocaleNoJudge YtbApplication.getContext(): " + YtbApplication.getContext().hashCode());
            // The returned context is only logged; the application's shared resources were already
            // updated in place by updateConfiguration.
            Context context = updateLocaleNoJudge(YtbApplication.getContext(), locale, false);
            MLogUtil.d("mtest", "updateLocaleNoJudge after : " + getCurrentLocale(YtbApplication.getContext()));
            MLogUtil.d("mtest", "updateLocaleNoJudge after2 : " + getCurrentLocale(context) + "  context: " + context.hashCode());
        } else {
            Locale currentLanguage = getCurrentLocale(baseContext);
            if (currentLanguage != null) {
                updateLocaleNoJudge(baseContext, currentLanguage, true);
                updateLocaleNoJudge(YtbApplication.getContext(), currentLanguage, false);
            }
        }
    }

    //最基础的语言
    public static String getJustLanguage(Context context) {
        if (context == null) {
            return null;
        }
        Locale locale = getCurLocale(context);
        if (locale == null) {
            return "en";
        } else {
            // Chinese is told apart only by variant, so the two constants give zh-hant or zh-hans.
            // A stored Chinese locale without a variant returns just zh, and other languages
            // return their bare code, such as fr.
            if (locale.getVariant().equals("Hant")) {
                return "zh-hant";
            } else if (locale.getVariant().equals("Hans")) {
                return "zh-hans";
            } else {
                return locale.getLanguage();
            }
        }
    }

    /**
     * Reads straight from the configuration and ignores the saved choice, so both Chinese forms
     * give zh. The context must be non-null here.
     */
    public static String getCurrLanguage(Context mContext) {
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = mContext.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = mContext.getResources().getConfiguration().locale;
        }
        return locale.getLanguage();
    }


    /**
     * 设置当前语言环境
     */
    public static void setUserSelectLanguage(String localeLanguage, String relaunchAppTips) {
        MLogUtil.d("mtest", "setUserSelectLanguage  localeLanguage: " + localeLanguage);
        FlurryUtil.logEvent("dl_language","value",localeLanguage);
        // English is the default. Only Hindi, Bengali, Marathi, Telugu, Tamil, Gujarati, Kannada,
        // Malayalam, Punjabi and French are matched, case-insensitively, so a code such as ja or
        // es ends as English.
        Locale locale = LOCALE_ENGLISH;
        if (LOCALE_HINDI.getLanguage().equalsIgnoreCase(localeLanguage)) {
            locale = LOCALE_HINDI;
        } else if (LOCALE_BENGALI.getLanguage().equalsIgnoreCase(localeLanguage)) {
            locale = LOCALE_BENGALI;
        } else if (LOCALE_MARATHI.getLanguage().equalsIgnoreCase(localeLanguage)) {
            locale = LOCALE_MARATHI;
        } else if (LOCALE_TELUGU.getLanguage().equalsIgnoreCase(localeLanguage)) {
            locale = LOCALE_TELUGU;
        } else if (LOCALE_TAMIL.getLanguage().equalsIgnoreCase(localeLanguage)) {
            locale = LOCALE_TAMIL;
        } else if (LOCALE_GUJARATI.getLanguage().equalsIgnoreCase(localeLanguage)) {
            locale = LOCALE_GUJARATI;
        } else if (LOCALE_KANNADA.getLanguage().equalsIgnoreCase(localeLanguage)) {
            locale = LOCALE_KANNADA;
        } else if (LOCALE_MALAYALAM.getLanguage().equalsIgnoreCase(localeLanguage)) {
            locale = LOCALE_MALAYALAM;
        } else if (LOCALE_PUNJABI.getLanguage().equalsIgnoreCase(localeLanguage)) {
            locale = LOCALE_PUNJABI;
        } else if (LOCALE_FRENCH.getLanguage().equalsIgnoreCase(localeLanguage)) {
            locale = LOCALE_FRENCH;
        }
        MLogUtil.d("mtest", "setUserSelectLanguage  locale: " + locale);
        // Saves without applying. The relaunch event carrying the tip text is posted even when
        // nothing was saved because the Locale was already active.
        justSaveChangeLanguage(YtbApplication.getContext(), locale);
        EventbusUtils.post(new EventbusEvents.RelaunchAppEvent(relaunchAppTips));
    }
}
