/*
 * Holds a flat table of named int identifiers, one public static field per name, which other code
 * reads through the class name, for example DrawableIds.back. No value is computed here: each
 * field takes the number in its initializer when the class is first initialized, and the class
 * declares no methods. Because the fields are not final, any code in the program can assign a new
 * number to one, and every later read of that field sees the new number. Every value begins with
 * 0x7f08, so two fields can only differ in their lower 16 bits.
 */
package app.device;

/**
 * Being abstract, the class cannot be created with new; its fields are reached statically, so
 * DrawableIds.bg reads 0x7f080088. A subclass inherits these same static variables rather than
 * copies, so a write through either name changes the one field. The fields are not compile-time
 * constants, so they cannot serve as case labels in a switch; code that branches on them has to
 * compare with == in if statements.
 */
public abstract class DrawableIds {
    /**
     * The first value is 0x7f080077, which prints as 2131230839 in decimal: 0x7f080000 is
     * 2131230720, and adding 0x77, which is 119, gives that sum. Every value here is below
     * Integer.MAX_VALUE, 0x7fffffff, so each is a positive int and keeps its sign when it is
     * logged, compared or widened to long.
     */
    public static int about_chevron = 0x7f080077;
    public static int about_copyright = 0x7f080078;
    public static int about_hero_glow = 0x7f080079;
    public static int about_ico_privacy = 0x7f08007a;
    public static int about_ico_terms = 0x7f08007b;
    public static int about_logo = 0x7f08007c;
    public static int action_header = 0x7f08007d;
    public static int album = 0x7f08007e;
    public static int alert_close = 0x7f08007f;
    public static int alert_header = 0x7f080080;
    /**
     * arrow_down is 0x7f080082, two above alert_header at 0x7f080080. No field in this class holds
     * 0x7f080081, so stepping from one value to the next by adding one can reach a number that no
     * name here maps to.
     */
    public static int arrow_down = 0x7f080082;
    public static int arrow_line_down = 0x7f080083;
    public static int audio_note_panel_bg = 0x7f080084;
    /**
     * back is 0x7f080087, and 0x7f080085 and 0x7f080086 belong to no field. Several other names
     * also end in back: ic_nav_back is 0x7f08028a, ble_top_back is 0x7f0801cc, ic_auth_nav_back is
     * 0x7f080249 and ic_privacy_back is 0x7f080297. Each is a separate value, so exchanging one
     * name for another changes the number a caller receives.
     */
    public static int back = 0x7f080087;
    /**
     * bg is this bare name alone, 0x7f080088. The many bg_ prefixed fields below, and page_bg at
     * 0x7f080373 and setting_bg at 0x7f080397, are separate fields with values of their own.
     */
    public static int bg = 0x7f080088;
    public static int bg_about_card = 0x7f080089;
    /**
     * Three related names sit on consecutive values: bg_activity_link_add is 0x7f08008a, _off is
     * 0x7f08008b and _on is 0x7f08008c. A selection such as flag ? bg_activity_link_add_on :
     * bg_activity_link_add_off yields 0x7f08008c or 0x7f08008b, and the unsuffixed field is a
     * third number, not an alias of either.
     */
    public static int bg_activity_link_add = 0x7f08008a;
    public static int bg_activity_link_add_off = 0x7f08008b;
    public static int bg_activity_link_add_on = 0x7f08008c;
    public static int bg_activity_link_field = 0x7f08008d;
    public static int bg_activity_link_sheet = 0x7f08008e;
    public static int bg_address_tag = 0x7f08008f;
    public static int bg_audio_auth_gradient = 0x7f080090;
    public static int bg_audio_ota_btn_outline = 0x7f080091;
    public static int bg_audio_ota_card = 0x7f080092;
    public static int bg_audio_ota_card_round = 0x7f080093;
    public static int bg_audio_ota_card_stroke = 0x7f080094;
    public static int bg_audio_ota_connected_badge = 0x7f080095;
    public static int bg_audio_ota_device_row = 0x7f080096;
    public static int bg_audio_ota_dialog = 0x7f080097;
    public static int bg_audio_ota_disconnect_btn = 0x7f080098;
    public static int bg_audio_ota_fw_card = 0x7f080099;
    public static int bg_audio_ota_icon_container = 0x7f08009a;
    public static int bg_audio_ota_primary_btn = 0x7f08009b;
    /**
     * The _disabled variant is 0x7f08009c, one above bg_audio_ota_primary_btn at 0x7f08009b. Code
     * that swaps between them on a state change must pick by name, because the two values share no
     * bit pattern that marks the disabled one.
     */
    public static int bg_audio_ota_primary_btn_disabled = 0x7f08009c;
    public static int bg_audio_ota_progress = 0x7f08009d;
    public static int bg_audio_ota_ready_dot = 0x7f08009e;
    public static int bg_audio_ota_scan_status = 0x7f08009f;
    public static int bg_audio_ota_size_pill = 0x7f0800a0;
    public static int bg_audio_ota_success_circle = 0x7f0800a1;
    public static int bg_audio_ota_success_glow = 0x7f0800a2;
    public static int bg_audio_ota_warning_banner = 0x7f0800a3;
    public static int bg_audio_pick_btn_primary = 0x7f0800a4;
    public static int bg_audio_pick_btn_secondary = 0x7f0800a5;
    public static int bg_audio_web_error_panel = 0x7f0800a6;
    public static int bg_audio_web_exit_ball = 0x7f0800a7;
    public static int bg_audio_web_feedback_card = 0x7f0800a8;
    public static int bg_audio_web_feedback_ghost_btn = 0x7f0800a9;
    public static int bg_audio_web_feedback_glow = 0x7f0800aa;
    public static int bg_audio_web_feedback_orb = 0x7f0800ab;
    public static int bg_audio_web_feedback_primary_btn = 0x7f0800ac;
    public static int bg_audio_web_skel_bone_dark = 0x7f0800ad;
    public static int bg_audio_web_skel_bone_light = 0x7f0800ae;
    public static int bg_audio_web_skel_card = 0x7f0800af;
    public static int bg_auth_balloon = 0x7f0800b0;
    public static int bg_auth_balloon_soft = 0x7f0800b1;
    public static int bg_auth_card_round = 0x7f0800b2;
    public static int bg_auth_input_pill = 0x7f0800b3;
    public static int bg_auth_input_round = 0x7f0800b4;
    public static int bg_auth_input_underline = 0x7f0800b5;
    /**
     * bg_auth_login_btn 0x7f0800b6, bg_auth_login_btn_off 0x7f0800b7 and bg_auth_login_btn_on
     * 0x7f0800b8 follow the same base, off, on order as the bg_activity_link_add fields.
     */
    public static int bg_auth_login_btn = 0x7f0800b6;
    public static int bg_auth_login_btn_off = 0x7f0800b7;
    public static int bg_auth_login_btn_on = 0x7f0800b8;
    public static int bg_auth_login_page = 0x7f0800b9;
    /**
     * bg_auth_send_code has an _off variant at 0x7f0800bc but no _on field. The _btn name at
     * 0x7f0800bb sits between the base at 0x7f0800ba and _off, so a toggle between the base and
     * _off skips over it.
     */
    public static int bg_auth_send_code = 0x7f0800ba;
    public static int bg_auth_send_code_btn = 0x7f0800bb;
    public static int bg_auth_send_code_off = 0x7f0800bc;
    public static int bg_avatar_crop_cancel = 0x7f0800bd;
    public static int bg_avatar_crop_save = 0x7f0800be;
    public static int bg_avatar_oval_clip = 0x7f0800bf;
    public static int bg_backhome_dialog = 0x7f0800c0;
    public static int bg_circle_white_20 = 0x7f0800c1;
    public static int bg_connect_state_device_chip = 0x7f0800c2;
    public static int bg_connect_state_dialog = 0x7f0800c3;
    public static int bg_cover_frame_highlight = 0x7f0800c4;
    public static int bg_cover_frame_preview = 0x7f0800c5;
    public static int bg_cs_attach_tile = 0x7f0800c6;
    public static int bg_cs_avatar_svc = 0x7f0800c7;
    public static int bg_cs_avatar_user = 0x7f0800c8;
    public static int bg_cs_bubble_me = 0x7f0800c9;
    public static int bg_cs_bubble_other = 0x7f0800ca;
    public static int bg_cs_input = 0x7f0800cb;
    public static int bg_cs_pending_remove = 0x7f0800cc;
    /**
     * bg_cs_plus is 0x7f0800cd, while ic_cs_plus is 0x7f08025f. They differ only in their prefix,
     * so mixing them up changes the value by 0x192, which is 402.
     */
    public static int bg_cs_plus = 0x7f0800cd;
    public static int bg_cs_send = 0x7f0800ce;
    public static int bg_delete_account_tip = 0x7f0800cf;
    public static int bg_edit_address_paste = 0x7f0800d0;
    public static int bg_enterprise_apply_reject_banner = 0x7f0800d1;
    public static int bg_enterprise_apply_status_ok = 0x7f0800d2;
    public static int bg_enterprise_apply_status_pending = 0x7f0800d3;
    public static int bg_enterprise_apply_status_reject = 0x7f0800d4;
    public static int bg_enterprise_pl_url_field = 0x7f0800d5;
    public static int bg_enterprise_pl_url_panel = 0x7f0800d6;
    public static int bg_enterprise_type_chip = 0x7f0800d7;
    public static int bg_feed_author_avatar_ring = 0x7f0800d8;
    public static int bg_feed_follow_plus = 0x7f0800d9;
    public static int bg_feed_landscape_ui_scrim = 0x7f0800da;
    public static int bg_feed_pause_circle = 0x7f0800db;
    public static int bg_feed_product_card = 0x7f0800dc;
    public static int bg_feed_product_image = 0x7f0800dd;
    public static int bg_feed_progress = 0x7f0800de;
    public static int bg_feed_progress_thumb = 0x7f0800df;
    public static int bg_feed_publish_thumb = 0x7f0800e0;
    public static int bg_feedback_chip_off = 0x7f0800e1;
    public static int bg_feedback_chip_on = 0x7f0800e2;
    public static int bg_feedback_field = 0x7f0800e3;
    public static int bg_feedback_history_action_bar = 0x7f0800e4;
    public static int bg_feedback_history_delete = 0x7f0800e5;
    public static int bg_feedback_media_sheet_card = 0x7f0800e6;
    public static int bg_feedback_photo_slot = 0x7f0800e7;
    public static int bg_feedback_preview_back = 0x7f0800e8;
    public static int bg_feedback_source_grabber = 0x7f0800e9;
    public static int bg_feedback_source_icon = 0x7f0800ea;
    public static int bg_feedback_submit_card = 0x7f0800eb;
    public static int bg_feedback_submit_grad = 0x7f0800ec;
    public static int bg_feedback_submit_progress = 0x7f0800ed;
    public static int bg_feedback_thumb_close = 0x7f0800ee;
    public static int bg_feedback_upload_slot = 0x7f0800ef;
    /**
     * The value still rises here, from 0x7f0800ef to 0x7f0800f0 and then 0x7f0800f3 two lines
     * down. The names, however, break alphabetical order, with bg_raldevan_ placed between
     * bg_feedback_ and bg_ledger_. A search for a name has to match its text rather than assume it
     * sits in sorted position.
     */
    public static int bg_raldevan_alert_dialog = 0x7f0800f0;
    public static int bg_raldevan_alert_head = 0x7f0800f1;
    public static int bg_raldevan_toast = 0x7f0800f2;
    /**
     * bg_ledger_ico_circle is 0x7f0800f3, while the ledger_ico_ fields run from 0x7f0802f9 to
     * 0x7f080303. The shared words do not place them near one another in value.
     */
    public static int bg_ledger_ico_circle = 0x7f0800f3;
    public static int bg_likes_comment_snippet = 0x7f0800f4;
    public static int bg_likes_cover_placeholder = 0x7f0800f5;
    public static int bg_likes_detail_card = 0x7f0800f6;
    public static int bg_likes_duration_badge = 0x7f0800f7;
    public static int bg_likes_popup_cta = 0x7f0800f8;
    public static int bg_likes_popup_dialog = 0x7f0800f9;
    public static int bg_main_bottom_nav = 0x7f0800fa;
    public static int bg_mall_primary_btn = 0x7f0800fb;
    public static int bg_mall_profile_card = 0x7f0800fc;
    public static int bg_mall_shoot_album = 0x7f0800fd;
    public static int bg_mall_shoot_mode_pill = 0x7f0800fe;
    public static int bg_mall_shoot_rec_gray_base = 0x7f0800ff;
    /**
     * The values pass from 0x7f0800ff to 0x7f080100, so the varying low part no longer fits in one
     * byte. By the last field it reaches 0x3bb, which needs 10 bits. Any masking or packing of
     * these ids must keep at least the low 16 bits.
     */
    public static int bg_mall_shoot_record_inner = 0x7f080100;
    public static int bg_mall_shoot_record_outer = 0x7f080101;
    public static int bg_mall_shoot_record_stop = 0x7f080102;
    public static int bg_mall_shoot_record_stop_wrap = 0x7f080103;
    public static int bg_mall_shoot_seg = 0x7f080104;
    public static int bg_mall_shoot_seg_cell = 0x7f080105;
    /**
     * The _on cell is 0x7f080106, one above bg_mall_shoot_seg_cell at 0x7f080105.
     * bg_mall_shoot_seg at 0x7f080104 is a third distinct value.
     */
    public static int bg_mall_shoot_seg_cell_on = 0x7f080106;
    public static int bg_mall_shoot_settings_panel = 0x7f080107;
    public static int bg_mall_shoot_tool_ico = 0x7f080108;
    public static int bg_message_inbox_card = 0x7f080109;
    public static int bg_message_unread_dot = 0x7f08010a;
    public static int bg_message_unread_pill = 0x7f08010b;
    public static int bg_mini_program_update_btn = 0x7f08010c;
    public static int bg_nearby_chip = 0x7f08010d;
    public static int bg_nearby_chip_disabled = 0x7f08010e;
    public static int bg_pp_avatar_ring = 0x7f08010f;
    public static int bg_product_picker_chip = 0x7f080110;
    public static int bg_product_picker_chip_selected = 0x7f080111;
    public static int bg_product_picker_cover = 0x7f080112;
    /**
     * bg_profile_avatar_default is 0x7f080113. ic_profile_user_default at 0x7f0802b9 and
     * ic_user_default_avatar at 0x7f0802dd are separate fields whose names look alike, so changing
     * which one a caller reads changes the number it gets.
     */
    public static int bg_profile_avatar_default = 0x7f080113;
    public static int bg_profile_avatar_ring_light = 0x7f080114;
    public static int bg_profile_card_16 = 0x7f080115;
    public static int bg_profile_create_outline_btn = 0x7f080116;
    public static int bg_profile_creation_item = 0x7f080117;
    public static int bg_profile_edit_home_btn = 0x7f080118;
    public static int bg_profile_edit_home_btn_hero = 0x7f080119;
    public static int bg_profile_edit_outline_btn = 0x7f08011a;
    public static int bg_profile_feedback_chip = 0x7f08011b;
    public static int bg_profile_header_bg_btn = 0x7f08011c;
    public static int bg_profile_header_bg_close = 0x7f08011d;
    public static int bg_profile_header_crop_reset = 0x7f08011e;
    public static int bg_profile_info_avatar_clip = 0x7f08011f;
    public static int bg_profile_info_avatar_ring = 0x7f080120;
    public static int bg_profile_info_back = 0x7f080121;
    public static int bg_profile_info_chrome_btn = 0x7f080122;
    public static int bg_profile_info_edit_card = 0x7f080123;
    public static int bg_profile_info_save_btn = 0x7f080124;
    public static int bg_profile_info_sheet = 0x7f080125;
    public static int bg_profile_info_tag = 0x7f080126;
    public static int bg_profile_landscape_fs_btn = 0x7f080127;
    public static int bg_profile_member_badge = 0x7f080128;
    public static int bg_profile_menu_card = 0x7f080129;
    public static int bg_profile_more_services_inner = 0x7f08012a;
    public static int bg_profile_my_avatar_ring = 0x7f08012b;
    public static int bg_profile_order_badge = 0x7f08012c;
    public static int bg_profile_order_logistics = 0x7f08012d;
    public static int bg_profile_order_logistics_thumb = 0x7f08012e;
    public static int bg_profile_page_gradient = 0x7f08012f;
    public static int bg_profile_service_mini_card = 0x7f080130;
    public static int bg_profile_service_view_pill = 0x7f080131;
    public static int bg_profile_sheet_top_round = 0x7f080132;
    public static int bg_profile_stats_card = 0x7f080133;
    public static int bg_profile_update_badge = 0x7f080134;
    public static int bg_profile_video_cover_box = 0x7f080135;
    public static int bg_profile_video_cover_edit_pill = 0x7f080136;
    public static int bg_profile_video_preview_draft_btn = 0x7f080137;
    public static int bg_profile_video_publish_btn = 0x7f080138;
    public static int bg_profile_video_publish_icon = 0x7f080139;
    public static int bg_profile_works_pin_tag = 0x7f08013a;
    public static int bg_profile_works_status_tag = 0x7f08013b;
    public static int bg_profile_works_tab_active = 0x7f08013c;
    public static int bg_profile_works_thumb = 0x7f08013d;
    public static int bg_region_cascade_dot = 0x7f08013e;
    public static int bg_region_search = 0x7f08013f;
    public static int bg_relations_btn_muted = 0x7f080140;
    public static int bg_relations_btn_outline = 0x7f080141;
    public static int bg_relations_btn_primary = 0x7f080142;
    /**
     * bg_relations_filter_off 0x7f080143 and _on 0x7f080144 are a pair on consecutive values.
     * bg_wallet_filter_off 0x7f080171 and _on 0x7f080172 form a separate pair, so a filter state
     * taken from one family does not match the other.
     */
    public static int bg_relations_filter_off = 0x7f080143;
    public static int bg_relations_filter_on = 0x7f080144;
    public static int bg_relations_list_card = 0x7f080145;
    public static int bg_relations_search = 0x7f080146;
    public static int bg_relations_sheet_action = 0x7f080147;
    public static int bg_relations_sheet_card = 0x7f080148;
    public static int bg_relations_sheet_close = 0x7f080149;
    public static int bg_relations_sheet_panel = 0x7f08014a;
    public static int bg_relations_tab_indicator = 0x7f08014b;
    public static int bg_share_clipboard_card = 0x7f08014c;
    public static int bg_share_clipboard_close = 0x7f08014d;
    public static int bg_share_clipboard_open_btn = 0x7f08014e;
    public static int bg_share_clipboard_play = 0x7f08014f;
    /**
     * bg_speaker_ota_progress is 0x7f080150, and bg_audio_ota_progress is 0x7f08009d. Both names
     * end in ota_progress, yet their values are 0xb3, or 179, apart.
     */
    public static int bg_speaker_ota_progress = 0x7f080150;
    /**
     * The follow field is 0x7f080151 and its _on form is 0x7f080152. As with ble_tool_switch, the
     * state without a suffix has no _off name.
     */
    public static int bg_user_home_follow = 0x7f080151;
    public static int bg_user_home_follow_on = 0x7f080152;
    public static int bg_user_home_nav_btn = 0x7f080153;
    public static int bg_user_home_tab_active = 0x7f080154;
    public static int bg_video_comment_avatar = 0x7f080155;
    public static int bg_video_comment_drag = 0x7f080156;
    public static int bg_video_comment_input = 0x7f080157;
    public static int bg_video_comment_me_badge = 0x7f080158;
    public static int bg_video_comment_send = 0x7f080159;
    public static int bg_video_comment_sheet = 0x7f08015a;
    public static int bg_video_play_hint_btn = 0x7f08015b;
    public static int bg_video_share_action_circle = 0x7f08015c;
    public static int bg_video_share_change_cover = 0x7f08015d;
    public static int bg_video_share_close = 0x7f08015e;
    public static int bg_video_share_play_dot = 0x7f08015f;
    public static int bg_video_share_poster_actions = 0x7f080160;
    public static int bg_video_share_poster_edit = 0x7f080161;
    public static int bg_video_share_qr_round = 0x7f080162;
    public static int bg_video_share_sheet = 0x7f080163;
    public static int bg_video_share_sheet_gray = 0x7f080164;
    public static int bg_video_share_template_confirm = 0x7f080165;
    public static int bg_video_share_template_field = 0x7f080166;
    /**
     * bg_video_share_template_item is 0x7f080167 and the _on form is 0x7f080168. A list that marks
     * one chosen entry would read these two numbers.
     */
    public static int bg_video_share_template_item = 0x7f080167;
    public static int bg_video_share_template_item_on = 0x7f080168;
    public static int bg_vp_exit_menu = 0x7f080169;
    public static int bg_vp_exit_menu_arrow = 0x7f08016a;
    public static int bg_wallet_bill_accent_bar = 0x7f08016b;
    public static int bg_wallet_bill_more_chip = 0x7f08016c;
    public static int bg_wallet_bill_row_badge = 0x7f08016d;
    public static int bg_wallet_custom_amount = 0x7f08016e;
    public static int bg_wallet_dropdown = 0x7f08016f;
    public static int bg_wallet_filter_chip = 0x7f080170;
    public static int bg_wallet_filter_off = 0x7f080171;
    public static int bg_wallet_filter_on = 0x7f080172;
    public static int bg_wallet_hero = 0x7f080173;
    public static int bg_wallet_ledger_badge = 0x7f080174;
    public static int bg_wallet_ledger_card = 0x7f080175;
    public static int bg_wallet_ledger_row = 0x7f080176;
    public static int bg_wallet_ledger_sheet = 0x7f080177;
    public static int bg_wallet_month_bar = 0x7f080178;
    public static int bg_wallet_pay_radio_on = 0x7f080179;
    public static int bg_wallet_pay_row = 0x7f08017a;
    public static int bg_wallet_pay_row_dark = 0x7f08017b;
    /**
     * bg_wallet_preset_off 0x7f08017c and bg_wallet_preset_on 0x7f08017d again put _off one below
     * _on. The file shows this order for its off and on pairs, but nothing checks it, so selection
     * should go by name rather than by adding one.
     */
    public static int bg_wallet_preset_off = 0x7f08017c;
    public static int bg_wallet_preset_on = 0x7f08017d;
    public static int bg_wallet_recharge_btn = 0x7f08017e;
    public static int bg_wallet_redeem_field = 0x7f08017f;
    public static int bg_wallet_redeem_input = 0x7f080180;
    public static int bg_wallet_redeem_record = 0x7f080181;
    public static int bg_wallet_tab_on = 0x7f080182;
    public static int bg_wallet_tab_track = 0x7f080183;
    public static int bg_wallet_white_card = 0x7f080184;
    /**
     * Ten ble_action_ fields run from 0x7f080185 to 0x7f08018e, with the suffixes backward,
     * backward_left, backward_right, forward, forward_left, forward_right, left, right, start and
     * stop. Within this group forward is 3 above backward, but that spacing does not carry over to
     * the other ble_ groups below.
     */
    public static int ble_action_backward = 0x7f080185;
    public static int ble_action_backward_left = 0x7f080186;
    public static int ble_action_backward_right = 0x7f080187;
    public static int ble_action_forward = 0x7f080188;
    public static int ble_action_forward_left = 0x7f080189;
    public static int ble_action_forward_right = 0x7f08018a;
    public static int ble_action_left = 0x7f08018b;
    public static int ble_action_right = 0x7f08018c;
    public static int ble_action_start = 0x7f08018d;
    public static int ble_action_stop = 0x7f08018e;
    /**
     * The ble_block_ group has twenty fields from 0x7f08018f to 0x7f0801a2. Each ble_action_
     * suffix appears twice, once bare and once with _end one above it, for example left at
     * 0x7f08019b and left_end at 0x7f08019c. Here forward at 0x7f080195 is 6 above backward, where
     * in ble_action_ it is 3 above.
     */
    public static int ble_block_backward = 0x7f08018f;
    public static int ble_block_backward_end = 0x7f080190;
    public static int ble_block_backward_left = 0x7f080191;
    public static int ble_block_backward_left_end = 0x7f080192;
    public static int ble_block_backward_right = 0x7f080193;
    public static int ble_block_backward_right_end = 0x7f080194;
    public static int ble_block_forward = 0x7f080195;
    public static int ble_block_forward_end = 0x7f080196;
    public static int ble_block_forward_left = 0x7f080197;
    public static int ble_block_forward_left_end = 0x7f080198;
    public static int ble_block_forward_right = 0x7f080199;
    public static int ble_block_forward_right_end = 0x7f08019a;
    public static int ble_block_left = 0x7f08019b;
    public static int ble_block_left_end = 0x7f08019c;
    public static int ble_block_right = 0x7f08019d;
    public static int ble_block_right_end = 0x7f08019e;
    public static int ble_block_start = 0x7f08019f;
    public static int ble_block_start_end = 0x7f0801a0;
    public static int ble_block_stop = 0x7f0801a1;
    public static int ble_block_stop_end = 0x7f0801a2;
    public static int ble_card_bolt = 0x7f0801a3;
    public static int ble_card_clock = 0x7f0801a4;
    public static int ble_card_divider = 0x7f0801a5;
    /**
     * ble_card_icon_ has nine fields from 0x7f0801a6 to 0x7f0801ae. It uses the ble_action_
     * suffixes but has no start, so a lookup keyed by those ten suffixes finds nothing for start
     * in this family.
     */
    public static int ble_card_icon_backward = 0x7f0801a6;
    public static int ble_card_icon_backward_left = 0x7f0801a7;
    public static int ble_card_icon_backward_right = 0x7f0801a8;
    public static int ble_card_icon_forward = 0x7f0801a9;
    public static int ble_card_icon_forward_left = 0x7f0801aa;
    public static int ble_card_icon_forward_right = 0x7f0801ab;
    public static int ble_card_icon_left = 0x7f0801ac;
    public static int ble_card_icon_right = 0x7f0801ad;
    public static int ble_card_icon_stop = 0x7f0801ae;
    public static int ble_exec_btn_bg = 0x7f0801af;
    public static int ble_icon_flag = 0x7f0801b0;
    public static int ble_program_bg = 0x7f0801b1;
    public static int ble_program_canvas_bg = 0x7f0801b2;
    public static int ble_program_footer_mascot = 0x7f0801b3;
    public static int ble_program_mascot = 0x7f0801b4;
    public static int ble_program_palette_bg = 0x7f0801b5;
    public static int ble_program_palette_chevron = 0x7f0801b6;
    public static int ble_program_palette_mascot = 0x7f0801b7;
    public static int ble_program_palette_row = 0x7f0801b8;
    public static int ble_program_sticky = 0x7f0801b9;
    public static int ble_run_btn_bg = 0x7f0801ba;
    public static int ble_run_play_icon = 0x7f0801bb;
    public static int ble_speed_opt_badge = 0x7f0801bc;
    public static int ble_speed_opt_bolt_high = 0x7f0801bd;
    public static int ble_speed_opt_bolt_low = 0x7f0801be;
    public static int ble_speed_opt_check = 0x7f0801bf;
    public static int ble_speed_switch = 0x7f0801c0;
    public static int ble_stop_btn_bg = 0x7f0801c1;
    public static int ble_stop_square_icon = 0x7f0801c2;
    public static int ble_tip_bulb = 0x7f0801c3;
    public static int ble_tool_btn_bg = 0x7f0801c4;
    public static int ble_tool_redo = 0x7f0801c5;
    public static int ble_tool_switch = 0x7f0801c6;
    public static int ble_tool_switch_on = 0x7f0801c7;
    public static int ble_tool_undo = 0x7f0801c8;
    public static int ble_tool_zoom_bg = 0x7f0801c9;
    public static int ble_tool_zoom_in = 0x7f0801ca;
    public static int ble_tool_zoom_out = 0x7f0801cb;
    public static int ble_top_back = 0x7f0801cc;
    public static int ble_top_connected = 0x7f0801cd;
    public static int ble_top_dropdown = 0x7f0801ce;
    public static int ble_top_logo = 0x7f0801cf;
    public static int ble_top_manual = 0x7f0801d0;
    public static int ble_top_pill_bg = 0x7f0801d1;
    public static int ble_top_record = 0x7f0801d2;
    public static int ble_top_save = 0x7f0801d3;
    public static int ble_top_settings = 0x7f0801d4;
    /**
     * ble_vcard_ has fifteen fields from 0x7f0801d5 to 0x7f0801e3. bar_a through bar_e sit between
     * backward_right at 0x7f0801d7 and forward at 0x7f0801dd, so the direction values in this
     * group are not contiguous.
     */
    public static int ble_vcard_backward = 0x7f0801d5;
    public static int ble_vcard_backward_left = 0x7f0801d6;
    public static int ble_vcard_backward_right = 0x7f0801d7;
    public static int ble_vcard_bar_a = 0x7f0801d8;
    public static int ble_vcard_bar_b = 0x7f0801d9;
    public static int ble_vcard_bar_c = 0x7f0801da;
    public static int ble_vcard_bar_d = 0x7f0801db;
    public static int ble_vcard_bar_e = 0x7f0801dc;
    public static int ble_vcard_forward = 0x7f0801dd;
    public static int ble_vcard_forward_left = 0x7f0801de;
    public static int ble_vcard_forward_right = 0x7f0801df;
    public static int ble_vcard_left = 0x7f0801e0;
    public static int ble_vcard_right = 0x7f0801e1;
    public static int ble_vcard_start = 0x7f0801e2;
    public static int ble_vcard_stop = 0x7f0801e3;
    public static int bluetooth = 0x7f0801e4;
    public static int bluetooth_close = 0x7f0801e5;
    public static int bluetooth_programmable = 0x7f0801e6;
    /**
     * Each _en field here is one below its _zh partner: brightness1 is 0x7f0801e7 and 0x7f0801e8,
     * and brightness2 is 0x7f0801e9 and 0x7f0801ea. The same holds for gp_instructions,
     * higo_lock1, higo_lock2 and main1 further down.
     */
    public static int brightness1_en = 0x7f0801e7;
    public static int brightness1_zh = 0x7f0801e8;
    public static int brightness2_en = 0x7f0801e9;
    public static int brightness2_zh = 0x7f0801ea;
    public static int brightness_down = 0x7f0801eb;
    public static int brightness_up = 0x7f0801ec;
    /**
     * btnplay1 is 0x7f0801f5, nine above brightness_up at 0x7f0801ec. The eight values from
     * 0x7f0801ed through 0x7f0801f4 belong to no field.
     */
    public static int btnplay1 = 0x7f0801f5;
    public static int btnstop1 = 0x7f0801f6;
    public static int btntop1 = 0x7f0801f7;
    /**
     * The c_ prefixed fields run in unbroken order from 0x7f0801f8 (c_backhome) to 0x7f080202
     * (c_top_arrow), eleven values in all.
     */
    public static int c_backhome = 0x7f0801f8;
    public static int c_bg_desert = 0x7f0801f9;
    public static int c_bg_endless = 0x7f0801fa;
    public static int c_bg_extreme = 0x7f0801fb;
    public static int c_bg_time_tunnel = 0x7f0801fc;
    public static int c_bg_track = 0x7f0801fd;
    public static int c_bottom_arrow = 0x7f0801fe;
    public static int c_c_h = 0x7f0801ff;
    public static int c_h_line = 0x7f080200;
    public static int c_light = 0x7f080201;
    public static int c_top_arrow = 0x7f080202;
    public static int car1 = 0x7f080203;
    public static int car2 = 0x7f080204;
    public static int car_horn = 0x7f080205;
    /**
     * car_mute is 0x7f080206 and car_un_mute is 0x7f080207, so they sit on consecutive values.
     * check at 0x7f080208 and un_check at 0x7f0803ab show that a name and its un_ form need not be
     * neighbours.
     */
    public static int car_mute = 0x7f080206;
    public static int car_un_mute = 0x7f080207;
    public static int check = 0x7f080208;
    public static int circle_close = 0x7f080209;
    public static int circle_close2 = 0x7f08020a;
    public static int cloud_download = 0x7f08020b;
    /**
     * control_btn_play, control_btn_stop and control_btn_top follow the same order as btnplay1,
     * btnstop1 and btntop1. Each control_btn_ value is 0x17, or 23, above its counterpart:
     * 0x7f08020c minus 0x7f0801f5 is 23, and so is each of the other two differences.
     */
    public static int control_btn_play = 0x7f08020c;
    public static int control_btn_stop = 0x7f08020d;
    public static int control_btn_top = 0x7f08020e;
    /**
     * delete is 0x7f080211, three above control_btn_top at 0x7f08020e. The values 0x7f08020f and
     * 0x7f080210 belong to no field.
     */
    public static int delete = 0x7f080211;
    /**
     * 0x7f080217 comes six after delete, so the five values 0x7f080212 through 0x7f080216 have no
     * name here.
     */
    public static int dialog_add_mini_background = 0x7f080217;
    /**
     * dialog_language_option_bg at 0x7f080219 has both a _selected form at 0x7f08021a and an
     * _unselected form at 0x7f08021b. The bare name is a third number, so the two states need not
     * use it.
     */
    public static int dialog_language_card_bg = 0x7f080218;
    public static int dialog_language_option_bg = 0x7f080219;
    public static int dialog_language_option_bg_selected = 0x7f08021a;
    public static int dialog_language_option_bg_unselected = 0x7f08021b;
    public static int disconnect = 0x7f08021c;
    public static int drag = 0x7f08021d;
    public static int energy_left = 0x7f08021e;
    public static int energy_right = 0x7f08021f;
    public static int feedback_empty_circle = 0x7f080220;
    public static int format = 0x7f080221;
    public static int gp_instructions_en = 0x7f080222;
    public static int gp_instructions_zh = 0x7f080223;
    public static int gyroscope = 0x7f080224;
    public static int gyroscope_hint = 0x7f080225;
    public static int higo_lock1_en = 0x7f080226;
    public static int higo_lock1_zh = 0x7f080227;
    public static int higo_lock2_en = 0x7f080228;
    public static int higo_lock2_zh = 0x7f080229;
    /**
     * raldevan_auth_wordmark, raldevan_logo and raldevan_qrcode are placed between higo_lock2_zh
     * and the ic_ run. Their values 0x7f08022a to 0x7f08022c keep rising, but as with bg_raldevan_
     * their names are out of alphabetical order.
     */
    public static int raldevan_auth_wordmark = 0x7f08022a;
    public static int raldevan_logo = 0x7f08022b;
    public static int raldevan_qrcode = 0x7f08022c;
    /**
     * ic_activity_link_close is 0x7f08022e, two above raldevan_qrcode at 0x7f08022c. The ic_ run
     * that follows has further single-value gaps, e.g. 0x7f080230 lies between ic_add_accessory
     * and ic_audio_info.
     */
    public static int ic_activity_link_close = 0x7f08022e;
    public static int ic_add_accessory = 0x7f08022f;
    public static int ic_audio_info = 0x7f080231;
    public static int ic_audio_lock = 0x7f080232;
    public static int ic_audio_ota_bluetooth = 0x7f080233;
    public static int ic_audio_ota_bluetooth_off = 0x7f080234;
    public static int ic_audio_ota_bluetooth_on = 0x7f080235;
    public static int ic_audio_ota_bolt = 0x7f080236;
    public static int ic_audio_ota_bolt_light = 0x7f080237;
    public static int ic_audio_ota_broadcast = 0x7f080238;
    public static int ic_audio_ota_check = 0x7f080239;
    public static int ic_audio_ota_content = 0x7f08023a;
    public static int ic_audio_ota_device = 0x7f08023b;
    public static int ic_audio_ota_download = 0x7f08023c;
    public static int ic_audio_ota_link_off = 0x7f08023d;
    public static int ic_audio_ota_play = 0x7f08023e;
    public static int ic_audio_ota_signal = 0x7f08023f;
    public static int ic_audio_ota_size = 0x7f080240;
    public static int ic_audio_ota_sync = 0x7f080241;
    public static int ic_audio_ota_warning = 0x7f080242;
    public static int ic_audio_person = 0x7f080243;
    public static int ic_audio_phone = 0x7f080244;
    public static int ic_audio_web_offline = 0x7f080245;
    public static int ic_auth_chevron_right = 0x7f080246;
    public static int ic_auth_email_outline = 0x7f080247;
    public static int ic_auth_globe_outline = 0x7f080248;
    public static int ic_auth_nav_back = 0x7f080249;
    public static int ic_auth_person_outline = 0x7f08024a;
    public static int ic_auth_phone_outline = 0x7f08024b;
    public static int ic_auth_robot_logo = 0x7f08024c;
    public static int ic_auth_rocket = 0x7f08024d;
    public static int ic_auth_shield_code = 0x7f08024e;
    public static int ic_auth_shield_lock_small = 0x7f08024f;
    /**
     * ic_chevron_right is 0x7f080256, seven above ic_auth_shield_lock_small at 0x7f08024f, so the
     * six values 0x7f080250 through 0x7f080255 have no name here. ic_auth_chevron_right at
     * 0x7f080246 and about_chevron at 0x7f080077 are different fields.
     */
    public static int ic_chevron_right = 0x7f080256;
    /**
     * ic_close_gray is 0x7f080259 and ic_close_white is 0x7f08025a, and the values 0x7f080257 and
     * 0x7f080258 have no name before them. alert_close, icon_close, circle_close and circle_close2
     * are all separate numbers.
     */
    public static int ic_close_gray = 0x7f080259;
    public static int ic_close_white = 0x7f08025a;
    public static int ic_cs_avatar = 0x7f08025b;
    public static int ic_cs_camera = 0x7f08025c;
    public static int ic_cs_image = 0x7f08025d;
    public static int ic_cs_pending_close = 0x7f08025e;
    public static int ic_cs_plus = 0x7f08025f;
    public static int ic_cs_video = 0x7f080260;
    public static int ic_download = 0x7f080261;
    public static int ic_edit_address_contact = 0x7f080262;
    public static int ic_edit_address_location = 0x7f080263;
    public static int ic_feed_sound_off = 0x7f080264;
    public static int ic_feed_sound_on = 0x7f080265;
    public static int ic_feed_status_cellular = 0x7f080266;
    public static int ic_feed_status_wifi = 0x7f080267;
    public static int ic_feedback_camera = 0x7f080268;
    public static int ic_feedback_empty_tray = 0x7f080269;
    public static int ic_feedback_plus = 0x7f08026a;
    /**
     * Three select states sit on consecutive values: checked 0x7f08026b, indeterminate 0x7f08026c
     * and unchecked 0x7f08026d. A two-state toggle that uses only checked and unchecked skips over
     * the middle value.
     */
    public static int ic_feedback_select_checked = 0x7f08026b;
    public static int ic_feedback_select_indeterminate = 0x7f08026c;
    public static int ic_feedback_select_unchecked = 0x7f08026d;
    public static int ic_feedback_source_album = 0x7f08026e;
    public static int ic_feedback_source_camera = 0x7f08026f;
    public static int ic_feedback_source_video = 0x7f080270;
    public static int ic_feedback_submit_loading = 0x7f080271;
    public static int ic_feedback_success = 0x7f080272;
    /**
     * ic_landscape_fullscreen is 0x7f080274, two above ic_feedback_success at 0x7f080272. No field
     * holds 0x7f080273.
     */
    public static int ic_landscape_fullscreen = 0x7f080274;
    public static int ic_lang_check_off = 0x7f080275;
    public static int ic_lang_check_on = 0x7f080276;
    public static int ic_likes_detail_chevron = 0x7f080277;
    public static int ic_likes_detail_comment_badge = 0x7f080278;
    public static int ic_likes_detail_heart = 0x7f080279;
    public static int ic_likes_detail_play = 0x7f08027a;
    public static int ic_likes_detail_play_btn = 0x7f08027b;
    /**
     * ic_likes_tab_comment_off 0x7f08027c and _on 0x7f08027d are followed by like_off 0x7f08027e
     * and like_on 0x7f08027f. Within each pair _on is one above _off, and the comment pair sits
     * two below the like pair.
     */
    public static int ic_likes_tab_comment_off = 0x7f08027c;
    public static int ic_likes_tab_comment_on = 0x7f08027d;
    public static int ic_likes_tab_like_off = 0x7f08027e;
    public static int ic_likes_tab_like_on = 0x7f08027f;
    /**
     * ic_mall_shoot_album_placeholder is 0x7f080283, four above ic_likes_tab_like_on at
     * 0x7f08027f. The three values from 0x7f080280 to 0x7f080282 are unnamed here.
     */
    public static int ic_mall_shoot_album_placeholder = 0x7f080283;
    public static int ic_mall_shoot_flip = 0x7f080284;
    public static int ic_mall_shoot_settings = 0x7f080285;
    /**
     * ic_nav_back is 0x7f08028a, five above ic_mall_shoot_settings at 0x7f080285.
     * ic_nav_back_light follows at 0x7f08028b.
     */
    public static int ic_nav_back = 0x7f08028a;
    public static int ic_nav_back_light = 0x7f08028b;
    public static int ic_order_aftersale = 0x7f08028c;
    public static int ic_order_chat = 0x7f08028d;
    public static int ic_order_done = 0x7f08028e;
    public static int ic_order_package = 0x7f08028f;
    public static int ic_order_pickup = 0x7f080290;
    public static int ic_order_truck = 0x7f080291;
    public static int ic_order_wallet = 0x7f080292;
    public static int ic_pp_comment = 0x7f080293;
    public static int ic_pp_like = 0x7f080294;
    public static int ic_pp_share = 0x7f080295;
    public static int ic_pp_star = 0x7f080296;
    public static int ic_privacy_back = 0x7f080297;
    public static int ic_profile_chevron = 0x7f080298;
    public static int ic_profile_company = 0x7f080299;
    public static int ic_profile_copy = 0x7f08029a;
    public static int ic_profile_copy_dark = 0x7f08029b;
    public static int ic_profile_create_plus = 0x7f08029c;
    public static int ic_profile_creation_history = 0x7f08029d;
    public static int ic_profile_creation_materials = 0x7f08029e;
    public static int ic_profile_creation_video = 0x7f08029f;
    public static int ic_profile_creation_voice = 0x7f0802a0;
    public static int ic_profile_edit_pencil = 0x7f0802a1;
    public static int ic_profile_empty_box = 0x7f0802a2;
    public static int ic_profile_feedback_bubble = 0x7f0802a3;
    public static int ic_profile_info_camera_white = 0x7f0802a4;
    public static int ic_profile_info_complete_check = 0x7f0802a5;
    public static int ic_profile_member_badge = 0x7f0802a6;
    public static int ic_profile_row_about = 0x7f0802a7;
    public static int ic_profile_row_address = 0x7f0802a8;
    public static int ic_profile_row_feedback = 0x7f0802a9;
    public static int ic_profile_row_version = 0x7f0802aa;
    public static int ic_profile_scan = 0x7f0802ab;
    public static int ic_profile_scan_dark = 0x7f0802ac;
    public static int ic_profile_section_account = 0x7f0802ad;
    public static int ic_profile_section_account_security = 0x7f0802ae;
    public static int ic_profile_section_app = 0x7f0802af;
    public static int ic_profile_section_legal = 0x7f0802b0;
    public static int ic_profile_service_enterprise = 0x7f0802b1;
    public static int ic_profile_service_headset = 0x7f0802b2;
    public static int ic_profile_service_message = 0x7f0802b3;
    public static int ic_profile_service_orders = 0x7f0802b4;
    public static int ic_profile_service_wallet = 0x7f0802b5;
    public static int ic_profile_settings_dark = 0x7f0802b6;
    public static int ic_profile_settings_outline = 0x7f0802b7;
    public static int ic_profile_share_dark = 0x7f0802b8;
    public static int ic_profile_user_default = 0x7f0802b9;
    public static int ic_profile_video_comment = 0x7f0802ba;
    public static int ic_profile_video_draft = 0x7f0802bb;
    public static int ic_profile_video_draft_white = 0x7f0802bc;
    /**
     * ic_profile_video_fav 0x7f0802bd and _active 0x7f0802be come before like 0x7f0802bf and
     * like_active 0x7f0802c0. In both pairs the _active form is one above the plain one.
     */
    public static int ic_profile_video_fav = 0x7f0802bd;
    public static int ic_profile_video_fav_active = 0x7f0802be;
    public static int ic_profile_video_like = 0x7f0802bf;
    public static int ic_profile_video_like_active = 0x7f0802c0;
    public static int ic_profile_video_link = 0x7f0802c1;
    public static int ic_profile_video_tag = 0x7f0802c2;
    public static int ic_refresh = 0x7f0802c3;
    public static int ic_region_search = 0x7f0802c4;
    public static int ic_relations_empty_box = 0x7f0802c5;
    public static int ic_relations_empty_mutual = 0x7f0802c6;
    public static int ic_relations_search = 0x7f0802c7;
    /**
     * ic_scene_pause is 0x7f0802c8 and ic_scene_play is 0x7f0802c9. The bare play field is
     * 0x7f080375, a different value.
     */
    public static int ic_scene_pause = 0x7f0802c8;
    public static int ic_scene_play = 0x7f0802c9;
    /**
     * ic_share_action_image is 0x7f0802cb, two above ic_scene_play. No field holds 0x7f0802ca.
     */
    public static int ic_share_action_image = 0x7f0802cb;
    public static int ic_share_action_link = 0x7f0802cc;
    public static int ic_share_action_report = 0x7f0802cd;
    public static int ic_share_action_template = 0x7f0802ce;
    public static int ic_share_moments = 0x7f0802cf;
    public static int ic_share_poster_album = 0x7f0802d0;
    public static int ic_share_poster_chevron = 0x7f0802d1;
    public static int ic_share_poster_scan = 0x7f0802d2;
    public static int ic_share_qq = 0x7f0802d3;
    public static int ic_share_qrcode = 0x7f0802d4;
    public static int ic_share_qzone = 0x7f0802d5;
    public static int ic_share_save_album = 0x7f0802d6;
    public static int ic_share_wechat = 0x7f0802d7;
    public static int ic_speaker_ble_device = 0x7f0802d8;
    public static int ic_tab_ai = 0x7f0802d9;
    public static int ic_tab_device = 0x7f0802da;
    public static int ic_tab_profile = 0x7f0802db;
    public static int ic_tab_video = 0x7f0802dc;
    public static int ic_user_default_avatar = 0x7f0802dd;
    public static int ic_user_home_share = 0x7f0802de;
    public static int ic_video_loading = 0x7f0802df;
    public static int ic_video_loading_anim = 0x7f0802e0;
    public static int ic_video_share_play_tri = 0x7f0802e1;
    public static int ic_video_share_template_check = 0x7f0802e2;
    /**
     * Three visibility fields hold 0x7f0802e3 (off), 0x7f0802e4 (on) and 0x7f0802e5 (slash). off
     * and slash are separate numbers even though their names could be taken for the same state.
     */
    public static int ic_visibility_off = 0x7f0802e3;
    public static int ic_visibility_on = 0x7f0802e4;
    public static int ic_visibility_slash = 0x7f0802e5;
    public static int ic_voice_module_empty = 0x7f0802e6;
    public static int ic_vp_exit_discard = 0x7f0802e7;
    public static int ic_vp_exit_draft = 0x7f0802e8;
    public static int ic_wallet_alipay = 0x7f0802e9;
    public static int ic_wallet_filter_chevron = 0x7f0802ea;
    /**
     * ic_wallet_grain_coin is 0x7f0802eb and wallet_grain_coin is 0x7f0803b1, so the ic_ prefix
     * alone separates two values that are 0xc6, or 198, apart.
     */
    public static int ic_wallet_grain_coin = 0x7f0802eb;
    /**
     * icon is its own field at 0x7f0802ec, one above ic_wallet_grain_coin. icon_close follows at
     * 0x7f0802ed, and the ic_ prefix is a separate family.
     */
    public static int icon = 0x7f0802ec;
    public static int icon_close = 0x7f0802ed;
    /**
     * ledger_ico_checkin is 0x7f0802f9, twelve above icon_close at 0x7f0802ed. The eleven values
     * from 0x7f0802ee to 0x7f0802f8 have no field in this class.
     */
    public static int ledger_ico_checkin = 0x7f0802f9;
    public static int ledger_ico_consume = 0x7f0802fa;
    public static int ledger_ico_doc = 0x7f0802fb;
    public static int ledger_ico_exchange = 0x7f0802fc;
    public static int ledger_ico_gift = 0x7f0802fd;
    public static int ledger_ico_invite = 0x7f0802fe;
    public static int ledger_ico_mic = 0x7f0802ff;
    public static int ledger_ico_pen = 0x7f080300;
    public static int ledger_ico_recharge = 0x7f080301;
    public static int ledger_ico_video = 0x7f080302;
    public static int ledger_ico_wave = 0x7f080303;
    public static int light_breath = 0x7f080304;
    public static int light_close = 0x7f080305;
    public static int light_quick = 0x7f080306;
    public static int light_slow = 0x7f080307;
    public static int light_white = 0x7f080308;
    public static int likes_popup_illust = 0x7f080309;
    public static int loading_img = 0x7f08030c;
    public static int login_head = 0x7f08030d;
    public static int logo1 = 0x7f08030e;
    public static int logo_splash = 0x7f08030f;
    /**
     * main1_en is 0x7f08031c, thirteen above logo_splash at 0x7f08030f, so twelve values have no
     * name here. main1_zh at 0x7f08031d is one above main1_en.
     */
    public static int main1_en = 0x7f08031c;
    public static int main1_zh = 0x7f08031d;
    public static int menu_button_background = 0x7f080329;
    public static int more = 0x7f08032a;
    /**
     * Eight msg_cat_ fields run without a break from 0x7f08032b to 0x7f080332: comment, cs,
     * favorite, follow, interact, system, video and wallet.
     */
    public static int msg_cat_comment = 0x7f08032b;
    public static int msg_cat_cs = 0x7f08032c;
    public static int msg_cat_favorite = 0x7f08032d;
    public static int msg_cat_follow = 0x7f08032e;
    public static int msg_cat_interact = 0x7f08032f;
    public static int msg_cat_system = 0x7f080330;
    public static int msg_cat_video = 0x7f080331;
    public static int msg_cat_wallet = 0x7f080332;
    /**
     * music1 is 0x7f080358, 0x26 above msg_cat_wallet at 0x7f080332, so 37 values in between have
     * no name here. music1 through music3 are separate from music_one through music_three, which
     * start at 0x7f080360.
     */
    public static int music1 = 0x7f080358;
    public static int music2 = 0x7f080359;
    public static int music3 = 0x7f08035a;
    public static int music_auto = 0x7f08035b;
    public static int music_auto_icon = 0x7f08035c;
    public static int music_auto_icon_nline = 0x7f08035d;
    public static int music_manual = 0x7f08035e;
    public static int music_none = 0x7f08035f;
    /**
     * music_one 0x7f080360, music_three 0x7f080361 and music_two 0x7f080362 follow their spelling,
     * so music_two is above music_three. Adding one to music_one gives music_three, not music_two.
     */
    public static int music_one = 0x7f080360;
    public static int music_three = 0x7f080361;
    public static int music_two = 0x7f080362;
    /**
     * option_split is 0x7f080371, fifteen above music_two at 0x7f080362. The fourteen values
     * between them have no field.
     */
    public static int option_split = 0x7f080371;
    public static int options_header = 0x7f080372;
    public static int page_bg = 0x7f080373;
    public static int play = 0x7f080375;
    public static int plus = 0x7f080376;
    public static int privacy_btn_white_l_corners = 0x7f080377;
    public static int privacy_gate_button_bg = 0x7f080378;
    public static int program = 0x7f080379;
    public static int program_disabled = 0x7f08037a;
    /**
     * programming1, programming1_en and programming1_zh take 0x7f08037b to 0x7f08037d, in the
     * order bare, _en, _zh. programming2 and programming3 repeat that order, so each bare value is
     * three above the previous bare one: 0x7f08037e, then 0x7f080381.
     */
    public static int programming1 = 0x7f08037b;
    public static int programming1_en = 0x7f08037c;
    public static int programming1_zh = 0x7f08037d;
    public static int programming2 = 0x7f08037e;
    public static int programming2_en = 0x7f08037f;
    public static int programming2_zh = 0x7f080380;
    public static int programming3 = 0x7f080381;
    public static int programming3_en = 0x7f080382;
    public static int programming3_zh = 0x7f080383;
    public static int qr_album_button_background = 0x7f080384;
    public static int r_layout1 = 0x7f080385;
    public static int r_layout2 = 0x7f080386;
    public static int r_layout3 = 0x7f080387;
    public static int refresh_button_background = 0x7f080388;
    public static int reload = 0x7f080389;
    public static int rn_edit_text_material = 0x7f08038a;
    /**
     * road_feeling_off 0x7f08038b and road_feeling_on 0x7f08038c keep the off-then-on order seen
     * elsewhere in the file.
     */
    public static int road_feeling_off = 0x7f08038b;
    public static int road_feeling_on = 0x7f08038c;
    public static int rocker_arrow = 0x7f08038d;
    public static int rocker_arrow_bg = 0x7f08038e;
    public static int rocker_arrow_down = 0x7f08038f;
    public static int rocker_arrow_up = 0x7f080390;
    /**
     * rounded_button_background is 0x7f080391 and its _connecting form is 0x7f080392. Swapping
     * between them changes only the lowest bit of the value.
     */
    public static int rounded_button_background = 0x7f080391;
    public static int rounded_button_background_connecting = 0x7f080392;
    public static int run_trajectory = 0x7f080393;
    public static int scan_line = 0x7f080394;
    public static int search_button_background = 0x7f080395;
    public static int setting = 0x7f080396;
    public static int setting_bg = 0x7f080397;
    public static int setting_brightness_thumb = 0x7f080398;
    public static int setting_brightness_track = 0x7f080399;
    public static int setting_line = 0x7f08039a;
    public static int speed_bg = 0x7f08039b;
    public static int speed_pointer = 0x7f08039c;
    public static int splash_background = 0x7f08039d;
    public static int steering_wheel = 0x7f08039e;
    public static int stepless_speed = 0x7f08039f;
    public static int tabbar_bg = 0x7f0803a0;
    /**
     * trajectory is 0x7f0803a4, four above tabbar_bg, so three values have no name here.
     * run_trajectory at 0x7f080393 is a different field.
     */
    public static int trajectory = 0x7f0803a4;
    /**
     * un_check is 0x7f0803ab, and the six values 0x7f0803a5 through 0x7f0803aa before it have no
     * name here. Its partner check, at 0x7f080208, is 0x1a3, or 419, lower.
     */
    public static int un_check = 0x7f0803ab;
    public static int up = 0x7f0803ac;
    public static int upgrade_dialog_drawables = 0x7f0803ad;
    /**
     * wallet_exchange is 0x7f0803b0, and no field holds 0x7f0803ae or 0x7f0803af.
     * ledger_ico_exchange at 0x7f0802fc is a separate value.
     */
    public static int wallet_exchange = 0x7f0803b0;
    public static int wallet_grain_coin = 0x7f0803b1;
    public static int wallet_hero_bg = 0x7f0803b2;
    public static int wallet_hero_deco = 0x7f0803b3;
    public static int wallet_redeem_coupon = 0x7f0803b4;
    public static int wallet_redeem_gift = 0x7f0803b5;
    public static int welcome_page = 0x7f0803b6;
    /**
     * wifi_close is 0x7f0803b7 and wifi_open is 0x7f0803b8, so as with the off and on pairs the
     * closed state has the lower number.
     */
    public static int wifi_close = 0x7f0803b7;
    public static int wifi_open = 0x7f0803b8;
    public static int wifi_record_video = 0x7f0803b9;
    public static int wifi_take_photos = 0x7f0803ba;
    /**
     * The last value is 0x7f0803bb, which is 2131231675 in decimal. It lies 0x344, or 836, above
     * the first value 0x7f080077, so the values from first to last span 837 numbers, and the names
     * in this class cover only some of them.
     */
    public static int wifi_trans = 0x7f0803bb;
}
