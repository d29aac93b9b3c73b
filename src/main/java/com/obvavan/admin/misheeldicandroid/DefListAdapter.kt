/*
 * Renders dictionary entries in an expandable list: each ReferenceItem in dataList is a group
 * showing its definition and two example lines, its references are the children, and one extra
 * group after the last item holds a banner ad. Group positions below dataList.size are type 0 and
 * map to dataList; position dataList.size is type 1, has no children and always gets the one
 * cached bannerView. Child text is built as HTML from Example or WordDetail fields, and a section
 * header shows above children marked first.
 */
package com.obvavan.admin.misheeldicandroid

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.obvavan.admin.misheeldicandroid.model.Example
import com.obvavan.admin.misheeldicandroid.model.ReferenceItem
import com.obvavan.admin.misheeldicandroid.model.ReferenceProtocol
import com.obvavan.admin.misheeldicandroid.model.WordDetail

import java.util.ArrayList

class DefListAdapter(private val context: Context, private val dataList: ArrayList<ReferenceItem>) : BaseExpandableListAdapter() {
    val storageRef: StorageReference = FirebaseStorage.getInstance().reference


    //ExpandableList Stuffs
    override fun getChild(listPosition: Int, expandedListPosition: Int): Any {
        // Valid only for group positions below dataList.size; the banner group reports zero
        // children, so it has no child to index.
        return this.dataList[listPosition].references[expandedListPosition]
    }

    override fun getChildId(listPosition: Int, expandedListPosition: Int): Long {
        // Ids repeat across groups, since the first child of every group gets 0; hasStableIds
        // reports false to match.
        return expandedListPosition.toLong()
    }


    override fun getChildView(listPosition: Int, expandedListPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView

        if (convertView == null) {
            val layoutInflater = this.context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = layoutInflater.inflate(R.layout.expandable_reference_list_item, null)
        }

        val text = convertView!!.findViewById<TextView>(R.id.reference_text_view)
        val arrow = convertView.findViewById<ImageView>(R.id.reference_item_arrow)

        // A child that is neither an Example nor a WordDetail leaves htmlString empty, so its row
        // shows no text.
        val reference: Any = getChild(listPosition, expandedListPosition)

        var htmlString = ""
        // For example, context "A" with translation "B" gives "A<br>B"; an empty translation adds
        // no line break.
        if (reference is Example) {
            htmlString = reference.context
            if (reference.translation.isNotEmpty())
                htmlString += "<br>" + reference.translation
            arrow.visibility = View.GONE
        } else if (reference is WordDetail) {
            if (reference.infoDetail.isNotEmpty()) {
                htmlString +=  " - " + reference.infoDetail
            }
            if (reference.detailWord != null) {
                arrow.visibility = View.VISIBLE
                // the linked word replaces the detail text
                htmlString = " - " + reference.detailWord?.word
            } else {
                arrow.visibility = View.GONE
            }
            htmlString = reference.infoName + htmlString

        }
        // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists from API 24 (N); older
        // devices use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text.text = Html.fromHtml(htmlString, Html.FROM_HTML_MODE_COMPACT)
        } else {
            text.text = Html.fromHtml(htmlString)
        }

        val sectionHeader = convertView.findViewById<RelativeLayout>(R.id.ref_section_header)
        val headerView = convertView.findViewById<TextView>(R.id.ref_section_header_textview)


        // Visibility is set on every bind because rows are recycled; without the GONE branch a
        // reused row would keep a header from an earlier child.
        if (reference is ReferenceProtocol) {
            sectionHeader.visibility = if (reference.isFirst) View.VISIBLE else View.GONE
            headerView.text = reference.getTypeInfo()
        } else {
            sectionHeader.visibility = View.GONE
        }

        return convertView
    }

    /**
     * The banner group, at dataList.size, has no ReferenceItem and so no children.
     */
    override fun getChildrenCount(listPosition: Int): Int {
        return if (listPosition < dataList.size) this.dataList[listPosition].references.size else 0
    }

    override fun getGroup(listPosition: Int): Any {
        return this.dataList[listPosition]
    }

    override fun getGroupCount(): Int {
        // one extra group for the banner
        return this.dataList.size + 1
    }

    override fun getGroupId(listPosition: Int): Long {
        return listPosition.toLong()
    }

    /**
     * One banner view kept for the adapter's lifetime, so the ad is requested once and the same
     * view is returned for the banner group.
     */
    var bannerView: View? = null

    /**
     * Only the position just past the last ReferenceItem is the banner; e.g. with three items,
     * group 3 is type 1 and groups 0 to 2 are type 0.
     */
    override fun getGroupType(groupPosition: Int): Int {
        return if (groupPosition == dataList.size) 1 else 0
    }

    /**
     * Must cover both values getGroupType returns so the list keeps separate recycled views for
     * definition rows and the banner.
     */
    override fun getGroupTypeCount(): Int {
        return 2
    }

    override fun getGroupView(listPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val type = getGroupType(listPosition)
        when (type) {
            0 -> {
                val word = getGroup(listPosition) as ReferenceItem

                // The tag check stops a view of another kind from being rebound as a definition
                // row; fresh rows get the tag so later reuse passes the check.
                if (convertView == null || convertView.tag != "definition") {
                    val layoutInflater = this.context.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    convertView = layoutInflater.inflate(R.layout.def_item_view, null)
                    convertView.tag = "definition"
                }

                val definitionView = convertView!!.findViewById<TextView>(R.id.def_view)
                val exampleKoreanView = convertView.findViewById<TextView>(R.id.kor_trans_view)
                val exampleMongolianView = convertView.findViewById<TextView>(R.id.mon_trans_view)

                definitionView.typeface =  Typeface.createFromAsset(context.assets, "fonts/Noteworthy-Bold.ttf")

                definitionView.text = word.definition.definition
                exampleKoreanView.text = word.definition.examplekr
                exampleMongolianView.text = word.definition.examplemn

                return convertView
            }
            1 -> {
                // Inflated and sent an AdRequest only on first display; later calls return the
                // cached view without loading a new ad.
                if (bannerView == null) {
                    val layoutInflater = this.context.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    bannerView = layoutInflater.inflate(R.layout.definition_big_banner, null)
                    bannerView?.tag == "banner"
                    val adRequest = AdRequest.Builder().build()
                    bannerView!!.findViewById<AdView>(R.id.def_bigAdsView).loadAd(adRequest)
                }

                return bannerView!!
            }
        }

        return convertView!!
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(listPosition: Int, expandedListPosition: Int): Boolean {
        return true
    }
}
