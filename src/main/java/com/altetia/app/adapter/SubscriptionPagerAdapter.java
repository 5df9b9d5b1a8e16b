/*
 * Shows subscription plans as ViewPager pages and exposes each page's CardView and the base card
 * elevation through SubscriptionSource. Plans are added with addSubscription; the pager then calls
 * instantiateItem and destroyItem, which fill and clear a card list kept index-aligned with the
 * plan list.
 */
package com.altetia.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altetia.app.R;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionPagerAdapter extends PagerAdapter implements SubscriptionSource {
  private List<SubscriptionPlan> subscriptions = new ArrayList<>();
  /**
   * Holds a CardView only for pages currently instantiated and null for the rest, so getCardView
   * can return null.
   */
  private List<CardView> cardViews = new ArrayList<>();
  private float cardElevation;

  public void addSubscription(SubscriptionPlan plan) {
    // A null slot is reserved so the later set in instantiateItem has an index to write to.
    cardViews.add(null);
    subscriptions.add(plan);
  }

  @Override
  public float getElevation() {
    return cardElevation;
  }

  @Override
  public CardView getCardView(int position) {
    return cardViews.get(position);
  }

  @Override
  public int getCount() {
    return subscriptions.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // instantiateItem returns the page view itself as its key, so identity comparison is enough.
    return view == object;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    LayoutInflater inflater = LayoutInflater.from(container.getContext());
    View view = inflater.inflate(R.layout.fragment_subscription, container, false);
    container.addView(view);
    SubscriptionPlan plan = subscriptions.get(position);
    bindSubscription(plan, view);
    CardView cardView = view.findViewById(R.id.cardView);
    // The elevation is read from the first card inflated while the field is still zero, then kept
    // for all pages.
    if (cardElevation == 0) {
      cardElevation = cardView.getCardElevation();
    }
    // Set the max elevation
    cardView.setMaxCardElevation(cardElevation * 8);
    cardViews.set(position, cardView);
    return view;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
    cardViews.set(position, null);
  }

  private void bindSubscription(SubscriptionPlan plan, View view) {
    TextView savingTextView = view.findViewById(R.id.savingTextView);
    TextView descriptionTextView = view.findViewById(R.id.descriptionTextView);
    TextView durationTextView = view.findViewById(R.id.duartionTextView);
    durationTextView.setText(plan.getDuration());
    savingTextView.setText(plan.getSavingText());
    descriptionTextView.setText(plan.getDescription());
  }


}
