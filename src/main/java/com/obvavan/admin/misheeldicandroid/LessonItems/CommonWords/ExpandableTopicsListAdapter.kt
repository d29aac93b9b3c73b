/*
 * Feeds an ExpandableListView with topics as groups and their categories as children, narrowing
 * children to those whose lowercased name contains searchText. getChildrenCount and getChild apply
 * the same filter, so a child position always refers to the filtered list, and the two must change
 * together. Group rows get a background color and an icon picked by group position. Child rows
 * show the count and, while searching, the name with the first match highlighted.
 */
package com.obvavan.admin.misheeldicandroid.LessonItems.CommonWords

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.obvavan.admin.misheeldicandroid.R

import java.util.ArrayList

class ExpandableTopicsListAdapter(private val context: Context, private val dataList: ArrayList<CommonTopic>): BaseExpandableListAdapter(){
    val storageRef: StorageReference = FirebaseStorage.getInstance().getReference()
    /**
     * Empty means no filtering. Otherwise it is matched as-is against lowercased names, so
     * uppercase letters in it never match. Every count, lookup and bind reads it.
     */
    var searchText = ""

    override fun getChild(listPosition: Int, expandedListPosition: Int): Any {
        return if(searchText.isEmpty()){
            dataList[listPosition].categories[expandedListPosition]
        } else {
            // Rebuilds the filtered list on each call. For example, names Apple, Grape and Pear
            // with "ap" give [Apple, Grape], so position 1 is Grape.
            dataList[listPosition].categories.filter {it.name.toLowerCase().contains(searchText)}[expandedListPosition]
        }
    }

    override fun getChildId(listPosition: Int, expandedListPosition: Int): Long {

        // Ids are positions inside the group. They repeat across groups and shift when the filter
        // changes, which agrees with hasStableIds returning false.
        return expandedListPosition.toLong()
    }

    override fun getChildView(listPosition: Int, expandedListPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val category = getChild(listPosition, expandedListPosition) as CommonCategory
        // Reuses the recycled row when one is given, otherwise inflates the item layout with no
        // parent.
        val convertView = convertView ?: (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.expandable_topic_list_item, null)
        val categoryTV = convertView!!.findViewById<TextView>(R.id.expandedTopicListItemTextView)
        val levelTV = convertView.findViewById<TextView>(R.id.expandedTopicListItemLevel)

        levelTV.text = category.count

        // getChild has already filtered, so in search mode the contains check holds for every
        // child reached here.
        if(!searchText.isEmpty() && category.name.toLowerCase().contains(searchText)) {
            // Passes the lowercased name so that indexOf offsets line up with the lowercase
            // keyword.
            categoryTV.text = getSearchTextSpan(category.name.toLowerCase(), searchText)
            Log.d("expandedListTextView", "true")
        } else {
            // capitalize uppercases only the first character.
            categoryTV.text = category.name.capitalize()
            Log.d("expandedListTextView", "false")
        }

        return convertView
    }

