/*
 * Gives access to the base card elevation, each page's CardView by position, and the page count.
 */
package com.altetia.app.adapter;

import android.support.v7.widget.CardView;

public interface SubscriptionSource {
  float getElevation();

  CardView getCardView(int position);

  int getCount();
}
