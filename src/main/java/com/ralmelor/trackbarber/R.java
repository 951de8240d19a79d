package com.ralmelor.trackbarber;

public final class R {
    private R() {
    }

    public static final class style {
        public static int Base_Theme_TrackBarber = 2131820664;
        public static int Theme_TrackBarber = 2131821170;

        private style() {
        }
    }

    public static final class drawable {
        public static int bg_rounded_button = 2131165305;
        public static int btn_glass_bg = 2131165310;
        public static int btn_glass_blue = 2131165311;
        public static int btn_glass_green = 2131165312;
        public static int btn_glass_red = 2131165313;
        public static int btn_gradient_blue = 2131165314;
        public static int btn_gradient_gold = 2131165315;
        public static int dialog_glass_bg = 2131165344;
        public static int glass_blue_bg = 2131165345;
        public static int glass_gray_bg = 2131165346;
        public static int glass_light_bg = 2131165347;
        public static int ic_app_logo = 2131165350;
        public static int ic_back = 2131165352;
        public static int ic_language = 2131165362;
        public static int ic_launcher_background = 2131165363;
        public static int ic_launcher_foreground = 2131165364;
        public static int ic_qrcode = 2131165372;
        public static int input_bg = 2131165374;

        private drawable() {
        }
    }

    public static final class id {
        public static int btnAccept = 2131230825;
        public static int btnAction = 2131230826;
        public static int btnAddManual = 2131230827;
        public static int btnAddTime = 2131230828;
        public static int btnBack = 2131230829;
        public static int btnBackToMain = 2131230830;
        public static int btnBarberLogin = 2131230831;
        public static int btnChangeBarber = 2131230832;
        public static int btnChangeLangMain = 2131230833;
        public static int btnCustAction = 2131230834;
        public static int btnCustomerLogin = 2131230835;
        public static int btnDialogAdd = 2131230836;
        public static int btnDialogCancel = 2131230837;
        public static int btnEndCall = 2131230838;
        public static int btnLogout = 2131230839;
        public static int btnLogoutDialog = 2131230840;
        public static int btnMainAction = 2131230841;
        public static int btnMute = 2131230842;
        public static int btnNextCustomer = 2131230843;
        public static int btnReject = 2131230844;
        public static int btnRenew = 2131230845;
        public static int btnScanQR = 2131230846;
        public static int btnShowMyQR = 2131230847;
        public static int btnSpeaker = 2131230848;
        public static int btn_delete_account = 2131230849;
        public static int cbRememberMe = 2131230855;
        public static int etCustName = 2131230933;
        public static int etCustPassword = 2131230934;
        public static int etDialogName = 2131230935;
        public static int etEmail = 2131230936;
        public static int etFullName = 2131230937;
        public static int etPassword = 2131230938;
        public static int etPhone = 2131230939;
        public static int etPromoCode = 2131230940;
        public static int etShopCode = 2131230941;
        public static int imgBarberLogo = 2131230985;
        public static int imgBellIcon = 2131230986;
        public static int imgManualIcon = 2131230987;
        public static int imgShopLogo = 2131230988;
        public static int layoutActions = 2131231001;
        public static int lvCustomers = 2131231011;
        public static int lvQueue = 2131231012;
        public static int tvCallStatus = 2131231246;
        public static int tvCallerName = 2131231247;
        public static int tvCustomerName = 2131231248;
        public static int tvEmptyQueue = 2131231249;
        public static int tvIndex = 2131231250;
        public static int tvLockMessage = 2131231251;
        public static int tvName = 2131231252;
        public static int tvPrivacy = 2131231253;
        public static int tvQueueCount = 2131231254;
        public static int tvShopCode = 2131231255;
        public static int tvSwitchMode = 2131231256;
        public static int tvTerms = 2131231257;
        public static int tvTitle = 2131231258;
        public static int tvTopStatus = 2131231259;
        public static int tvWaitCount = 2131231260;

        private id() {
        }
    }

    public static final class color {
        public static int bg_dark = 2131034145;
        public static int black = 2131034146;
        public static int blue_end = 2131034147;
        public static int blue_start = 2131034148;
        public static int btn_blue = 2131034159;
        public static int btn_green = 2131034160;
        public static int btn_grey = 2131034161;
        public static int btn_red = 2131034162;
        public static int card_bg = 2131034167;
        public static int gold_end = 2131034229;
        public static int gold_primary = 2131034230;
        public static int gold_start = 2131034231;
        public static int purple_200 = 2131034895;
        public static int purple_500 = 2131034896;
        public static int purple_700 = 2131034897;
        public static int teal_200 = 2131034910;
        public static int teal_700 = 2131034911;
        public static int text_light = 2131034912;
        public static int white = 2131034915;

