/*
 * Lists practice type names and highlights one selected position, which starts at 0, so the first
 * item is selected at first. setClickPosition ignores the position already selected and otherwise
 * redraws the whole list. Each bound row gets marquee text and a touch effect.
 */
package com.oblarex.aishufa.v2.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.oblarex.aishufa.R
import com.oblarex.aishufa.v2.bean.ShufaType
import com.oblarex.aishufa.v2.utils.ViewUtil
import com.oblarex.aishufa.v2.utils.ViewUtils

import android.view.View

/**
 * 练字类型适配器
 */
class ShufaTypeAdapter(data: MutableList<ShufaType>?)
    : BaseQuickAdapter<ShufaType, BaseViewHolder>(R.layout.item_shufa_type, data) {

    private var clickId = 0

    private var newPage = false

    init {
        addChildClickViewIds(R.id.ll_item)
    }

    /**
     * Redrawing every row is needed because both the old and the new selection change their
     * appearance.
     */
    fun setClickPosition(position: Int) {
        if (position == clickId) {
            return
        }
        clickId = position
        notifyDataSetChanged()
    }

    fun setNewPage(new: Boolean) {
        newPage = new
    }

    override fun convert(helper: BaseViewHolder, item: ShufaType) {

        val title = helper.getView<TextView>(R.id.tv_subject_title)
        title.text = item.name

        // getItemPosition finds the item's index in the data, which is then compared with the
        // selected position.
        if (clickId == getItemPosition(item)) {
            title.alpha = 1f
            helper.getView<View>(R.id.view_select).visibility = View.VISIBLE
        } else {
            // Unselected titles are dimmed to 0.6 and their marker is hidden, so a recycled row
            // loses any earlier highlight.
            title.alpha = 0.6f
            helper.getView<View>(R.id.view_select).visibility = View.GONE
        }

        // 跑马灯
        ViewUtils.textMarquee(title)

        ViewUtil.onTouchClick(helper.itemView)

    }

}
