/*
 * Generated ButterKnife binder that finds the title, delete button and checkbox views in an
 * inflated WordItemView layout and assigns them to its fields; findRequiredView fails with the
 * field name when an id is missing.
 */
package com.obvavan.admin.misheeldicandroid.old;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obvavan.admin.misheeldicandroid.R;

public class WordItemView$$ViewBinder<T extends WordItemView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.delete_button, "field 'delete_button'");
    target.delete_button = (ImageButton) finder.castView(view, R.id.delete_button, "field 'delete_button'");
    view = finder.findRequiredView(source, R.id.checkBox, "field 'checkBox'");
    target.checkBox = (ImageView) finder.castView(view, R.id.checkBox, "field 'checkBox'");
  }

  /**
   * Nulls the three view fields so the target no longer holds the views after unbinding.
   */
  @Override public void unbind(T target) {
    target.title = null;
    target.delete_button = null;
    target.checkBox = null;
  }
}
