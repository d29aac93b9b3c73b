/*
 * Backs an expandable list in which each group is a Textbook and its children are the BookSeries
 * in that textbook's books list. While searchText is non-empty, children are narrowed to titles
 * containing it. getChildrenCount and getChild apply the same filter so that child positions line
 * up. Both view methods reuse a recycled view when one is given, fill in the text, and load the
 * cover from Firebase Storage under Lesson/Books with Glide. Matching child titles are coloured
 * through getSearchTextSpan, and counts are recomputed on every call, so a new searchText shows
 * once the list asks again.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems.ExpandableList

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.obvavan.admin.misheeldicandroid.GlideApp
import com.obvavan.admin.misheeldicandroid.LessonItems.Textbook.BookSeries
import com.obvavan.admin.misheeldicandroid.LessonItems.Textbook.Textbook
import com.obvavan.admin.misheeldicandroid.R

class CustomExpandableListAdapter(private val context: Context,
                                  private val dataList: ArrayList<Textbook>) : BaseExpandableListAdapter() {

    /**
     * Root reference of the default bucket; each image path is built as a child of it.
     */
    val storageRef: StorageReference = FirebaseStorage.getInstance().reference
    /**
     * An empty value turns filtering off; otherwise it is matched with contains against lowercased
     * titles.
     */
    var searchText = ""


    /**
     * Positions index the filtered list, so with titles "Grammar A" and "Reading" and searchText
     * "gram", position 0 is "Grammar A" and position 1 is out of range.
     */
    override fun getChild(listPosition: Int, expandedListPosition: Int): Any {

        if (searchText.isEmpty()) {
            return dataList[listPosition].books[expandedListPosition]
        } else {
            // Only books whose lowercased title contains the search text are listed
            return dataList[listPosition].books.filter {
                it.title.toLowerCase().contains(searchText)
            }[expandedListPosition]
        }
    }

    override fun getChildId(listPosition: Int, expandedListPosition: Int): Long {
        // The id is the position in the current, possibly filtered, list, so the same book can get
        // different ids as the search changes.
        return expandedListPosition.toLong()
    }

    override fun getChildView(listPosition: Int, expandedListPosition: Int,
                              isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        // The cast needs every entry in books to be a BookSeries.
        val bookSeries = getChild(listPosition, expandedListPosition) as BookSeries
        if (convertView == null) {
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // A null parent means the item's layout params are not applied from the list here.
            convertView = layoutInflater.inflate(R.layout.expandable_list_item, null)
        }

        val itemImgView: ImageView = convertView!!.findViewById(R.id.itemImageView)

        val expandedListItemTextView: TextView? = convertView.findViewById(R.id.expandedListItemTextView)
        val expandedListItemLevelTextView: TextView? = convertView.findViewById(R.id.expandedListItemLevel)

        expandedListItemLevelTextView!!.text = bookSeries.subtitle


        // For example, an imageUrl of "a.png" resolves to Lesson/Books/a.png in storage.
        val imgRef = storageRef.child("Lesson/Books/"+ bookSeries.imageUrl)
        val requestOptions = RequestOptions()
        // Loading into the view on every bind replaces the cover a recycled view still shows.
        GlideApp.with(context)
                .load(imgRef)
                .apply(requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .into(itemImgView)

        // Matching titles are shown lowercased with only the first letter capitalised, and the
        // match is highlighted; others are just capitalised.
        if (searchText.isNotEmpty() && bookSeries.title.toLowerCase().contains(searchText)) {
            expandedListItemTextView!!.text = getSearchTextSpan(bookSeries.title.toLowerCase(), searchText)
            Log.d("expandedListTextView", "true")
        } else {
            expandedListItemTextView!!.text = bookSeries.title.capitalize()
            Log.d("expandedListTextView", "false")
        }

        return convertView
    }

    override fun getChildrenCount(listPosition: Int): Int {

        // This must use the same filter as getChild, or the list would ask for positions that
        // getChild cannot reach.
        if (searchText.isEmpty()) {
            return dataList[listPosition].books.size
        } else {
            return dataList[listPosition].books.filter {
                it.title.toLowerCase().contains(searchText)
            }.size
        }
    }

    override fun getGroup(listPosition: Int): Any {
        return dataList[listPosition]
    }

    override fun getGroupCount(): Int {
        return dataList.size
    }

    override fun getGroupId(listPosition: Int): Long {
        return listPosition.toLong()
    }

    override fun getGroupView(listPosition: Int, isExpanded: Boolean,
                              convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        // Groups are the Textbook objects themselves, so the group position indexes dataList
        // directly.
        val textbook = getGroup(listPosition) as Textbook
        if (convertView == null) {
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = layoutInflater.inflate(R.layout.expandable_list_group, null)
        }

        val expandedListGroupTextView: TextView? = convertView!!.findViewById(R.id.expandedListGroupTextView)
        val expandedListGroupTextView2: TextView? = convertView.findViewById(R.id.expandedListGroupTextView2)
        val itemImgView: ImageView = convertView.findViewById(R.id.groupImageView)

        expandedListGroupTextView!!.setTypeface(null, Typeface.BOLD)
        expandedListGroupTextView.text = textbook.title
        expandedListGroupTextView2!!.text = textbook.subtitle

        val imgRef = storageRef.child("Lesson/Books/"+ textbook.imageUrl)
        val requestOptions = RequestOptions()

        GlideApp.with(context)
                .load(imgRef)
                .apply(requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .into(itemImgView)

        return convertView
    }

    override fun hasStableIds(): Boolean {
        // False fits getChildId, whose ids shift whenever filtering changes positions.
        return false
    }

    override fun isChildSelectable(listPosition: Int, expandedListPosition: Int): Boolean {
        return true
    }

    /**
     * For fullText "english grammar" and keyword "gram", the text becomes "English grammar", start
     * is 8 and end is 12, so "gram" is coloured; capitalising changes only one character, so the
     * indices still fit.
     */
    fun getSearchTextSpan(fullText: String, keyword: String): SpannableStringBuilder {

        val sb = SpannableStringBuilder(fullText.capitalize())

        val start = fullText.indexOf(keyword, 0, false)
        var end = 0
        if(start > -1) {
            end = start + keyword.length
        }

        // With no match, start is -1 and the text comes back with no span.
        if(start > -1) {
            val fcsHL = ForegroundColorSpan(ContextCompat.getColor(context, R.color.lightBlue))
            sb.setSpan(fcsHL, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        return sb
    }
}
