/*
 * Static helpers for an Android file app that convert millimetres to pixels, build bottom-left
 * toggle buttons, switch an activity into or out of immersive full screen, request storage access,
 * format values for display and read or write typed values in the "settings" shared preferences
 * file. The methods are independent of one another; the only shared state is the static number
 * format used by the display formatter and the preferences file that both preference methods open
 * by name.
 */
package app.files;

import app.common.PanoramicToggleListener;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

public abstract class AppUtils
{
    /**
     * Prints at most six fractional digits and drops trailing zeros, so 2.0 prints as "2" and 1.50
     * as "1.5".
     */
    public static final DecimalFormat decimalFormat = new DecimalFormat("0.######");

    public static int mmToPixels(Context context, float mm)
    {
        // A millimetre is densityDpi / 25.4 pixels, rounded up so that a size is never
        // under-drawn; for example 10 mm at 160 dpi gives 62.99, which becomes 63.
        return (int) Math.ceil(mm * context.getResources().getDisplayMetrics().densityDpi / 25.4);
    }

    public static ToggleButton createToggleButton(Context context, int backgroundResource, int checkedBackgroundResource, int offsetX, int width, int height, int separator, PanoramicToggleListener listener)
    {
        ToggleButton toggleButton = new ToggleButton(context);

        // All three texts are cleared so that only the background images show, in both the checked
        // and unchecked states.
        toggleButton.setText("");
        toggleButton.setTextOn("");
        toggleButton.setTextOff("");
        toggleButton.setBackgroundResource(backgroundResource);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT; //Objects are automatically included in a FrameLayout at the upper-left by default; override it.
        // The left margin adds offsetX to the separator, so buttons created with growing offsets
        // line up side by side along the bottom edge.
        layoutParams.setMargins(offsetX + separator, separator, separator, separator);

        toggleButton.setLayoutParams(layoutParams);
        // The listener is given both background resources along with the caller's
        // PanoramicToggleListener.
        toggleButton.setOnCheckedChangeListener(new ToggleCheckListener(checkedBackgroundResource, backgroundResource, listener));

        return toggleButton;
    }

    public static void setFullScreen(Activity activity, boolean enabled)
    {
        final int uiOptions = enabled ?
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : 0;

        final int flags = enabled ?
                WindowManager.LayoutParams.FLAG_FULLSCREEN:
                0;

        // The mask limits the change to FLAG_FULLSCREEN alone: it is set when enabled is true and
        // cleared otherwise, and every other window flag is left as it was.
        activity.getWindow().setFlags(flags, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(enabled ? uiOptions : View.SYSTEM_UI_FLAG_VISIBLE);

        // Hide or show the action bar
        if (activity.getActionBar() != null)
        {
            ActionBar actionBar = activity.getActionBar();
            if (enabled)
                actionBar.hide();
            else
                actionBar.show();
        }

        final View decorView = activity.getWindow().getDecorView();
        // The listener is given the same options that were just applied, and each call replaces
        // any listener set by an earlier call.
        decorView.setOnSystemUiVisibilityChangeListener(new SystemUiListener(enabled, decorView, uiOptions));
    }

    public static boolean requestStoragePermissions(Activity activity)
    {
        // On Android 11 and above, without all-files access the user is sent to the system
        // settings screen for this package, and the method returns false without asking for any
        // runtime permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager())
        {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
            return false;
        }

        // These permissions are checked one by one, and only the ones not yet granted are asked
        // for.
        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO
        };

        List<String> permissionsToRequest = new ArrayList<>();
        for (String permission : permissions)
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                permissionsToRequest.add(permission);

        if (!permissionsToRequest.isEmpty())
        {
            // Request code 1 is passed with the request, and true means a permission dialog is now
            // pending; false means either the settings screen was opened or every permission was
            // already granted.
            activity.requestPermissions(permissionsToRequest.toArray(new String[0]), 1);
            return true;
        }

        return false;
    }

    public static String padToTwoDigits(String input)
    {
        StringBuilder sb = new StringBuilder(input);

        // Zeros are added on the left until the length reaches two, so "5" becomes "05", ""
        // becomes "00" and "123" stays unchanged.
        while (sb.length() < 2)
            sb.insert(0, '0');

        return sb.toString();
    }

    public static String toDisplayString(Object obj)
    {
        if (obj == null)
            return "/";
        else if (obj.getClass().isArray())
        {
            StringBuilder builder = new StringBuilder();
            int length = Array.getLength(obj);
            for (int i = 0; i < length; i++)
            {
                if (i > 0)
                    builder.append(", ");
                Object element = Array.get(obj, i);
                // Elements are formatted recursively, so nested arrays are flattened into one
                // comma-separated list; a null element shows as "/".
                String value = (element != null) ? toDisplayString(element) : "/";
                builder.append(value);
            }
            return builder.toString();
        } else if (obj instanceof Number)
            return decimalFormat.format(obj);
        else
            return obj.toString();
    }

    public static Object getPreference(Context context, String key, Object obj)
    {
        SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

        // The runtime type of the default value picks the getter. A collection default is copied
        // into a TreeSet, and a default of any other type is returned unchanged without reading
        // the file.
        if (obj instanceof Collection<?>)
            return preferences.getStringSet(key, new TreeSet<>((Collection<String>) obj));
        else if (obj instanceof String)
            return preferences.getString(key, (String) obj);
        else if (obj instanceof Integer)
            return preferences.getInt(key, (Integer) obj);
        else if (obj instanceof Long)
            return preferences.getLong(key, (Long) obj);
        else if (obj instanceof Float)
            return preferences.getFloat(key, (Float) obj);
        else if (obj instanceof Boolean)
            return preferences.getBoolean(key, (Boolean) obj);

        return obj;
    }

    public static void setPreference(Context context, String key, Object obj)
    {
        SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // A collection is copied into a TreeSet and stored as a set of strings; a value of any
        // other type matches no branch, so nothing is written.
        if (obj instanceof Collection<?>)
            editor.putStringSet(key, new TreeSet<>((Collection<String>) obj));
        else if (obj instanceof String)
            editor.putString(key, (String) obj);
        else if (obj instanceof Integer)
            editor.putInt(key, (Integer) obj);
        else if (obj instanceof Long)
            editor.putLong(key, (Long) obj);
        else if (obj instanceof Float)
            editor.putFloat(key, (Float) obj);
        else if (obj instanceof Boolean)
            editor.putBoolean(key, (Boolean) obj);

        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }
}
