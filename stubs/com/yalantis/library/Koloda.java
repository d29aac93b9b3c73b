/*
 * Stand-in for Koloda (com.yalantis.library, not served here): a stack of cards made by an
 * Adapter, the top card drawn last. The top card leaves when it is dragged sideways past a quarter
 * of the stack's width (onCardSwipedLeft/Right) or by onClickLeft()/onClickRight() (the listener's
 * onClickLeft/Right); the next card then comes up (onNewTopCard), or onEmptyDeck is told. A tap on
 * the top card gives onCardSingleTap. reloadAdapterData() starts again at the adapter's first card.
 *
 * Positions are the stack's counter, which starts at -1 and goes up by one for each card that
 * leaves: the card that leaves while the counter is p is adapter item p + 1. That is how
 * FlashcardsActivity reads them (the card that left is data[position + 1], the last one leaves at
 * position == size - 2).
 */
package com.yalantis.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class Koloda extends FrameLayout {
    /**
     * The number of visible cards is fixed at three, unlike Koloda, which takes it from its layout
     * attributes.
     */
    private static final int VISIBLE_CARDS = 3;

    private Adapter adapter;
    private KolodaListener listener;
    private boolean needCircleLoading = false;
    /** Adapter index of the top card. */
    private int topIndex = 0;
    /** Cards on the table, the top one first. */
    private final List<View> cards = new ArrayList<>();
    private int reloads = 0;
    private final int touchSlop;
    private float downX;
    private boolean dragging;

    public Koloda(Context context) {
        this(context, null);
    }

    public Koloda(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Koloda(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setKolodaListener(KolodaListener listener) {
        this.listener = listener;
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        reloadAdapterData();
    }

    /** When true, an emptied stack starts again at the first card instead of reporting empty. */
    public void setNeedCircleLoading(boolean needCircleLoading) {
        this.needCircleLoading = needCircleLoading;
    }

    public void reloadAdapterData() {
        reloads++;
        topIndex = 0;
        cards.clear();
        removeAllViews();
        if (adapter != null) {
            int end = Math.min(adapter.getCount(), VISIBLE_CARDS);
            for (int i = 0; i < end; i++) {
                cards.add(adapter.getView(i, null, this));
            }
        }
        layoutStack();
    }

    public void onClickLeft() {
        takeTopCard(false, true);
    }

    public void onClickRight() {
        takeTopCard(true, true);
    }

    private void layoutStack() {
        removeAllViews();
        for (int i = cards.size() - 1; i >= 0; i--) {
            View card = cards.get(i);
            card.setTranslationX(0);
            card.setRotation(0);
            card.setTranslationY(i * 12 * getResources().getDisplayMetrics().density);
            card.setScaleX(1f - 0.05f * i);
            addView(card);
        }
    }

    /**
     * The top card is dropped at once, with no fly-out animation, unlike Koloda, which animates it
     * off the stack.
     */
    private void takeTopCard(boolean right, boolean byButton) {
        if (cards.isEmpty()) {
            return;
        }
        cards.remove(0);
        int position = topIndex - 1;
        topIndex++;
        int next = topIndex + cards.size();
        if (adapter != null && next < adapter.getCount()) {
            cards.add(adapter.getView(next, null, this));
        }
        layoutStack();

        if (listener == null) {
            return;
        }
        int reloadsBefore = reloads;
        if (byButton) {
            if (right) listener.onClickRight(position); else listener.onClickLeft(position);
        } else {
            if (right) listener.onCardSwipedRight(position); else listener.onCardSwipedLeft(position);
        }
        if (reloads != reloadsBefore) {
            return;
        }
        if (!cards.isEmpty()) {
            listener.onNewTopCard(topIndex - 1, cards.get(0));
        } else if (needCircleLoading && adapter != null && adapter.getCount() > 0) {
            reloadAdapterData();
        } else {
            listener.onEmptyDeck();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            dragging = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (cards.isEmpty()) {
            return false;
        }
        View top = cards.get(0);
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(dx) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    top.setTranslationX(dx);
                    top.setRotation(getWidth() > 0 ? 15f * dx / getWidth() : 0f);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging && Math.abs(dx) > getWidth() / 4f) {
                    takeTopCard(dx > 0, false);
                } else {
                    top.setTranslationX(0);
                    top.setRotation(0);
                    if (!dragging && listener != null) {
                        listener.onCardSingleTap(topIndex - 1, top);
                    }
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                top.setTranslationX(0);
                top.setRotation(0);
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
