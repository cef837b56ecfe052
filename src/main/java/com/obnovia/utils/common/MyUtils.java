/*
 * Static helpers for an Android app. They read and write one private SharedPreferences file named
 * "paymentPreferences", show modal dialogs on the outermost parent activity, strip drawables from
 * a view tree, toggle the soft keyboard, format a timestamp relative to now, and parse strings to
 * numbers leniently, falling back to zero. The class keeps no state of its own. The preference
 * helpers share only the file name, and isLogin reads its flag through getBooleanPreferences.
 * getFloatString0N builds on getLongFromString, getIntFromString and isValid to trim a decimal
 * string.
 */
package com.obnovia.utils.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 工具类
 */

public class MyUtils {

    /**
     * Returns the first child of the activity's content frame, which is the root of the layout
     * given to setContentView, or null when no activity is passed.
     */
    public static View getRootView(Activity context) {
        if (context == null)
            return null;

        return ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static void putStringPreferences(Context context, String key, String value) {
        if (context == null)
            return;

        // Every preference helper opens this same private file by name, so changing the name in
        // one helper alone would split their data.
        SharedPreferences preferences = context.getSharedPreferences("paymentPreferences", Context.MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString(key, value);
            // commit() writes to disk synchronously on the calling thread; its boolean result is
            // not checked.
            edit.commit();
        }
    }

    /**
     * Yields false for a null context and for a key that was never stored, so callers cannot tell
     * "absent" from "false".
     */
    public static boolean getBooleanPreferences(Context context, String key) {
        if (context == null)
            return false;

        SharedPreferences preferences = context.getSharedPreferences("paymentPreferences", Context.MODE_PRIVATE);

        if (preferences != null) {
            return preferences.getBoolean(key, false);
        }

        return false;
    }

    /**
     * True only when "isLogin" holds boolean true in the shared preferences file; a missing key or
     * a null context gives false.
     */
    public static boolean isLogin(Context context) {
        return getBooleanPreferences(context, "isLogin");
    }

    public static void showAlertView(Context context, String title, String message) {
        if (context == null)
            return;

        // The context must be an Activity: the cast sits outside the try, so any other Context
        // type throws ClassCastException to the caller.
        Activity activity = (Activity) context;
        // Climbs getParent() to the top activity so the dialog is built on the outermost activity
        // rather than an embedded child activity.
        while (activity.getParent() != null) {
            activity = activity.getParent();
        }

        // Any exception while building or showing the dialog is swallowed, and then no dialog
        // appears.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            // setCancelable(false) stops the back key and outside taps from closing it, so only
            // the confirm button, whose listener does nothing beyond the default dismiss, ends it.
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
        }
    }

