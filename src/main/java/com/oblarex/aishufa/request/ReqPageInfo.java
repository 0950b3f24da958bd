package com.oblarex.aishufa.request;

import android.app.Dialog;
import android.graphics.RectF;

import com.oblarex.aishufa.request.core.BaseData;
import com.oblarex.aishufa.request.core.BaseRequest;
import com.oblarex.aishufa.request.core.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * A paper page, by its section/owner/book/page numbers or by its id: its units (rows) and their
 * ranges (cells), with this user's strokes and scores. return_code "1052": the day's study limit
 * is reached. Coordinates are the pen's units / 1.524.
 */
public class ReqPageInfo extends BaseRequest<ReqPageInfo.Params, ReqPageInfo.Data> {

    public ReqPageInfo(Params params, BaseResponse<Data> response, Dialog loading) {
        super(params, response, loading);
    }

    public static class Params {
        public int user_id;
        public int section;
        public int owner;
        public int book;
        public int page;
        public int form_base_page_id;

        public Params(int user_id, int section, int owner, int book, int page) {
            this.user_id = user_id;
            this.section = section;
            this.owner = owner;
            this.book = book;
            this.page = page;
        }

        public Params(int user_id, int form_base_page_id) {
            this.user_id = user_id;
            this.form_base_page_id = form_base_page_id;
        }
    }

    public static class Data extends BaseData {
        public BookInfo form_base_info;
        public PageInfo form_page_info;
        public List<UnitInfo> form_def_list;
    }

    public static class BookInfo {
        public int form_base_id;
        public String form_name;
        public String form_pdf_img_path;
    }

    /**
     * form_width/height are in the pen's units, page_width/height in millimetres.
     */
    public static class PageInfo {
        public int form_width;
        public int form_height;
        public float page_width;
        public float page_height;
        public String form_pdf_img_path;
    }

    public static class UnitInfo {
        public int form_def_id;
        public String unit_nick;
        public float unit_x0;
        public float unit_y0;
        public float unit_x1;
        public float unit_y1;
        public List<RangeInfo> form_range_list;

        public RectF getRect() {
            return new RectF(unit_x0, unit_y0, unit_x1, unit_y1);
        }
    }

    /**
     * range_type 1: ignored, 2: a scored cell, 3: a comment box (num names its cell), 4/5: a course
     * video. count_fraction -1: not scored yet.
     */
    public static class RangeInfo {
        public int form_range_id;
        public int range_type;
        public int num;
        public float unit_x0;
        public float unit_y0;
        public float unit_x1;
        public float unit_y1;
        public int level;
        public int star;
        public int count_fraction;
        public int min_fraction;
        public int min_fraction_number;
        public String coordinate = "[]";
        public List<List<String>> coordinate_list = new ArrayList<>();
        public String hwrScoreID = "";

        public int getStar() {
            return star;
        }

        public RectF getRect() {
            return new RectF(unit_x0, unit_y0, unit_x1, unit_y1);
        }
    }
}
