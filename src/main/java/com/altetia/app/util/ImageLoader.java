/*
 * Loads an image into an ImageView with Picasso from either a web address or a local file path,
 * falling back to a drawable when the source is empty or loading fails.
 */
package com.altetia.app.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.altetia.app.R;
import com.squareup.picasso.Picasso;

import de.blinkt.openvpn.core.App;

import java.io.File;

public class ImageLoader {
  public static void loadImage(String icon, ImageView imageView) {
    Context appContext = App.getInstance();
    if (TextUtils.isEmpty(icon)) {
      imageView.setImageResource(R.drawable.ic_empty);
      return;
    }

    // Any string containing "http:" or "https:" is loaded as a URL; everything else is treated as
    // a file path.
    if(icon.contains("http:") || icon.contains("https:")) {
      Picasso.with(appContext).load(icon).placeholder(R.drawable.ic_empty).error(R.drawable.ic_empty).into(imageView);
    } else {
      // Local files are fitted and center-cropped to the view, while remote images in this method
      // load at their own size.
      File file = new File(icon);
      Picasso.with(appContext)
              .load(file)
              .fit().centerCrop()
              .placeholder(R.drawable.ic_empty)
              .error(R.drawable.ic_empty)
              .into(imageView);
    }
  }

  public static void loadImageWithPlaceholder(String icon, ImageView imageView, int placeholder) {
    Context appContext = App.getInstance();
    if (TextUtils.isEmpty(icon)) {
      imageView.setImageResource(placeholder);
      return;
    }

    if(icon.contains("http:") || icon.contains("https:")) {
      // Here the scaling is reversed: remote images are fitted and cropped, local files are not.
      Picasso.with(appContext).load(icon).placeholder(placeholder).error(placeholder).fit().centerCrop().into(imageView);
    } else {
      File file = new File(icon);
      Picasso.with(appContext).load(file).placeholder(placeholder).error(placeholder).into(imageView);
    }
  }
}
