package com.demo.selfqrcode;

public final class R {
    public static final class color {
        public static final int contents_text = 0x7f060000;
        public static final int encode_view = 0x7f060001;
        public static final int help_button_view = 0x7f060002;
        public static final int help_view = 0x7f060003;
        public static final int possible_result_points = 0x7f060004;
        public static final int result_image_border = 0x7f060005;
        public static final int result_minor_text = 0x7f060006;
        public static final int result_points = 0x7f060007;
        public static final int result_text = 0x7f060008;
        public static final int result_view = 0x7f060009;
        public static final int sbc_header_text = 0x7f06000a;
        public static final int sbc_header_view = 0x7f06000b;
        public static final int sbc_list_item = 0x7f06000c;
        public static final int sbc_layout_view = 0x7f06000d;
        public static final int sbc_page_number_text = 0x7f06000e;
        public static final int sbc_snippet_text = 0x7f06000f;
        public static final int share_text = 0x7f060010;
        public static final int share_view = 0x7f060011;
        public static final int status_view = 0x7f060012;
        public static final int status_text = 0x7f060013;
        public static final int transparent = 0x7f060014;
        public static final int viewfinder_frame = 0x7f060015;
        public static final int viewfinder_laser = 0x7f060016;
        public static final int viewfinder_mask = 0x7f060017;
        public static final int line = 0x7f060018;
    }
    public static final class dimen {
       
        public static final int activity_horizontal_margin = 0x7f070000;
        public static final int activity_vertical_margin = 0x7f070001;
    }
    public static final class drawable {
        public static final int button_bg = 0x7f020063;
        public static final int button_normal = 0x7f020064;
        public static final int done = 0x7f020078;
        public static final int et_half_bg = 0x7f02007c;
        public static final int ic_launcher = 0x7f02008d;
        public static final int mo_scanner_back_img = 0x7f0200a7;
        public static final int mo_scanner_light = 0x7f0200a9;
        public static final int mo_scanner_arrow = 0x7f0200a6;
        public static final int mo_scanner_album = 0x7f0200a5;
        public static final int mo_scanner_light_light = 0x7f0200aa;
        public static final int mo_scanner_bg = 0x7f0200a8;
        public static final int text_bg = 0x7f0200d5;
        public static final int r = 0x7f0200bf;
        public static final int text_color = 0x7f0200d6;
    }
    public static final class id {
    	public static final int return_scan_result = 0x7f080009;
        public static final int decode = 0x7f080001;
        public static final int decode_failed = 0x7f080002;
        public static final int decode_succeeded = 0x7f080003;
        public static final int launch_product_query = 0x7f080006;
        public static final int preview_view = 0x7f08005a;
        public static final int quit = 0x7f080007;
        public static final int restart_preview = 0x7f080008;
        public static final int viewfinder_view = 0x7f08005b;
        public static final int auto_focus = 0x7f080000;
        public static final int encode_failed = 0x7f080004;
        public static final int encode_succeeded = 0x7f080005;
        public static final int uid = 0x7f08005c;
        public static final int namelayout = 0x7f08005d;
        public static final int name = 0x7f08005e;
        public static final int pwlayout = 0x7f08005f;
        public static final int password = 0x7f080060;
        public static final int title = 0x7f080043;
        public static final int step2 = 0x7f080061;
        public static final int textView1 = 0x7f0800bc;
        public static final int search_book_contents_failed = 0x7f08000a;
        public static final int search_book_contents_succeeded = 0x7f08000b;
		public static final int mo_scanner_back = 0x7f0800f2;
		public static final int mo_scanner_photo = 0x7f0800f3;
		public static final int mo_scanner_light = 0x7f0800f4;
		public static final int mo_scanner_viewfinder_view = 0x7f0800f1;
		public static final int mo_scanner_preview_view = 0x7f0800f0;
			
    }
    public static final class layout {
        public static final int activity_capture_barcode = 0x7f030018;
        public static final int activity_main = 0x7f03001c;
        public static final int fragment_main = 0x7f03003d;
		public static final int mo_scanner_main = 0x7f030043;
    }
    public static final class raw {
        public static final int beep = 0x7f050000;
		public static final int mo_scanner_beep = 0x7f050001;
    }
    public static final class string {
        public static final int action_settings = 0x7f090001;
        public static final int app_name = 0x7f090000;
        public static final int scan_text = 0x7f090002;
    	public static final int scan_text1 = 0x7f090003;
    	public static final int scan_text2 = 0x7f090004;
    	public static final int scan_text3 = 0x7f090005;
    	public static final int scan_text4 = 0x7f090006;
    	public static final int uid = 0x7f090007;
    	public static final int baozi_name = 0x7f090009;
    	public static final int baozi_next = 0x7f09000d;
    	public static final int baozi_password = 0x7f09000a;
    	public static final int baozi_tips1 = 0x7f09000b;
    	public static final int baozi_tips2 = 0x7f09000c;
    	public static final int baozi_title = 0x7f090008;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0a0000;
        public static final int AppTheme = 0x7f0a0001;
    }
}
