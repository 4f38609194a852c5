package com.minelia.android.free;

public final class R {
    public static final class anim {
        public static final int translate_view_down_in=0x7f040000;
        public static final int translate_view_down_out=0x7f040001;
        public static final int translate_view_up_in=0x7f040002;
        public static final int translate_view_up_out=0x7f040003;
    }
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int keywords=0x7f010003;
        public static final int primaryTextColor=0x7f010001;
        public static final int refreshInterval=0x7f010004;
        public static final int secondaryTextColor=0x7f010002;
    }
    public static final class color {
        public static final int app_primary_background_color=0x7f060001;
        public static final int app_primary_edit_text_color=0x7f060002;
        public static final int app_primary_foreground_color=0x7f060000;
    }
    public static final class drawable {
        public static final int ambackrepeat=0x7f020000;
        public static final int ambgrepeat=0x7f020001;
        public static final int amclock_64x64=0x7f020002;
        public static final int amlogo_197x80=0x7f020003;
        public static final int arrow_left=0x7f020004;
        public static final int arrow_right=0x7f020005;
        public static final int backrepeat=0x7f020006;
        public static final int bgrepeat=0x7f020007;
        public static final int brush1=0x7f020008;
        public static final int brush2=0x7f020009;
        public static final int brush3=0x7f02000a;
        public static final int brush4=0x7f02000b;
        public static final int brush_color_black=0x7f02000c;
        public static final int brush_color_white=0x7f02000d;
        public static final int brush_size_1=0x7f02000e;
        public static final int brush_size_2=0x7f02000f;
        public static final int brush_size_3=0x7f020010;
        public static final int brush_size_4=0x7f020011;
        public static final int brush_size_5=0x7f020012;
        public static final int brush_size_6=0x7f020013;
        public static final int camera=0x7f020014;
        public static final int clear=0x7f020015;
        public static final int clearphoto=0x7f020016;
        public static final int custom_button_background=0x7f020017;
        public static final int email=0x7f020018;
        public static final int facebook=0x7f020019;
        public static final int facebook_icon=0x7f02001a;
        public static final int fullscreen_off=0x7f02001b;
        public static final int fullscreen_on=0x7f02001c;
        public static final int icon=0x7f02001d;
        public static final int menu_clear=0x7f02001e;
        public static final int menu_save=0x7f02001f;
        public static final int menu_share=0x7f020020;
        public static final int photo=0x7f020021;
        public static final int playback=0x7f020022;
        public static final int save=0x7f020023;
        public static final int share=0x7f020024;
        public static final int site_icon=0x7f020025;
        public static final int minelia_logo_300x126=0x7f020026;
        public static final int minelia_logo_600x251=0x7f020027;
        public static final int star7_green=0x7f020028;
        public static final int star7_multi_green=0x7f020029;
        public static final int star7_multi_pink=0x7f02002a;
        public static final int star7_multi_purple=0x7f02002b;
        public static final int star7_multi_white=0x7f02002c;
        public static final int star7_multi_yellow=0x7f02002d;
        public static final int star7_pink=0x7f02002e;
        public static final int star7_purple=0x7f02002f;
        public static final int star7_white=0x7f020030;
        public static final int star7_yellow=0x7f020031;
        public static final int star_green=0x7f020032;
        public static final int star_multi_green=0x7f020033;
        public static final int star_multi_pink=0x7f020034;
        public static final int star_multi_purple=0x7f020035;
        public static final int star_multi_white=0x7f020036;
        public static final int star_multi_yellow=0x7f020037;
        public static final int star_pink=0x7f020038;
        public static final int star_purple=0x7f020039;
        public static final int star_white=0x7f02003a;
        public static final int star_yellow=0x7f02003b;
        public static final int sun_green=0x7f02003c;
        public static final int sun_multi_green=0x7f02003d;
        public static final int sun_multi_pink=0x7f02003e;
        public static final int sun_multi_purple=0x7f02003f;
        public static final int sun_multi_white=0x7f020040;
        public static final int sun_multi_yellow=0x7f020041;
        public static final int sun_pink=0x7f020042;
        public static final int sun_purple=0x7f020043;
        public static final int sun_white=0x7f020044;
        public static final int sun_yellow=0x7f020045;
        public static final int tools=0x7f020046;
        public static final int twitter=0x7f020047;
        public static final int undo=0x7f020048;
    }
    public static final class id {
        public static final int appListBackButton=0x7f080002;
        public static final int appListTitleTextView=0x7f080000;
        public static final int appListWebView=0x7f080001;
        public static final int imageView1=0x7f08007b;
        public static final int linearLayout1=0x7f080068;
        public static final int linearLayout2=0x7f08007c;
        public static final int menuAppListButton=0x7f080062;
        public static final int menuAppListButtonGroup=0x7f080061;
        public static final int menuAppListButtonTextView=0x7f080063;
        public static final int menuBackButton=0x7f080065;
        public static final int menuBackgroundColor1=0x7f080006;
        public static final int menuBackgroundColor2=0x7f080007;
        public static final int menuBackgroundColor3=0x7f080008;
        public static final int menuBackgroundColor4=0x7f080009;
        public static final int menuBackgroundColorDescTextView=0x7f080004;
        public static final int menuBackgroundColorGroup=0x7f080003;
        public static final int menuBrushBackgroundColorGroup1=0x7f080005;
        public static final int menuBrushColor1=0x7f08000d;
        public static final int menuBrushColor10=0x7f080018;
        public static final int menuBrushColor11=0x7f080019;
        public static final int menuBrushColor12=0x7f08001a;
        public static final int menuBrushColor2=0x7f08000e;
        public static final int menuBrushColor3=0x7f08000f;
        public static final int menuBrushColor4=0x7f080010;
        public static final int menuBrushColor5=0x7f080012;
        public static final int menuBrushColor6=0x7f080013;
        public static final int menuBrushColor7=0x7f080014;
        public static final int menuBrushColor8=0x7f080015;
        public static final int menuBrushColor9=0x7f080017;
        public static final int menuBrushColorDescTextView=0x7f08000b;
        public static final int menuBrushColorGroup=0x7f08000a;
        public static final int menuBrushColorGroup1=0x7f08000c;
        public static final int menuBrushColorGroup2=0x7f080011;
        public static final int menuBrushColorGroup3=0x7f080016;
        public static final int menuBrushImage1=0x7f080025;
        public static final int menuBrushImage10=0x7f08002f;
        public static final int menuBrushImage11=0x7f080030;
        public static final int menuBrushImage12=0x7f080031;
        public static final int menuBrushImage13=0x7f080033;
        public static final int menuBrushImage14=0x7f080034;
        public static final int menuBrushImage15=0x7f080035;
        public static final int menuBrushImage16=0x7f080036;
        public static final int menuBrushImage17=0x7f080037;
        public static final int menuBrushImage18=0x7f080038;
        public static final int menuBrushImage19=0x7f08003a;
        public static final int menuBrushImage2=0x7f080026;
        public static final int menuBrushImage20=0x7f08003b;
        public static final int menuBrushImage21=0x7f08003c;
        public static final int menuBrushImage22=0x7f08003d;
        public static final int menuBrushImage23=0x7f08003e;
        public static final int menuBrushImage24=0x7f08003f;
        public static final int menuBrushImage3=0x7f080027;
        public static final int menuBrushImage4=0x7f080028;
        public static final int menuBrushImage5=0x7f080029;
        public static final int menuBrushImage6=0x7f08002a;
        public static final int menuBrushImage7=0x7f08002c;
        public static final int menuBrushImage8=0x7f08002d;
        public static final int menuBrushImage9=0x7f08002e;
        public static final int menuBrushImageDescTextView=0x7f080023;
        public static final int menuBrushImageGroup=0x7f080022;
        public static final int menuBrushImageGroup1=0x7f080024;
        public static final int menuBrushImageGroup2=0x7f08002b;
        public static final int menuBrushImageGroup3=0x7f080032;
        public static final int menuBrushImageGroup4=0x7f080039;
        public static final int menuBrushImageWidth1=0x7f080043;
        public static final int menuBrushImageWidth2=0x7f080044;
        public static final int menuBrushImageWidth3=0x7f080045;
        public static final int menuBrushImageWidth4=0x7f080046;
        public static final int menuBrushImageWidth5=0x7f080047;
        public static final int menuBrushImageWidth6=0x7f080048;
        public static final int menuBrushImageWidthDescTextView=0x7f080041;
        public static final int menuBrushImageWidthGroup=0x7f080040;
        public static final int menuBrushImageWidthGroup1=0x7f080042;
        public static final int menuBrushWidth1=0x7f08001e;
        public static final int menuBrushWidth2=0x7f08001f;
        public static final int menuBrushWidth3=0x7f080020;
        public static final int menuBrushWidth4=0x7f080021;
        public static final int menuBrushWidthDescTextView=0x7f08001c;
        public static final int menuBrushWidthGroup=0x7f08001b;
        public static final int menuBrushWidthGroup1=0x7f08001d;
        public static final int menuButtonGroup=0x7f080049;
        public static final int menuButtonGroup2=0x7f080057;
        public static final int menuClearBackgroundPhotoButton=0x7f08005f;
        public static final int menuClearBackgroundPhotoButtonGroup=0x7f08005e;
        public static final int menuClearBackgroundPhotoButtonTextView=0x7f080060;
        public static final int menuClearButton=0x7f08004f;
        public static final int menuClearButtonGroup=0x7f08004e;
        public static final int menuClearButtonTextView=0x7f080050;
        public static final int menuDrawingCanvasClear=0x7f08009f;
        public static final int menuDrawingCanvasMenu=0x7f0800a0;
        public static final int menuDrawingCanvasSave=0x7f0800a2;
        public static final int menuDrawingCanvasShare=0x7f0800a1;
        public static final int menuDrawingImageView=0x7f08006a;
        public static final int menuFullscreenButton=0x7f08004b;
        public static final int menuFullscreenButtonGroup=0x7f08004a;
        public static final int menuFullscreenButtonStateTextView=0x7f08004d;
        public static final int menuFullscreenButtonTextView=0x7f08004c;
        public static final int menuImportCameraPhotoButton=0x7f080059;
        public static final int menuImportCameraPhotoButtonGroup=0x7f080058;
        public static final int menuImportCameraPhotoButtonTextView=0x7f08005a;
        public static final int menuImportGalleryPhotoButton=0x7f08005c;
        public static final int menuImportGalleryPhotoButtonGroup=0x7f08005b;
        public static final int menuImportGalleryPhotoButtonTextView=0x7f08005d;
        public static final int menuSaveButton=0x7f080055;
        public static final int menuSaveButtonGroup=0x7f080054;
        public static final int menuSaveButtonTextView=0x7f080056;
        public static final int menuShareButton=0x7f080052;
        public static final int menuShareButtonGroup=0x7f080051;
        public static final int menuShareButtonTextView=0x7f080053;
        public static final int menuUpgradeButton=0x7f080064;
        public static final int shareBackButton=0x7f08007a;
        public static final int shareButtonGroup=0x7f08006d;
        public static final int shareDescTextView=0x7f080067;
        public static final int shareEmailButton=0x7f080072;
        public static final int shareEmailButtonGroup=0x7f080071;
        public static final int shareEmailButtonTextView=0x7f080073;
        public static final int shareFacebookButton=0x7f080075;
        public static final int shareFacebookButtonGroup=0x7f080074;
        public static final int shareFacebookTextView=0x7f080076;
        public static final int shareRotateLeftButton=0x7f080069;
        public static final int shareRotateRightButton=0x7f08006b;
        public static final int shareSiteButton=0x7f08006f;
        public static final int shareSiteButtonGroup=0x7f08006e;
        public static final int shareSiteButtonTextView=0x7f080070;
        public static final int shareTitleTextView=0x7f080066;
        public static final int shareTwitterButton=0x7f080078;
        public static final int shareTwitterButtonGroup=0x7f080077;
        public static final int shareTwitterButtonTextView=0x7f080079;
        public static final int shareTypeTextView=0x7f08006c;
        public static final int splashStep1TextView=0x7f08007d;
        public static final int splashStep2TextView=0x7f08007e;
        public static final int splashStep3TextView=0x7f08007f;
        public static final int splashStep4TextView=0x7f080080;
        public static final int toolbarBackgroundColorButton=0x7f080087;
        public static final int toolbarBrushColorButton=0x7f080083;
        public static final int toolbarBrushColorSizeButton=0x7f080084;
        public static final int toolbarBrushImageButton=0x7f080085;
        public static final int toolbarBrushImageSizeButton=0x7f080086;
        public static final int toolbarClearButton=0x7f08008a;
        public static final int toolbarFullscreenButton=0x7f080082;
        public static final int toolbarLeftButtonGroup=0x7f080081;
        public static final int toolbarPlaybackButton=0x7f080088;
        public static final int toolbarSettingsButton=0x7f08008b;
        public static final int toolbarUndoButton=0x7f080089;
        public static final int uploadBackButton=0x7f080095;
        public static final int uploadCancelButton=0x7f080090;
        public static final int uploadCaptionEditText=0x7f08008f;
        public static final int uploadCaptionTextView=0x7f08008e;
        public static final int uploadDescTextView=0x7f08008d;
        public static final int uploadOkButton=0x7f080091;
        public static final int uploadPreviewCaptionTextView=0x7f080093;
        public static final int uploadPreviewImageView=0x7f080094;
        public static final int uploadPreviewTitleTextView=0x7f080092;
        public static final int uploadTitleTextView=0x7f08008c;
        public static final int uploadUsernamePasswordGroup=0x7f080098;
        public static final int userCredentialsCancelButton=0x7f08009d;
        public static final int userCredentialsDescTextView=0x7f080097;
        public static final int userCredentialsOkButton=0x7f08009e;
        public static final int userCredentialsPasswordEditText=0x7f08009c;
        public static final int userCredentialsPasswordTextView=0x7f08009b;
        public static final int userCredentialsTitleTextView=0x7f080096;
        public static final int userCredentialsUsernameEditText=0x7f08009a;
        public static final int userCredentialsUsernameTextView=0x7f080099;
    }
    public static final class layout {
        public static final int app_list=0x7f030000;
        public static final int main=0x7f030001;
        public static final int menu=0x7f030002;
        public static final int share=0x7f030003;
        public static final int splash=0x7f030004;
        public static final int toolbar=0x7f030005;
        public static final int upload=0x7f030006;
        public static final int user_credentials=0x7f030007;
    }
    public static final class menu {
        public static final int drawing_canvas_menu=0x7f070000;
    }
    public static final class string {
        public static final int app_friendly_name=0x7f050002;
        public static final int app_list_title=0x7f050026;
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
        public static final int menu_app_list_button_desc=0x7f050024;
        public static final int menu_app_list_button_text=0x7f050023;
        public static final int menu_bgcolor_desc=0x7f05000f;
        public static final int menu_brushcolor_desc=0x7f050010;
        public static final int menu_brushimage_desc=0x7f050012;
        public static final int menu_brushimagewidth_desc=0x7f050013;
        public static final int menu_brushwidth_desc=0x7f050011;
        public static final int menu_clear_bg_photo_button_desc=0x7f050022;
        public static final int menu_clear_bg_photo_button_text=0x7f050021;
        public static final int menu_clear_button_desc=0x7f050018;
        public static final int menu_clear_button_text=0x7f050017;
        public static final int menu_fullscreen_button_desc=0x7f050016;
        public static final int menu_fullscreen_button_text=0x7f050014;
        public static final int menu_fullscreen_status_text=0x7f050015;
        public static final int menu_import_camera_photo_button_desc=0x7f050020;
        public static final int menu_import_camera_photo_button_text=0x7f05001f;
        public static final int menu_import_gallery_photo_button_desc=0x7f05001e;
        public static final int menu_import_gallery_photo_button_text=0x7f05001d;
        public static final int menu_save_button_desc=0x7f05001c;
        public static final int menu_save_button_text=0x7f05001b;
        public static final int menu_share_button_desc=0x7f05001a;
        public static final int menu_share_button_text=0x7f050019;
        public static final int menu_title=0x7f05000e;
        public static final int menu_upgrade_desc=0x7f050025;
        public static final int share_desc=0x7f050028;
        public static final int share_email_button_desc=0x7f050033;
        public static final int share_email_button_text=0x7f050032;
        public static final int share_facebook_button_desc=0x7f05002d;
        public static final int share_facebook_button_text=0x7f05002c;
        public static final int share_rotate_button_left=0x7f05002a;
        public static final int share_rotate_button_right=0x7f05002b;
        public static final int share_site_button_desc=0x7f050031;
        public static final int share_site_button_text=0x7f050030;
        public static final int share_title=0x7f050027;
        public static final int share_twitter_button_desc=0x7f05002f;
        public static final int share_twitter_button_text=0x7f05002e;
        public static final int share_type=0x7f050029;
        public static final int shared_shake_go_back_desc=0x7f050003;
        public static final int toolbar_background_color_button_desc=0x7f050009;
        public static final int toolbar_brush_color_button_desc=0x7f050005;
        public static final int toolbar_brush_color_size_button_desc=0x7f050006;
        public static final int toolbar_brush_image_button_desc=0x7f050007;
        public static final int toolbar_brush_image_size_button_desc=0x7f050008;
        public static final int toolbar_clear_button_desc=0x7f05000c;
        public static final int toolbar_fullscreen_button_desc=0x7f050004;
        public static final int toolbar_playback_button_desc=0x7f05000a;
        public static final int toolbar_settings_button_desc=0x7f05000d;
        public static final int toolbar_undo_button_desc=0x7f05000b;
        public static final int upload_cancel_button=0x7f050038;
        public static final int upload_caption_default=0x7f050036;
        public static final int upload_caption_label=0x7f050034;
        public static final int upload_facebook_desc=0x7f05003a;
        public static final int upload_facebook_title=0x7f050039;
        public static final int upload_facebook_upload_failed=0x7f05003c;
        public static final int upload_facebook_upload_succeeded=0x7f05003d;
        public static final int upload_facebook_upload_succeeded_desc=0x7f05003e;
        public static final int upload_facebook_uploading=0x7f05003b;
        public static final int upload_ok_button=0x7f050037;
        public static final int upload_preview_label=0x7f050035;
        public static final int upload_site_desc=0x7f050046;
        public static final int upload_site_title=0x7f050045;
        public static final int upload_site_upload_failed=0x7f050048;
        public static final int upload_site_upload_succeeded=0x7f050049;
        public static final int upload_site_upload_succeeded_desc=0x7f05004a;
        public static final int upload_site_uploading=0x7f050047;
        public static final int upload_twitter_desc=0x7f050040;
        public static final int upload_twitter_title=0x7f05003f;
        public static final int upload_twitter_upload_failed=0x7f050042;
        public static final int upload_twitter_upload_succeeded=0x7f050043;
        public static final int upload_twitter_upload_succeeded_desc=0x7f050044;
        public static final int upload_twitter_uploading=0x7f050041;
        public static final int user_credentials_cancel_button=0x7f050050;
        public static final int user_credentials_desc=0x7f05004c;
        public static final int user_credentials_ok_button=0x7f05004f;
        public static final int user_credentials_password_label=0x7f05004e;
        public static final int user_credentials_title=0x7f05004b;
        public static final int user_credentials_username_label=0x7f05004d;
    }
    public static final class styleable {
        /** Attributes that can be used with a com_admob_android_ads_AdView.
           @see #com_admob_android_ads_AdView_backgroundColor
           @see #com_admob_android_ads_AdView_keywords
           @see #com_admob_android_ads_AdView_primaryTextColor
           @see #com_admob_android_ads_AdView_refreshInterval
           @see #com_admob_android_ads_AdView_secondaryTextColor
         */
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004
        };
        /**
          <p>This symbol is the offset where the backgroundColor
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
        */
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        /**
          <p>This symbol is the offset where the keywords
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
        */
        public static final int com_admob_android_ads_AdView_keywords = 3;
        /**
          <p>This symbol is the offset where the primaryTextColor
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
        */
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        /**
          <p>This symbol is the offset where the refreshInterval
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
        */
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        /**
          <p>This symbol is the offset where the secondaryTextColor
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
        */
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
    };
}
