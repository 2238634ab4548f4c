/*
 * Shows a single drawable. It decodes twice: first bounds-only to read the size, then a
 * downsampled bitmap chosen from that size. The bitmap is kept in a field so onDestroyView can
 * recycle it. resourceId must be set before the view is created; a null value fails on unboxing
 * and is caught, which shows a Snackbar.
 */
package com.evvara.skyprayers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

public class FragmentImageView extends Fragment {

    public Integer resourceId;
    public ImageView img;
    public Bitmap bitmap;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.imageview, container, false);

        img = view.findViewById(R.id.ivImageView);

        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            // With inJustDecodeBounds set, the decoder allocates no pixels and returns null; it
            // only fills outWidth and outHeight.
            bitmap = BitmapFactory.decodeResource(getResources(), resourceId, o);
            int imageHeight = o.outHeight;
            int imageWidth =  o.outWidth;

            // Example: 2400×1600 is not over 3000 or 2000, but 2400 > 2000, so inSampleSize is 3.
            // The decoder rounds non-power-of-two values down to the nearest power of two.
            if (imageWidth > 3000 || imageHeight > 2000) {
                o.inSampleSize = 4;
            } else if(imageWidth > 2000 || imageHeight > 1500) {
                o.inSampleSize = 3;
            } else if (imageWidth > 1000 || imageHeight > 1000) {
                o.inSampleSize = 2;
            }
            o.inJustDecodeBounds = false;

            bitmap = BitmapFactory.decodeResource(getResources(), resourceId, o);
            // A failed decode leaves the ImageView empty.
            if (bitmap == null) {
                return view;
            }

            try {
                if (img != null) {
                    img.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        } catch (NullPointerException e) {
            Snackbar.make(requireActivity().findViewById(android.R.id.content), R.string.nullIssue, Snackbar.LENGTH_LONG).show();
        }

        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Recycling frees the pixel memory as soon as the view is gone; the field is cleared so it
        // is not recycled twice.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
