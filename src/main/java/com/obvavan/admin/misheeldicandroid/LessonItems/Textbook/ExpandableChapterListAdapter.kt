/*
 * Feeds an Android expandable list from a ChapterList: each group is one chapter field chosen by
 * position, and its children are three rows built from that chapter's ContentList. getGroup and
 * getChild map positions to fields. getGroupCount and getChildrenCount check those fields for
 * null, and the view methods cast the results, so the casts rely on the counts. Row views are
 * reused when passed in and inflated otherwise. Only the first group also shows a poster image,
 * which Glide loads from a Firebase Storage path built from seriesIndex.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems.Textbook

import android.content.Context
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.obvavan.admin.misheeldicandroid.GlideApp
import com.obvavan.admin.misheeldicandroid.R

/**
 * Shows up to 15 chapter groups, chapter1 onwards until the first missing one, each with three
 * children in the order textbook, workbook, video (none when its content list is missing).
 */
class ExpandableChapterListAdapter(private val context: Context, private val dataList: ChapterList , private val seriesIndex: Int) : BaseExpandableListAdapter() {


    /**
     * Both typefaces are loaded from assets once per adapter and reused for every group row that
     * is bound.
     */
    val fontBold = Typeface.createFromAsset(context.assets, "fonts/Noteworthy-Bold.ttf")
    val fontLight = Typeface.createFromAsset(context.assets, "fonts/Noteworthy-Light.ttf")

    /**
     * This root reference is shared by every group view and is used to build the poster path.
     */
    val storageRef = FirebaseStorage.getInstance().reference


    /**
     * expandedListPosition is ignored, so every child of a group gets the same ContentList.
     * getChildView then picks the textbook, workbook or video field by child position.
     */
    public override fun getChild(listPosition: Int, expandedListPosition: Int): Any? {

        when (listPosition) {
            0 -> return this.dataList.chapter1?.contentList
            1 -> return this.dataList.chapter2?.contentList
            2 -> return this.dataList.chapter3?.contentList
            3 -> return this.dataList.chapter4?.contentList
            4 -> return this.dataList.chapter5?.contentList
            5 -> return this.dataList.chapter6?.contentList
            6 -> return this.dataList.chapter7?.contentList
            7 -> return this.dataList.chapter8?.contentList
            8 -> return this.dataList.chapter9?.contentList
            9 -> return this.dataList.chapter10?.contentList
            10 -> return this.dataList.chapter11?.contentList
            11 -> return this.dataList.chapter12?.contentList
            12 -> return this.dataList.chapter13?.contentList
            13 -> return this.dataList.chapter14?.contentList
            14 -> return this.dataList.chapter15?.contentList
        }
        // Positions outside 0 to 14 give null, as a missing chapter or content list does, and
        // getChildrenCount then gives no children.
        return null
    }

    /**
     * Ids are only the position inside the group, so children of different groups share ids, which
     * fits hasStableIds returning false.
     */
    public override fun getChildId(listPosition: Int, expandedListPosition: Int): Long {
        return expandedListPosition.toLong()
    }

    public override fun getChildView(listPosition: Int, expandedListPosition: Int,
                                     isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        // The shadowing local allows a newly inflated view to replace the null parameter.
        var convertView = convertView

        // Only chapters with a content list have children, so the cast holds.
        val expandedListChapter = getChild(listPosition, expandedListPosition) as ContentList
        if (convertView == null) {
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // With a null parent, the layout params of the item root are not applied on inflation.
            convertView = layoutInflater.inflate(R.layout.expandable_chapter_list_item, null)
        }

        // The non-null assertion holds because the view was either passed in or inflated just
        // above.
        val expandedListTextView = convertView!!.findViewById<TextView>(R.id.expandedChapterListItemTextView)
        val chapterIconImage = convertView.findViewById<ImageView>(R.id.chapterIconImage)

        // Positions past 2 are never requested because getChildrenCount is at most 3.
        when (expandedListPosition) {
            0 -> {
                chapterIconImage.setImageResource(R.mipmap.chapter_textbook_icon)
                expandedListTextView.text = expandedListChapter.textbook?.title ?: ""
            }
            1 -> {
                chapterIconImage.setImageResource(R.mipmap.chapter_workbook_icon)
                expandedListTextView.text = expandedListChapter.workbook?.title ?: ""
            }
            2 -> {
                chapterIconImage.setImageResource(R.mipmap.chapter_video_icon)
                expandedListTextView.text = expandedListChapter.video?.title ?: ""
            }
        }

        // The same fixed message is logged each time a child row is bound.
        Log.d("expandedListTextView", "false")
        return convertView

    }

