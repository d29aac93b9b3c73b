/*
 * Stand-in for Koloda's listener (com.yalantis.library, not served here): what a Koloda card stack
 * tells its owner. Positions are the stack's counter described in Koloda's top comment.
 */
package com.yalantis.library;

import android.view.View;

public interface KolodaListener {
    default void onClickLeft(int position) {}

    default void onClickRight(int position) {}

    default void onCardSwipedLeft(int position) {}

    default void onCardSwipedRight(int position) {}

    default void onEmptyDeck() {}

    default void onCardSingleTap(int position, View card) {}

    default void onNewTopCard(int position, View card) {}
}
