package com.oblarex.aishufa.draw.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.oblarex.aishufa.R
import com.oblarex.aishufa.draw.SFOneDrawView
import com.oblarex.aishufa.request.ReqPage1Word

/**
 * The one-word practice slots: each shows the strokes written in it and the stars it scored.
 * Tapping a slot reaches the activity's item-child click listener.
 */
class ShufaOneDrawAdapter(data: MutableList<ReqPage1Word.Data.RecordBean>) :
    BaseQuickAdapter<ReqPage1Word.Data.RecordBean, BaseViewHolder>(R.layout.item_shufa_one_draw, data) {

    init {
        addChildClickViewIds(R.id.mSfOneDrawView)
    }

    override fun convert(holder: BaseViewHolder, item: ReqPage1Word.Data.RecordBean) {
        val view = holder.getView<SFOneDrawView>(R.id.mSfOneDrawView)
        view.clearAll()
        item.Base_COORDINATE?.forEach { stroke ->
            stroke.forEachIndexed { i, point ->
                val p = point.split(",")
                view.drawPoint(i, if (p.size > 2) p[2].toInt() else 0, p[0].toFloat(), p[1].toFloat(), item.UNIT_X0, item.UNIT_Y0)
            }
        }
        view.invalidate()
        holder.setText(R.id.text_star, "★".repeat(item.STAR))
    }
}
