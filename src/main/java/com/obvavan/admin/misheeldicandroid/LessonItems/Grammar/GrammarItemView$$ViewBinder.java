/*
 * Finds four views in the grammar row layout (title, section header container, header count text
 * and check-box image) and stores them in the target's fields; unbind sets all four back to null.
 * A missing id makes findRequiredView fail with the given field description.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems.Grammar;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obvavan.admin.misheeldicandroid.R;

public class GrammarItemView$$ViewBinder<T extends GrammarItemView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.section_header, "field 'section_header'");
    target.section_header = finder.castView(view, R.id.section_header, "field 'section_header'");
    // The id section_header_count is bound to the field header_count, so the id and field names
    // differ here.
    view = finder.findRequiredView(source, R.id.section_header_count, "field 'header_count'");
    target.header_count = finder.castView(view, R.id.section_header_count, "field 'header_count'");
    view = finder.findRequiredView(source, R.id.checkBox, "field 'checkBox'");
    target.checkBox = finder.castView(view, R.id.checkBox, "field 'checkBox'");
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.section_header = null;
    target.header_count = null;
    target.checkBox = null;
  }
}
