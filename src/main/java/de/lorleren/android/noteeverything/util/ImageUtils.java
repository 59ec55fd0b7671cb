/*
 * Reads image metadata and loads downscaled bitmaps from content URIs, opening each URI as a
 * read-only file descriptor and closing it in a finally block. Both methods share one static
 * BitmapFactory.Options and set inJustDecodeBounds themselves before each decode, while
 * inPurgeable, once set, stays on that shared instance. getScaledBitmap decodes twice, first for
 * bounds and then with a power-of-two sample size, and finally scales the result to fit.
 */
package de.lorleren.android.noteeverything.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import unnamed.PreferencesHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;

public class ImageUtils {

    /**
     * RGB_565 stores two bytes per pixel instead of four, which halves bitmap memory but drops the
     * alpha channel.
     */
    private static final BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();

    static {
        sBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        sBitmapOptions.inDither = false;
    }

    /**
     * Returns the generic "video/*" mime type.
     * */
    public static String getVideoMimeType(Context ct, Uri uri) {
        return "video/*";
    }

    public static String getImageMimeType(Context ct, Uri uri) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = ct.getContentResolver().openFileDescriptor(uri, "r");
            BitmapFactory.Options bfo = sBitmapOptions;
            // A bounds-only decode reads just the header and fills outMimeType without allocating
            // pixels; a missing file or a permission failure returns null.
            bfo.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, bfo);
            String result = bfo.outMimeType;
            return result;
        } catch (FileNotFoundException e) {
            return null;
        }
        catch (SecurityException e) {
            return null;
        }
        finally {
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static Bitmap getScaledBitmap(Context ct, Uri uri, int width, int height, int borderSize) throws OutOfMemoryError {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = ct.getContentResolver().openFileDescriptor(uri, "r");
            BitmapFactory.Options bfo = sBitmapOptions;
            bfo.inJustDecodeBounds = true;
            bfo.inSampleSize = 1;

            // inPurgeable is set by reflection and any failure there is ignored; it is gated on
            // PreferencesHelper.getSDK() and stays set on the shared options afterwards.
            if (PreferencesHelper.getSDK() > 3) {
                try {
                    Field f = bfo.getClass().getField("inPurgeable");
                    f.setBoolean(bfo, true);
                } catch (Exception e) {
                    // can't do anything here
                }
            }
            BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, bfo);
            int requestedWidth = width - borderSize * 2;
            int requestedHeight = height - borderSize * 2;
            // Example with width and height 300 and borderSize 10: the target box is 280x280. A
            // 2000x1500 image starts at w=1000, h=750, halves to 500x375 (size 2), then to 250x187
            // (size 4), and stops because 250 is not above 280, so it decodes at about 500x375.
            int w = bfo.outWidth >> 1;
            int h = bfo.outHeight >> 1;

            int insamplesize = 1;
            // Doubling continues only while both halved sides exceed the target, so any sample
            // size above 1 still leaves the decoded bitmap larger than the box in both dimensions.
            while (w > requestedWidth && h > requestedHeight) {
                w >>= 1;
                h >>= 1;
                insamplesize <<= 1;
            }
            bfo.inSampleSize = insamplesize;
            bfo.inJustDecodeBounds = false;
            Bitmap bmp =  BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, bfo);

            float scale = 1;
            // After the full decode, outWidth and outHeight hold the sampled size, and the smaller
            // ratio keeps the aspect: 500x375 gives min(0.56, 0.747) = 0.56, which yields 280x210.
            if (bfo.outWidth > requestedWidth || bfo.outHeight > requestedHeight) {
                scale = Math.min((float)requestedWidth / bfo.outWidth, (float)requestedHeight / bfo.outHeight);
                Bitmap newbmp = Bitmap.createScaledBitmap(bmp, (int)(bfo.outWidth * scale), (int)(bfo.outHeight * scale), true);
                // createScaledBitmap can hand back the same object, so the source is recycled only
                // when a new bitmap was made.
                if (bmp != newbmp) bmp.recycle();
                else newbmp = bmp;
                bmp = newbmp;
            }
            return bmp;
        } catch (OutOfMemoryError e) {
            throw e;
        } catch (FileNotFoundException e) {
            return null;
        } catch (java.lang.NullPointerException ep) {
            return null;
        } catch (SecurityException e) {
            return null;
        } catch (Exception e) {
            return null;
        }
        finally {
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
