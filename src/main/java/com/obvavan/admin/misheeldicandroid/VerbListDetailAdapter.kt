/*
 * Feeds an expandable list where each group row shows one verb conjugation and its children are
 * the strings in that conjugation's reasons list. Group rows show the conjugated form, its
 * translation, an optional section header and up to two badges chosen from substrings of the
 * conjugation name. Child rows split each reason into a header and body. Tapping a group's info
 * button passes that conjugation to the listener set through setListener, which is read at click
 * time.
 */
package com.obvavan.admin.misheeldicandroid

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.obvavan.admin.misheeldicandroid.model.VerbConjugation

/**
 * Every call reads dataList directly, so the positions the list passes in must stay within its
 * current size.
 */
class VerbListDetailAdapter(private val context: Context, private val dataList: ArrayList<VerbConjugation>) : BaseExpandableListAdapter() {

    /**
     * Clicks are ignored while this is null.
     */
    private var listener: VerbListItemClickListener? = null
    fun setListener(listener: VerbListItemClickListener?) { this.listener = listener }

    override fun getGroupTypeCount(): Int = 1
    override fun getGroupType(groupPosition: Int): Int = 0

    override fun getGroup(listPosition: Int): Any = dataList[listPosition]
    override fun getChild(listPosition: Int, expandedListPosition: Int): Any = this.dataList[listPosition].reasons[expandedListPosition]
    override fun getGroupId(listPosition: Int): Long = listPosition.toLong()
    /**
     * Child ids are only the index inside their group, so children in different groups share ids;
     * hasStableIds returns false.
     */
    override fun getChildId(listPosition: Int, expandedListPosition: Int): Long = expandedListPosition.toLong()

