package me.yokeyword.indexablelistview;

public final class R {
    public static final class attr {
        public static final int indexBar_selected_textColor = 0x7f0100ad;
        public static final int indexBar_textColor = 0x7f0100ae;
        public static final int indexBar_textSize = 0x7f0100af;
        public static final int indexListView_rightOverlayColor = 0x7f0100b1;
        public static final int indexListView_type_overlay = 0x7f0100b0;
    }
    public static final class color {
        /** Index Bar 字体被选中的颜色 
         */
        public static final int dafault_indexBar_selected_textColor = 0x7f0c001f;
        /** Index Bar 字体的颜色
         */
        public static final int default_indexBar_textcolor = 0x7f0c0020;
        /** OverlayView 的背景颜色
         */
        public static final int default_indexListView_rightOverlayColor = 0x7f0c0021;
    }
    public static final class dimen {
        /** Index Bar 字体的默认大小
         */
        public static final int default_indexBar_textSize = 0x7f090048;
    }
    public static final class drawable {
        public static final int bg_right_overlay = 0x7f02004b;
        public static final int bg_translucent_4dp = 0x7f02004c;
    }
    public static final class id {
        public static final int center = 0x7f0d002b;
        public static final int right = 0x7f0d002c;
    }
    public static final class string {
        public static final int app_name = 0x7f070015;
        public static final int no_results = 0x7f070014;
    }
    public static final class styleable {
        /** 属性
         */
        public static final int[] IndexableStickyListView = {
            0x7f0100ad, 0x7f0100ae, 0x7f0100af, 0x7f0100b0,
            0x7f0100b1
        };
        /** <p>This symbol is the offset where the {@link me.yokeyword.indexablelistview.R.attr#indexBar_selected_textColor}
attribute's value can be found in the {@link #IndexableStickyListView} array.


         * @attr name me.yokeyword.indexablelistview:indexBar_selected_textColor
         */
        public static final int IndexableStickyListView_indexBar_selected_textColor = 0;
        /** <p>This symbol is the offset where the {@link me.yokeyword.indexablelistview.R.attr#indexBar_textColor}
attribute's value can be found in the {@link #IndexableStickyListView} array.


         * @attr name me.yokeyword.indexablelistview:indexBar_textColor
         */
        public static final int IndexableStickyListView_indexBar_textColor = 1;
        /** <p>This symbol is the offset where the {@link me.yokeyword.indexablelistview.R.attr#indexBar_textSize}
attribute's value can be found in the {@link #IndexableStickyListView} array.


         * @attr name me.yokeyword.indexablelistview:indexBar_textSize
         */
        public static final int IndexableStickyListView_indexBar_textSize = 2;
        /** <p>This symbol is the offset where the {@link me.yokeyword.indexablelistview.R.attr#indexListView_rightOverlayColor}
attribute's value can be found in the {@link #IndexableStickyListView} array.


         * @attr name me.yokeyword.indexablelistview:indexListView_rightOverlayColor
         */
        public static final int IndexableStickyListView_indexListView_rightOverlayColor = 4;
        /** <p>This symbol is the offset where the {@link me.yokeyword.indexablelistview.R.attr#indexListView_type_overlay}
attribute's value can be found in the {@link #IndexableStickyListView} array.


         * @attr name me.yokeyword.indexablelistview:indexListView_type_overlay
         */
        public static final int IndexableStickyListView_indexListView_type_overlay = 3;
    };
}
