/*
 * Looks up the title text and the check-box image in the inflated row layout and stores them in
 * the target's fields; unbind sets both back to null. findRequiredView is given a field
 * description, which ButterKnife puts in its error when an id is absent.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems.CommonWords;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obvavan.admin.misheeldicandroid.R;

public class CategoryWordItemView$$ViewBinder<T extends CategoryWordItemView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.checkBox, "field 'checkBox'");
    target.checkBox = finder.castView(view, R.id.checkBox, "field 'checkBox'");
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.checkBox = null;
  }
}