     override fun getGroupView(listPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {

         val conjugation = getGroup(listPosition) as VerbConjugation
         var view = convertView

        // A recycled view is reused only if it is tagged "definition". Any other view is replaced
        // by a fresh inflation, which is then tagged for later reuse.
        if (view == null || view.tag != "definition") {
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = layoutInflater.inflate(R.layout.verb_detail_item_view, null)
            view!!.tag = "definition"
        }

        // An empty title hides the whole section header. A non-empty title is shown in upper case.
        if (conjugation.title.count() == 0) view?.findViewById<RelativeLayout>(R.id.verb_detail_section_header)?.visibility = View.GONE else view?.findViewById<RelativeLayout>(R.id.verb_detail_section_header)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.verb_detail_section_textView)?.text = conjugation.title.toUpperCase()

        // Making the button non-focusable lets the group row itself still take taps to expand and
        // collapse.
        view?.findViewById<ImageButton>(R.id.verbInfoButton)?.isFocusable = false

        view?.findViewById<TextView>(R.id.verb_detail_main_view)?.text = conjugation.conjugated
         view?.findViewById<TextView>(R.id.verb_detail_reference_view)?.text = conjugation.conjugationTranslation

         // "informal" contains "formal", so it must be tested first. A name like "informal_low"
         // gets the grey badge, "formal_low" gets the green one, and a name with neither hides the
         // badge.
         if (conjugation.conjugationName.contains("informal")) {
             view?.findViewById<TextView>(R.id.verb_detail_main_formality)?.visibility = View.VISIBLE
             view?.findViewById<TextView>(R.id.verb_detail_main_formality)?.text = "Албан бус"
             view?.findViewById<TextView>(R.id.verb_detail_main_formality)?.setTextColor(context.resources.getColor(R.color.colorGrey))
             // Each bind builds a new outlined drawable with a 20-pixel corner radius and a
             // 1-pixel stroke in the label's colour.
             val shape = GradientDrawable()
             shape.cornerRadius = 20f
             shape.setStroke(1, context.resources.getColor(R.color.colorGrey))
             view?.findViewById<TextView>(R.id.verb_detail_main_formality)?.setBackgroundDrawable(shape)
         } else if (conjugation.conjugationName.contains("formal")) {
             view?.findViewById<TextView>(R.id.verb_detail_main_formality)?.visibility = View.VISIBLE
             view?.findViewById<TextView>(R.id.verb_detail_main_formality)?.text = "Албан"
             view?.findViewById<TextView>(R.id.verb_detail_main_formality)?.setTextColor(context.resources.getColor(R.color.colorGreen))
             val shape = GradientDrawable()
             shape.cornerRadius = 20f
             shape.setStroke(1, context.resources.getColor(R.color.colorGreen))
             view?.findViewById<TextView>(R.id.verb_detail_main_formality)?.setBackgroundDrawable(shape)
         } else {
             view?.findViewById<TextView>(R.id.verb_detail_main_formality)?.visibility = View.GONE
         }

         // This badge is chosen separately from the formality badge, so "informal_high" shows both
         // badges.
         if (conjugation.conjugationName.contains("low")) {
             view?.findViewById<TextView>(R.id.verb_detail_main_low_high)?.visibility = View.VISIBLE
             view?.findViewById<TextView>(R.id.verb_detail_main_low_high)?.text = "Хүндэтгэлийн бус"
             view?.findViewById<TextView>(R.id.verb_detail_main_low_high)?.setTextColor(context.resources.getColor(R.color.colorBackground))
             val shape = GradientDrawable()
             shape.cornerRadius = 20f
             shape.setStroke(1, context.resources.getColor(R.color.colorBackground))
             view?.findViewById<TextView>(R.id.verb_detail_main_low_high)?.setBackgroundDrawable(shape)
         } else if (conjugation.conjugationName.contains("high")) {
             view?.findViewById<TextView>(R.id.verb_detail_main_low_high)?.visibility = View.VISIBLE
             view?.findViewById<TextView>(R.id.verb_detail_main_low_high)?.text = "Хүндэтгэлийн"
             view?.findViewById<TextView>(R.id.verb_detail_main_low_high)?.setTextColor(context.resources.getColor(R.color.onuii_blue))
             val shape = GradientDrawable()
             shape.cornerRadius = 20f
             shape.setStroke(1, context.resources.getColor(R.color.onuii_blue))
             view?.findViewById<TextView>(R.id.verb_detail_main_low_high)?.setBackgroundDrawable(shape)
         } else {
             view?.findViewById<TextView>(R.id.verb_detail_main_low_high)?.visibility = View.GONE
         }

         // The listener is reset on every bind, so a recycled row reports the conjugation it shows
         // now.
         view?.findViewById<ImageButton>(R.id.verbInfoButton)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onItemClick(conjugation)
            }
        })
        return view!!
    }

    override fun getChildView(listPosition: Int, expandedListPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {

        var view = convertView

        if (view == null) {
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            view = layoutInflater.inflate(R.layout.expandable_reference_list_item, null)
        }

        // The arrow is hidden and the container is indented 40 pixels on every bind, including
        // recycled views.
        view?.findViewById<ImageView>(R.id.refArrowImageView)?.visibility = View.GONE

        var container = view?.findViewById<LinearLayout>(R.id.reference_list_item)

        // This cast requires the container's parent in the layout to be a RelativeLayout.
        val containerLayoutParams = container?.layoutParams as RelativeLayout.LayoutParams
        containerLayoutParams.setMargins(40, 0, 0, 0)
        container?.layoutParams = containerLayoutParams


        val expandedListText = dataList.get(listPosition).reasons.get(expandedListPosition)
        // Text before "(" goes into the section header, the bracketed part into the item text
        val splitString = expandedListText.split("(")

        val reference = view?.findViewById<RelativeLayout>(R.id.ref_section_header)
        val referenceTextView = view?.findViewById<TextView>(R.id.ref_section_header_textview)
        val childTextView = view?.findViewById<TextView>(R.id.expandedReferenceListItemTextView)

        // For example, "go (walk)" puts "go " in the header and "walk" in the text. With several
        // "(" only the first two pieces are shown, with every ")" removed from the second. Without
        // "(" the header is hidden.
        if (splitString.size > 1) {
            reference?.visibility = View.VISIBLE
            referenceTextView?.text = splitString[0]
            childTextView?.text = splitString[1].replace(")", "")
        } else {
            reference?.visibility = View.GONE
            childTextView?.text = expandedListText
        }

        return view!!
    }

    override fun getChildrenCount(listPosition: Int): Int {
        return this.dataList[listPosition].reasons.size
    }

    override fun getGroupCount(): Int = this.dataList.size

    override fun hasStableIds() = false

    override fun isChildSelectable(listPosition: Int, expandedListPosition: Int) = true
}