    override fun getChildrenCount(listPosition: Int): Int {
        return if(searchText.isEmpty()){
            dataList[listPosition].categories.size
        } else {
            // Has to match getChild's filter so counts and positions agree. A group with no
            // matches reports zero children and shows nothing when expanded.
            dataList[listPosition].categories.filter {
                it.name.toLowerCase().contains(searchText)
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

    override fun getGroupView(listPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val topic = getGroup(listPosition) as CommonTopic
        val convertView = convertView ?: (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.expandable_topic_list_group, null)
        val imageLayout = convertView!!.findViewById<RelativeLayout>(R.id.topicImageLayout)
        val image = convertView.findViewById<ImageView>(R.id.topicGroupImageView)
        val topicTV = convertView.findViewById<TextView>(R.id.expandedTopicListGroupTextView)
        val categoriesTV = convertView.findViewById<TextView>(R.id.expandedTopicListGroupTextView2)
        var topicName = topic.name.capitalize()
        topicTV.setTypeface(null, Typeface.BOLD)
        topicTV.text = topicName
        // Lists every category, ignoring the search filter, joined with ", " by default. For
        // example, [food, drink] becomes "Food, Drink".
        var categories = topic.categories.map { it.name.capitalize() }.joinToString()
        categoriesTV.text = categories
        val color = getColor(listPosition)
        // Tint the first layer of the background selector with the group color; mutate() gives
        // this row its own state, so the other groups keep their colors
        imageLayout.setBackgroundResource(R.drawable.topic_group_image_background)
        // The cast needs the background to be a DrawableContainer, and index 0 below must be a
        // GradientDrawable. Any other drawable type throws ClassCastException.
        val drawableContainerState = imageLayout.getBackground().mutate().getConstantState() as DrawableContainer.DrawableContainerState
        val gradientDrawable = drawableContainerState.getChildren()[0] as GradientDrawable
        gradientDrawable.setColor(color)
        populateIconImage(listPosition, image)

        return convertView
    }

    /**
     * Positions 0 to 13 each get a fixed icon tinted white. Higher positions match no branch,
     * leaving the ImageView's current image unchanged.
     */
    private fun populateIconImage(section: Int, imageView: ImageView){
        imageView.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN)
        when(section) {
            0	-> { imageView.setImageResource(R.drawable.topic_icon_brain)}
            1	-> { imageView.setImageResource(R.drawable.topic_icon_user)}
            2	-> { imageView.setImageResource(R.drawable.topic_icon_time)}
            3	-> { imageView.setImageResource(R.drawable.topic_icon_burger)}
            4	-> { imageView.setImageResource(R.drawable.topic_icon_glasses)}
            5	-> { imageView.setImageResource(R.drawable.topic_icon_home)}
            6	-> { imageView.setImageResource(R.drawable.topic_icon_book)}
            7	-> { imageView.setImageResource(R.drawable.topic_icon_security_view)}
            8	-> { imageView.setImageResource(R.drawable.topic_icon_notes)}
            9	-> { imageView.setImageResource(R.drawable.topic_icon_chart)}
            10	-> { imageView.setImageResource(R.drawable.topic_icon_beach)}
            11	-> { imageView.setImageResource(R.drawable.topic_icon_money_box)}
            12	-> { imageView.setImageResource(R.drawable.topic_icon_like)}
            13	-> { imageView.setImageResource(R.drawable.topic_icon_dollar_bag)}
        }
    }

    /**
     * Picks one of 21 fixed colors by group position, and positions 21 and above reuse the first.
     * For example, index 3 gives #99cc33 and index 25 gives #336699.
     */
    private fun getColor(index: Int): Int {
        val colorList = arrayListOf("#336699", "#339966", "#666666", "#99cc33", "#669933",
                "#990066", "#009999", "#cc9900", "#cc6600", "#cc3300","#cc6666","#cc6699",
                "#cc0066","#cc0033","#ffcc00","#ffcc33","#ff9933","#ff6600","#ff6633","#ff6699","#ff3366")
        if(index >= colorList.size) return Color.parseColor(colorList[0])
        return Color.parseColor(colorList[index])
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * The keyword is searched in fullText while the display copy is capitalized. Capitalizing
     * replaces only the first character and keeps the length, so the offsets still fit. Only the
     * first occurrence is colored: "green apple" with "apple" gives index 6 and a span from 6 to
     * 11 over "Green apple".
     */
    fun getSearchTextSpan(fullText: String, keyword: String): SpannableStringBuilder{
        val spannable = SpannableStringBuilder(fullText.capitalize())
        val index = fullText.indexOf(keyword)
        val length = if(index > -1) keyword.length else 0
        // With no match nothing is colored, and the plain capitalized text is returned.
        if(index > -1) spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.lightBlue)), index, index+length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    /**
     * Every category row accepts clicks.
     */
    override fun isChildSelectable(listPosition: Int, expandedListPosition: Int): Boolean {
        return true
    }
}
