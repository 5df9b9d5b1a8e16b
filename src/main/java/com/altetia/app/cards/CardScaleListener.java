/*
 * Changes how the cards in a ViewPager look during a swipe. The card being left and the card being
 * approached trade elevation in proportion to the scroll offset, and also trade scale while scaled
 * mode is on. The constructor registers this object with the pager, and the adapter supplies each
 * position's CardView and base elevation. setScaled animates only the current card when the mode
 * flips, while onPageScrolled sets values directly on every scroll frame.
 */
package com.altetia.app.cards;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;

import com.altetia.app.adapter.SubscriptionSource;

/**
 * Listens to page scroll events from the view pager and adjusts the scale and
 * elevation of the current and the next card.
 */
public class CardScaleListener implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {
    /**
     * The offset from the previous scroll callback; comparing against it gives the swipe
     * direction.
     */
    private float lastOffset;
    private SubscriptionSource adapter;
    private ViewPager pager;
    private boolean scaled;


    public CardScaleListener(ViewPager pager, SubscriptionSource adapter) {
        this.pager = pager;
        pager.addOnPageChangeListener(this);
        this.adapter = adapter;
    }


    public void setScaled(boolean isScaled) {

        // Only a change of mode animates; repeating the same value just stores it.
        if (this.scaled && !isScaled) {

            CardView cur = adapter.getCardView(pager.getCurrentItem());
            if (cur != null) {
                cur.animate().scaleY(1f);
                cur.animate().scaleX(1f);
            }

        } else if (!this.scaled && isScaled) {

            CardView cur = adapter.getCardView(pager.getCurrentItem());
            if (cur != null) {
                cur.animate().scaleY(1.1f);
                cur.animate().scaleX(1.1f);
            }

        }
        this.scaled = isScaled;
    }


    @Override
    public void onPageScrolled(int pos, float offset, int pixOffset) {
        float defaultElevation = adapter.getElevation();
        int nextPos;
        int curPos;

        float realCurrentOffset;

        // A falling offset means the pager is moving back toward pos, so pos + 1 is the card being
        // left. In both branches realCurrentOffset is the fraction of the way from curPos toward
        // nextPos.
        if (this.lastOffset > offset) {
            // swipe from right to left
            curPos = pos + 1;
            nextPos = pos;
            realCurrentOffset = 1 - offset;
        } else {
            // swipe from left to right
            curPos = pos;
            nextPos = pos + 1;
            realCurrentOffset = offset;
        }

        // On the last page there is no pos + 1, so nothing is changed.
        if (nextPos > adapter.getCount() - 1 || curPos > adapter.getCount() - 1) {
            return;
        }

        CardView curCard = adapter.getCardView(curPos);
        if (curCard != null) {
            if (scaled) {
                // Scale falls from 1.1 to 1.0 as the card is left: at realCurrentOffset 0.25 it is
                // 1 + 0.75 * 0.1 = 1.075.
                float newScale = (float) (1 + (1 - realCurrentOffset) * 0.1);
                curCard.setScaleX(newScale);
                curCard.setScaleY(newScale);
            }
            // Elevation runs from 8 times the base at rest down to the base itself: with base 2
            // and offset 0.5 it is 2 + 2 * 7 * 0.5 = 9.
            curCard.setCardElevation(defaultElevation + defaultElevation * 7 * (1 - realCurrentOffset));
        }

        CardView nextCard = adapter.getCardView(nextPos);
        if (nextCard != null) {
            if (scaled) {
                // This mirrors the card being left: at offset 0.25 the next card is at 1.025, and
                // at 1 it reaches 1.1.
                float newScale = (float) (1 + realCurrentOffset * 0.1);
                nextCard.setScaleX(newScale);
                nextCard.setScaleY(newScale);
            }
            nextCard.setCardElevation(defaultElevation + (defaultElevation * 7 * realCurrentOffset));
        }

        // Stored after use, so the next callback compares against this frame.
        this.lastOffset = offset;
    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void transformPage(View view, float v) {

    }
}
