/*
 * Binds a list of practice records of two row types, which BaseMultiItemQuickAdapter picks from
 * each ShufaReLesson's item type. Type 1 rows are headers that show createTime, and type 2 rows
 * show the practised item as either a single character or an image. Clicks on frame_item are
 * reported as child clicks.
 */
package com.oblarex.aishufa.v2.adapter

import android.view.View
import android.widget.ImageView

import com.blankj.utilcode.util.GsonUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.oblarex.aishufa.R
import com.oblarex.aishufa.utils.LogUtil
import com.oblarex.aishufa.v2.bean.ShufaReItem
import com.oblarex.aishufa.v2.bean.ShufaReLesson

class ShufaRecordAdapter(data: MutableList<ShufaReLesson>) : BaseMultiItemQuickAdapter<ShufaReLesson, BaseViewHolder>(data) {

    init {
        // Each item type is mapped to its own layout, so a type other than 1 or 2 has no layout
        // registered here.
        addItemType(1, R.layout.item_shufa_record_rv)
        addItemType(2, R.layout.item_shufa_record_2)
        // 设置整ItemView的点击
        addChildClickViewIds(R.id.frame_item)
    }

    override fun convert(holder: BaseViewHolder, item: ShufaReLesson) {
        when (holder.itemViewType) {
            1 -> {
                holder.setText(R.id.item_title, item.createTime)
            }
            2 -> {
                LogUtil.e("dekifjh " + GsonUtils.toJson(item))
                val imgWord = holder.getView<ImageView>(R.id.img_word)
                // When bean is null, the row's views are left as they were.
                if (item.bean != null) {
                    item.bean?.let { bean: ShufaReItem ->
                        if (bean.word != null && bean.word.length == 1) {
                            // 单字
                            holder.setText(R.id.title_word, bean.word)
                            imgWord.visibility = View.GONE
                        } else {
                            // 字帖画
                            if (bean.word_img != null) {
                                // The title is cleared, so a recycled row shows only the image and
                                // not an earlier character.
                                holder.setText(R.id.title_word, "")
                                imgWord.visibility = View.VISIBLE
                                Glide.with(context).load(bean.word_img).into(imgWord)
                            } else {
                                // Neither one character nor an image: a recycled row is cleared.
                                holder.setText(R.id.title_word, "")
                                imgWord.visibility = View.GONE
                            }
                        }
                    }
                }
            }
        }
    }
}
