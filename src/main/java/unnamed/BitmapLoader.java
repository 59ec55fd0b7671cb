/*
 * Reads images through the content resolver: one method returns an image's MIME type from a
 * header-only decode, and the other decodes a bitmap that is first downsampled by a power of two
 * and then scaled to fit a box six pixels smaller than requested. Both methods share one static
 * BitmapFactory.Options. Each call sets inJustDecodeBounds and inSampleSize on it before decoding
 * and reads its out fields straight afterwards, so each call overwrites what the previous call
 * left there. Every path closes the file descriptor before it returns or rethrows.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class BitmapLoader {

    /**
     * Shared decode settings; outWidth, outHeight and outMimeType are read from this object right
     * after each decode, so they always describe the most recent decode.
     */
    public static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    static {
        // RGB_565 stores two bytes per pixel and has no alpha channel, which halves memory
        // compared with ARGB_8888; dithering is turned off.
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        decodeOptions.inDither = false;
    }

    public static String getImageMimeType(Context context, Uri uri) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            // With inJustDecodeBounds set, the decoder reads only the image header and fills in
            // outMimeType without allocating any pixels.
            decodeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, decodeOptions);
            String mimeType = decodeOptions.outMimeType;
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException ignored) {
                }
            }
            return mimeType;
        } catch (FileNotFoundException e) {
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        } catch (SecurityException e) {
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        } catch (Throwable th) {
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException ignored) {
                }
            }
            throw th;
        }
    }

    public static Bitmap decodeScaledBitmap(Context context, Uri uri, int maxWidth, int maxHeight) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            // inSampleSize is reset to 1 so the bounds pass reports the full-size dimensions,
            // whatever the previous call left in the shared options.
            decodeOptions.inJustDecodeBounds = true;
            decodeOptions.inSampleSize = 1;
            // Build.VERSION.SDK is a string; if it cannot be parsed, the value stays 3 and the
            // inPurgeable step is skipped.
            int sdkVersion = 3;
            try {
                sdkVersion = Integer.parseInt(Build.VERSION.SDK);
            } catch (NumberFormatException ignored) {
            }
            if (sdkVersion > 3) {
                try {
                    // The field is set by reflection, and any failure to find or set it is
                    // ignored.
                    BitmapFactory.Options.class.getField("inPurgeable").setBoolean(decodeOptions, true);
                } catch (Exception ignored) {
                }
            }
            BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, decodeOptions);
            // The box shrinks by six pixels on each axis, and both the sampling loop and the final
            // scale check use the shrunken box.
            maxWidth -= 6;
            maxHeight -= 6;
            int sampleSize = 1;
            // The sample size doubles while both halved dimensions still exceed the box: for a
            // 4000x3000 image and an 800x600 box, the halves go 2000x1500 (sample 2), then
            // 1000x750 (sample 4), then 500x375, which stops the loop at sample size 4.
            int halfWidth = decodeOptions.outWidth >> 1;
            int halfHeight = decodeOptions.outHeight >> 1;
            while (halfWidth > maxWidth && halfHeight > maxHeight) {
                sampleSize <<= 1;
                halfWidth >>= 1;
                halfHeight >>= 1;
            }
            // options is the same object as decodeOptions, so after this decode outWidth and
            // outHeight hold the sampled size, for example 1000x750 in the example above.
            BitmapFactory.Options options = decodeOptions;
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            Bitmap decoded = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);
            if (decodeOptions.outWidth > maxWidth || decodeOptions.outHeight > maxHeight) {
                // The smaller of the two ratios keeps the aspect ratio: 1000x750 in an 800x600 box
                // gives min(0.8, 0.8), which yields 800x600; the int casts truncate.
                float min = Math.min((float) maxWidth / decodeOptions.outWidth, (float) maxHeight / decodeOptions.outHeight);
                Bitmap scaled = Bitmap.createScaledBitmap(decoded, (int) (decodeOptions.outWidth * min), (int) (min * decodeOptions.outHeight), true);
                // createScaledBitmap can return its input unchanged, and recycling in that case
                // would free the bitmap being returned.
                if (decoded != scaled) {
                    decoded.recycle();
                }
                if (parcelFileDescriptor != null) {
                    try {
                        parcelFileDescriptor.close();
                    } catch (IOException ignored) {
                    }
                }
                return scaled;
            }
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException ignored) {
                }
            }
            return decoded;
        } catch (FileNotFoundException e) {
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        } catch (NullPointerException e) {
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        } catch (SecurityException e) {
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        } catch (Exception e) {
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        } catch (Throwable th) {
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException ignored) {
                }
            }
            throw th;
        }
    }
}
