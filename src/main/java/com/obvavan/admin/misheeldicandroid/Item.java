package com.obvavan.admin.misheeldicandroid;

/**
 * One row of a folding-cell list (FoldingCellListAdapter, LessonListAdapter). The adapters pick
 * what a row shows from its position, so a row only has to be present.
 */
public class Item {
}
