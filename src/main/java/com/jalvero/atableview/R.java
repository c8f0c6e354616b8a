package com.jalvero.atableview;

public final class R {
    public static final class color {
        public static final int atv_cell_grouped_background = 0x7f0e000c;
        public static final int atv_cell_grouped_etched_line = 0x7f0e000d;
        public static final int atv_cell_grouped_top_cell_etched_line = 0x7f0e000e;
        public static final int atv_cell_plain_background = 0x7f0e000f;
        public static final int atv_cell_selection_style_blue_end = 0x7f0e0010;
        public static final int atv_cell_selection_style_blue_start = 0x7f0e0011;
        public static final int atv_cell_selection_style_gray_end = 0x7f0e0012;
        public static final int atv_cell_selection_style_gray_start = 0x7f0e0013;
        public static final int atv_cell_text_detail_highlighted_text = 0x7f0e0014;
        public static final int atv_default_cell_text = 0x7f0e0015;
        public static final int atv_default_cell_text_selector = 0x7f0e00dc;
        public static final int atv_grouped_section_header_text = 0x7f0e0016;
        public static final int atv_grouped_separator = 0x7f0e0017;
        public static final int atv_plain_section_header_text = 0x7f0e0018;
        public static final int atv_plain_separator = 0x7f0e0019;
        public static final int atv_subtitle_cell_detail_text = 0x7f0e001a;
        public static final int atv_subtitle_cell_detail_text_selector = 0x7f0e00dd;
        public static final int atv_subtitle_cell_text = 0x7f0e001b;
        public static final int atv_subtitle_cell_text_selector = 0x7f0e00de;
        public static final int atv_value1_cell_detail_text = 0x7f0e001c;
        public static final int atv_value1_cell_detail_text_selector = 0x7f0e00df;
        public static final int atv_value1_cell_text = 0x7f0e001d;
        public static final int atv_value1_cell_title_text_selector = 0x7f0e00e0;
        public static final int atv_value2_cell_detail_text = 0x7f0e001e;
        public static final int atv_value2_cell_detail_text_selector = 0x7f0e00e1;
        public static final int atv_value2_cell_text = 0x7f0e001f;
        public static final int atv_value2_cell_title_text_selector = 0x7f0e00e2;
    }

    public static final class dimen {
        public static final int atv_cell_content_margin = 0x7f0b0045;
        public static final int atv_cell_default_row_height = 0x7f0b0046;
        public static final int atv_cell_disclosure_button_margin_right = 0x7f0b0047;
        public static final int atv_cell_grouped_margins = 0x7f0b0048;
        public static final int atv_default_cell_text_size = 0x7f0b0049;
        public static final int atv_grouped_section_footer_last_row_padding_bottom = 0x7f0b004a;
        public static final int atv_grouped_section_footer_padding_bottom = 0x7f0b004b;
        public static final int atv_grouped_section_footer_text_size = 0x7f0b004c;
        public static final int atv_grouped_section_header_first_row_padding_top = 0x7f0b004d;
        public static final int atv_grouped_section_header_footer_min_height = 0x7f0b004e;
        public static final int atv_grouped_section_header_footer_padding_left_right = 0x7f0b004f;
        public static final int atv_grouped_section_header_footer_padding_top_bottom = 0x7f0b0050;
        public static final int atv_grouped_section_header_padding_top = 0x7f0b0051;
        public static final int atv_grouped_section_header_text_size = 0x7f0b0052;
        public static final int atv_plain_header_text_size = 0x7f0b0053;
        public static final int atv_plain_section_header_height = 0x7f0b0054;
        public static final int atv_plain_section_header_padding_left = 0x7f0b0055;
        public static final int atv_plain_section_header_padding_right = 0x7f0b0056;
        public static final int atv_subtitle_cell_detail_text_size = 0x7f0b0057;
        public static final int atv_subtitle_cell_text_size = 0x7f0b0058;
        public static final int atv_value1_cell_detail_text_size = 0x7f0b0059;
        public static final int atv_value1_cell_text_size = 0x7f0b005a;
        public static final int atv_value2_cell_details_text_size = 0x7f0b005b;
        public static final int atv_value2_cell_text_label_width = 0x7f0b005c;
        public static final int atv_value2_cell_text_size = 0x7f0b005d;
    }

    public static final class drawable {
        public static final int atv_group_background_color = 0x7f020064;
        public static final int checkmark = 0x7f020095;
        public static final int checkmark_highlighted = 0x7f020096;
        public static final int checkmark_normal = 0x7f020097;
        public static final int disclosure = 0x7f0200d4;
        public static final int disclosure_button = 0x7f0200d6;
        public static final int disclosure_button_normal = 0x7f0200d7;
        public static final int disclosure_button_pressed = 0x7f0200d8;
        public static final int disclosure_highlighted = 0x7f0200da;
        public static final int disclosure_normal = 0x7f0200db;
        public static final int group_background = 0x7f0200fe;
        public static final int plain_header_background = 0x7f0201d6;
    }

    public static final class id {
        public static final int accessoryView = 0x7f0f0000;
        public static final int backgroundView = 0x7f0f00c7;
        public static final int containerView = 0x7f0f00ca;
        public static final int contentView = 0x7f0f00c8;
        public static final int detailTextLabel = 0x7f0f00cd;
        public static final int imageView = 0x7f0f00cc;
        public static final int textLabel = 0x7f0f00cb;
    }

    public static final class layout {
        public static final int atv_cell_default = 0x7f030026;
        public static final int atv_cell_subtitle = 0x7f030027;
        public static final int atv_cell_value1 = 0x7f030028;
        public static final int atv_cell_value2 = 0x7f030029;
        public static final int atv_grouped_footer = 0x7f03002c;
        public static final int atv_grouped_header = 0x7f03002d;
        public static final int atv_plain_header_footer = 0x7f03002e;
    }
}