        private color() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;

        private xml() {
        }
    }

    public static final class layout {
        public static int activity_barber_auth = 2131427356;
        public static int activity_barber_dashboard = 2131427357;
        public static int activity_customer_auth = 2131427358;
        public static int activity_customer_track = 2131427359;
        public static int activity_main = 2131427360;
        public static int dialog_active_call = 2131427379;
        public static int dialog_add_customer = 2131427380;
        public static int dialog_renew_subscription = 2131427381;
        public static int item_queue = 2131427384;
        public static int item_queue_customer = 2131427385;
        public static int list_item_queue = 2131427386;

        private layout() {
        }
    }

    public static final class string {
        public static int accept = 2131755035;
        public static int account_deleted = 2131755036;
        public static int add_manual = 2131755037;
        public static int app_name = 2131755039;
        public static int barber_login = 2131755042;
        public static int barber_login_title = 2131755043;
        public static int book_now = 2131755044;
        public static int call_customer = 2131755051;
        public static int call_customer_format = 2131755052;
        public static int cancel = 2131755060;
        public static int cancel_booking = 2131755061;
        public static int checking_status = 2131755065;
        public static int choose_language = 2131755066;
        public static int confirm_delete_msg = 2131755086;
        public static int confirm_delete_title = 2131755087;
        public static int contact_whatsapp = 2131755088;
        public static int create_account_btn = 2131755090;
        public static int create_account_title = 2131755091;
        public static int cust_name_hint = 2131755092;
        public static int cust_pass_hint = 2131755093;
        public static int customer_auth_title = 2131755094;
        public static int customer_coming = 2131755095;
        public static int customer_default = 2131755096;
        public static int customer_login = 2131755097;
        public static int delete_acc_btn = 2131755099;
        public static int dialog_add = 2131755100;
        public static int dialog_hint = 2131755101;
        public static int dialog_title = 2131755102;
        public static int email = 2131755103;
        public static int enter_queue_btn = 2131755104;
        public static int fill_fields = 2131755114;
        public static int finish_customer = 2131755115;
        public static int finish_customer_format = 2131755116;
        public static int firebase_database_url = 2131755117;
        public static int full_name = 2131755118;
        public static int gcm_defaultSenderId = 2131755119;
        public static int google_api_key = 2131755120;
        public static int google_app_id = 2131755121;
        public static int google_crash_reporting_api_key = 2131755122;
        public static int google_storage_bucket = 2131755123;
        public static int have_account_switch = 2131755124;
        public static int home_btn = 2131755126;
        public static int im_coming = 2131755128;
        public static int image_updated = 2131755129;
        public static int loading = 2131755140;
        public static int login_btn = 2131755141;
        public static int logout = 2131755142;
        public static int new_booking_msg = 2131755243;
        public static int new_booking_title = 2131755244;
        public static int no_account_switch = 2131755245;
        public static int no_customers = 2131755246;
        public static int password = 2131755247;
        public static int phone_number = 2131755253;
        public static int privacy_text = 2131755254;
        public static int project_id = 2131755255;
        public static int queue_count = 2131755256;
        public static int queue_count_format = 2131755257;
        public static int queue_list_label = 2131755258;
        public static int register_btn = 2131755259;
        public static int reject = 2131755260;
        public static int remember_me = 2131755261;
        public static int shop_code = 2131755266;
        public static int shop_code_format = 2131755267;
        public static int shop_code_hint = 2131755268;
        public static int start_cutting = 2131755271;
        public static int start_cutting_format = 2131755272;
        public static int status_title = 2131755274;
        public static int subscription_expired_msg = 2131755275;
        public static int subscription_expired_title = 2131755276;
        public static int subscription_renewed = 2131755277;
        public static int terms_text = 2131755278;
        public static int upload_failed = 2131755279;
        public static int uploading_image = 2131755280;
        public static int waiting_queue = 2131755281;
        public static int welcome_msg = 2131755282;
        public static int whatsapp_error = 2131755283;
        public static int write_name = 2131755284;
        public static int yes_delete = 2131755285;

        private string() {
        }
    }
}