    /**
     * Same flow as the String overload, but the message is a string resource id that the builder
     * resolves.
     */
    public static void showAlertView(Context context, String title, int message) {
        if (context == null)
            return;

        Activity activity = (Activity) context;
        while (activity.getParent() != null) {
            activity = activity.getParent();
        }

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
        }
    }

    /**
     * Takes caller-chosen button text and listener; the dialog closes on click whether or not the
     * listener is null.
     */
    public static void showAlertView(Context context, String title, String message, String okTitle, DialogInterface.OnClickListener onclickListener) {
        if (context == null)
            return;

        Activity activity = (Activity) context;
        while (activity.getParent() != null) {
            activity = activity.getParent();
        }

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(okTitle, onclickListener).create().show();
        } catch (Exception e) {
        }
    }

    /**
     * Two-button variant with a resource-id message; a null listener is replaced by a no-op one,
     * so that button still just dismisses.
     */
    public static void showQuestionView(Context context, String title, int message, String negativeTitle, String okTitle, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener onclickListener) {
        if (context == null)
            return;

        Activity activity = (Activity) context;
        while (activity.getParent() != null) {
            activity = activity.getParent();
        }

        try {
            if (cancelListener == null) {
                cancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                };
            }

            if (onclickListener == null) {
                onclickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                };
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(okTitle, onclickListener)
                    .setNegativeButton(negativeTitle, cancelListener).create().show();
        } catch (Exception e) {
        }
    }

    /**
     * Clears depth-first, children before their parent. For a leaf view the ViewGroup cast throws
     * ClassCastException, the catch absorbs it, and control falls through to clearing the leaf
     * itself.
     */
    public static void nullViewDrawablesRecursive(View view) {
        if (view != null) {
            try {
                ViewGroup viewGroup = (ViewGroup) view;
                int childCount = viewGroup.getChildCount();
                for (int index = 0; index < childCount; index++) {
                    View child = viewGroup.getChildAt(index);
                    nullViewDrawablesRecursive(child);
                }
            } catch (Exception e) {

            }
            // Runs after the child loop for groups and leaves alike.
            nullViewDrawable(view);
        }
    }

    /**
     * The background step and the image step each have their own try, so a failure while clearing
     * the background still lets the image step run.
     */
    public static void nullViewDrawable(View view) {
        try {
            Drawable bg = view.getBackground();

            if (bg != null) {
                // Clearing the callback breaks the drawable's reference back to this view before
                // the view lets go of it.
                bg.setCallback(null);
            }

            // setBackground exists only from JELLY_BEAN (API 16); older releases need
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackgroundDrawable(null);
            } else {
                view.setBackground(null);
            }
        } catch (Exception e) {

        }

        try {
            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;

                Drawable drawable = imageView.getDrawable();

                if (drawable != null) {
                    drawable.setCallback(null);
                }

                imageView.setImageDrawable(null);

                // A drawable that draws nothing and ignores alpha and filters; the WrongConstant
                // suppression silences lint about the raw value getOpacity returns.
                Drawable emptyDrawable = new Drawable() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public int getOpacity() {
                        return 0;
                    }

                    @Override
                    public void draw(@NonNull Canvas canvas) {

                    }

                    @Override
                    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

                    }

                    @Override
                    public void setColorFilter(@Nullable ColorFilter colorFilter) {

                    }
                };

                // The ImageView ends with this empty drawable as its background instead of null,
                // set through the older call on every API level.
                imageView.setBackgroundDrawable(emptyDrawable);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The input method service comes from the EditText's own context; a null EditText returns
     * without doing anything.
     */
    public static void showKeyboard(Context context, EditText editText) {
        if (editText == null)
            return;

        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard when hidden and hides it when shown, so calling this
        // while the keyboard is visible closes it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        // 显示光标
        editText.setCursorVisible(true);
    }

    /**
     * A null argument throws NullPointerException when unboxed to build the Date.
     */
    public static String getChatDateTime(Long timeMilliSeconds) {
        String finalDateString;

        Date messageTime = new Date(timeMilliSeconds);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date nowTime = new Date();

        // The gap is in whole seconds, truncated, e.g. a 150999 ms gap gives 150. A future
        // timestamp gives a negative gap, which falls into the first branch.
        long timeDiff = (nowTime.getTime() - messageTime.getTime()) / 1000;

        if (timeDiff < 60) {
            finalDateString = "刚刚";
        } else if (timeDiff < 3600 && timeDiff >= 60) {
            // Example: 150 s / 60 = 2, giving "2分钟前".
            finalDateString = String.format("%d分钟前", (int) (timeDiff / 60));
        } else if (timeDiff < 86400 && timeDiff >= 3600) {
            // Between one hour and one day old, only the clock time is shown.
            finalDateString = new SimpleDateFormat("HH:mm").format(messageTime);
        } else if (timeDiff < 31536000 && timeDiff >= 86400) {
            // From one day to 365 days old; "hh" is a 12-hour field with no AM/PM marker, so 14:05
            // prints as 02:05.
            finalDateString = new SimpleDateFormat("M月d曰 hh:mm").format(messageTime);
        } else {
            // A year or older shows only the date.
            finalDateString = new SimpleDateFormat("yyyy-M-d").format(messageTime);
        }

        return finalDateString;
    }

    /**
     * Whitespace-only strings such as " " count as valid; only null and "" do not.
     */
    public static boolean isValid(String temp) {
        return temp != null && !temp.equals("");
    }

    /**
     * Returns "" for null, otherwise the object's toString().
     */
    public static String getStrFromObj(Object object) {
        String ret = "";
        if (object != null) {
            try {
                ret = object.toString();
            } catch (NumberFormatException nfe) {
            }
        }

        return ret;
    }

    /**
     * Returns 0 for null, for non-integers such as "3.5" or "12a", and for values outside int
     * range such as "3000000000".
     */
    public static int getIntFromString(String numStr) {
        int ret = 0;
        if (numStr != null) {
            try {
                ret = Integer.parseInt(numStr);
            } catch (NumberFormatException nfe) {
            }
        }

        return ret;
    }

    /**
     * Same fallback as getIntFromString, but over the long range.
     */
    public static long getLongFromString(String numStr) {
        long ret = 0;
        if (numStr != null) {
            try {
                ret = Long.parseLong(numStr);
            } catch (NumberFormatException nfe) {
            }
        }

        return ret;
    }

    /**
     * Returns 0 for null or unparsable text; Double.parseDouble also accepts forms like "1e3"
     * (1000.0) and "NaN".
     */
    public static double getDoubleFromString(String numStr) {
        double ret = 0;
        if (numStr != null) {
            try {
                ret = Double.parseDouble(numStr);
            } catch (NumberFormatException nfe) {
            }
        }

        return ret;
    }

    /**
     * Truncates the fraction to at most maxLen digits without rounding and drops its trailing
     * zeros, e.g. ("3.14159", 2) -> "3.14" and ("3.1000", 3) -> "3.1". Null or empty input gives
     * "0".
     */
    public static String getFloatString0N(String floatStr, int maxLen) {
        if (floatStr == null || floatStr.length() == 0)
            return "0";

        // split drops trailing empty parts, so "5." yields one part and is returned unchanged by
        // the else branch, while ".5" yields ["", "5"].
        String[] arrTemp = floatStr.split("\\.");

        if (arrTemp == null)
            return floatStr;

        // Input with no dot ("5") or with several dots ("1.2.3") skips trimming and is returned as
        // is.
        if (arrTemp.length == 2) {

            // A fraction made only of zeros gives the integer part alone, e.g. "2.000" -> "2".
            if (arrTemp[1] == null || getLongFromString(arrTemp[1]) == 0) {
                return arrTemp[0];
            }

            String content = arrTemp[1];
            // With maxLen 0, content becomes empty, the scan finds nothing, and the integer part
            // is returned.
            if (arrTemp[1].length() > maxLen) {
                content = arrTemp[1].substring(0, maxLen);
            }

            int noZeroIndex = -1;

            // Scans from the right for the last non-zero digit; everything after it is a trailing
            // zero to drop.
            for (int index = content.length() - 1; index >= 0; index--) {
                String subTestStr = content.substring(index, index + 1);
                if (!subTestStr.equals("0")) {
                    noZeroIndex = index;
                    break;
                }
            }

            // 如果都为零的话，那么直接传当前的前段
            if (noZeroIndex == -1) {
                return arrTemp[0];
            } else if (MyUtils.getIntFromString(arrTemp[0]) == 0) {
                // Reached only when the integer part parses to 0 (including ""). Exactly four kept
                // digits drop the leading zero, e.g. ("0.1234", 4) -> ".1234", while ("0.12", 4)
                // keeps "0.12".
                String testStr = content.substring(0, noZeroIndex + 1);

                if (isValid(testStr) && testStr.length() == 4) {
                    String retStr = "." + content.substring(0, noZeroIndex + 1);
                    return retStr;
                }
            }

            // For ".5" the integer part is empty, so the result is ".5".
            return arrTemp[0] + "." + content.substring(0, noZeroIndex + 1);
        } else {
            return floatStr;
        }
    }
}