    /**
     * The result is either 3 or 0. Checking child 0 is enough because getChild ignores the child
     * position. For example, if chapter2 is set but its contentList is null, group 1 is shown but
     * cannot expand.
     */
    public override fun getChildrenCount(listPosition: Int): Int {
        return if (getChild(listPosition, 0) != null) 3 else 0
    }

    /**
     * This is the same position-to-field mapping as getChild, but it returns the BookChapter
     * itself.
     */
    public override fun getGroup(listPosition: Int): Any? {
        when (listPosition) {
            0 ->  return this.dataList.chapter1
            1 ->  return this.dataList.chapter2
            2 ->  return this.dataList.chapter3
            3 ->  return this.dataList.chapter4
            4 ->  return this.dataList.chapter5
            5 ->  return this.dataList.chapter6
            6 ->  return this.dataList.chapter7
            7 ->  return this.dataList.chapter8
            8 ->  return this.dataList.chapter9
            9 ->  return this.dataList.chapter10
            10 -> return this.dataList.chapter11
            11 -> return this.dataList.chapter12
            12 -> return this.dataList.chapter13
            13 -> return this.dataList.chapter14
            14 -> return this.dataList.chapter15
        }
        return null
    }

    /**
     * Counting stops at the first null. If chapter1 to chapter3 are set, chapter4 is null and
     * chapter5 is set, takeWhile keeps 0, 1 and 2, so the count is 3 and chapter5 is never shown.
     */
    override fun getGroupCount(): Int {
        return (0 until 15).takeWhile { getGroup(it) != null }.size
    }

    public override fun getGroupId(listPosition: Int): Long {
        return listPosition.toLong()
    }

    public override fun getGroupView(listPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView

        // The cast holds because getGroupCount covers only the leading positions whose group is
        // non-null.
        val chapter = getGroup(listPosition) as BookChapter

        if (convertView == null) {
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = layoutInflater.inflate(R.layout.expandable_chapter_list_group, null)
        }

        // Visibility is set in both branches because a recycled row may have been group 0. Without
        // the GONE branch, other rows would show a stale poster.
        if(listPosition == 0){

            val imageConstraintView = convertView!!.findViewById<ConstraintLayout>(R.id.bookImageConstraintView)
            imageConstraintView.visibility = View.VISIBLE

            val textbookIconImage = convertView.findViewById<ImageView>(R.id.textbookIconImage)

            // Poster numbers start at one, so seriesIndex 0 loads textbook1.jpg.
            val posterRef = storageRef.child("Lesson/Books/forMongolians/poster/textbook${(seriesIndex + 1).toString()}.jpg")

            // DiskCacheStrategy.RESOURCE keeps the decoded, transformed image on disk rather than
            // the source data.
            GlideApp.with(context)
                    .load(posterRef)
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .into(textbookIconImage)
        }else{
            val imageConstraintView = convertView!!.findViewById<ConstraintLayout>(R.id.bookImageConstraintView)
            imageConstraintView.visibility = View.GONE
        }

        val listTitleTextView = convertView.findViewById<TextView>(R.id.expandedChapterListGroupTextView)
        val listTitleTextView2 = convertView.findViewById<TextView>(R.id.expandedChapterListGroupTextView2)

        // A null typeface with BOLD selects the default bold face.
        listTitleTextView.setTypeface(null, Typeface.BOLD)
        // capitalize upper-cases only the first character, so "lesson one" becomes "Lesson one".
        listTitleTextView.text = chapter.title.capitalize()
        listTitleTextView2.text = chapter.subtitle.capitalize()

        val chapterTitleText = convertView.findViewById<TextView>(R.id.chapterTitleText)
        chapterTitleText.typeface = fontLight

        val chapterTitleNum = convertView.findViewById<TextView>(R.id.chapterTitleNum)
        chapterTitleNum.typeface = fontBold
        // Chapter numbers shown start at one, so position 0 displays "1".
        chapterTitleNum.text = (listPosition + 1).toString()

        return convertView
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(listPosition: Int, expandedListPosition: Int): Boolean {
        return true
    }

}
