package com.sollalin.evulgarisation.Utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Helpers shared by the screens: the app's preferences, messages, photos and small text tools.
 */
public class UserFunctions {
    /** The REST server's base address, used when the serverUrl preference is not set. */
    public static final String SERVER_URL = "http://203.0.113.10:8080/eextensionml/restapi/";

    private final Context mContext;
    private final SharedPreferences preferences;

    public UserFunctions(Context context) {
        mContext = context;
        preferences = context.getSharedPreferences("evulgarisation", Context.MODE_PRIVATE);
    }

    public String getPref(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getPref(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setPref(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void setPref(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** Base address that every request is built on. */
    public String getServerUrl() {
        return getPref("serverUrl", SERVER_URL);
    }

    public String getGreetings() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour < 18 ? "Bonjour" : "Bonsoir";
    }

    public void showMessage(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    /** Refuses a spinner left at its prompt: the message, and the error on its shown choice. */
    public void showSpinnerError(Spinner spinner, String message) {
        showMessage(message);
        TextView errorText = (TextView) spinner.getSelectedView();
        errorText.setError(message);
        errorText.requestFocus();
    }

    public String getText(EditText editText) {
        return editText.getText().toString();
    }

    public void setCapturedImage(String path, ImageView imageView) {
        new ImageSatffs(300, 300).loadBitmap(path, imageView, null);
    }

    /** The app's photo folder, EVULGARISATION on the external storage. */
    public static File getFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "EVULGARISATION");
        folder.mkdirs();
        return folder;
    }

    /** Keeps a camera bitmap as a JPEG file in the photo folder and gives its file: URI. */
    public Uri getImageUri(Context context, Bitmap bitmap) {
        File file = new File(getFolder(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Uri.fromFile(file);
    }

    /**
     * The file path of a photo's URI: the path of a file: URI, the media store's file of a content:
     * URI, or else a copy of its content in the photo folder.
     */
    public String getRealPathFromURI(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = mContext.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        File file = new File(getFolder(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = mContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The key's value as text, "" when the key is missing. */
    public String getJsonString(JSONObject object, String key) {
        return object.optString(key, "");
    }

    /** First letters of the first two words, e.g. "mil rouge" gives "MR". */
    public String getInitials(String name) {
        String initials = "";
        for (String word : name.trim().split("\\s+")) {
            if (!word.isEmpty() && initials.length() < 2) {
                initials += word.charAt(0);
            }
        }
        return initials.toUpperCase();
    }
}
