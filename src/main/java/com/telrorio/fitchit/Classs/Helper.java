package com.telrorio.fitchit.Classs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Patterns;

import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Small shared helpers for dates, e-mail checks, pictures and vibration.
 */
public class Helper {

    /**
     * Longest side of a decoded picture; larger pictures are scaled down by powers of two.
     */
    static final int MAX_IMAGE_SIZE = 1024;

    public static String getCurrentDateTime(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True when text reads as a number, so a blank field or a lone "." is false.
     */
    public static boolean isNumber(String text) {
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Decodes the picture behind uri. Throws when the uri can't be opened; returns null when its
     * content is no picture.
     */
    public static Bitmap decodeUri(Uri uri, Context context) throws FileNotFoundException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri), null, bounds);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_IMAGE_SIZE) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri), null, options);
    }

    public static void Vibrate(Context context, int ms) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(ms);
    }

    /**
     * The date in the device's medium date format; month is 1-12.
     */
    public static String getFormattedDate(Context context, String year, String month, String day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
        return android.text.format.DateFormat.getMediumDateFormat(context).format(calendar.getTime());
    }

    /**
     * Rewrites a "yyyy-MM-dd kk:mm:ss" text in another pattern. Returns null when it does not
     * parse.
     */
    public static String changeFormate(String dateTime, String pattern) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").parse(dateTime);
            return new SimpleDateFormat(pattern).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
