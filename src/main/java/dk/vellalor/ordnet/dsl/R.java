package dk.vellalor.ordnet.dsl;

public final class R {
    public static final class animator {
        public static final int fragment_slide_left_enter=0x7f040000;
    }
    public static final class menu {
        public static final int activity_main=0x7f090000;
    }
    public static final class style {
        public static final int ActionBar=0x7f070002;
        public static final int ActionBarTabStyle_Dsl=0x7f070003;
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int DSL_ActionBar_Text=0x7f070004;
    }
    public static final class color {
        public static final int app_color=0x7f050000;
        public static final int app_color_selected=0x7f050001;
        public static final int bg_color=0x7f050002;
        public static final int tab_bg=0x7f050003;
    }
    public static final class dimen {
        public static final int actionbar_title_font_size=0x7f080000;
    }
    public static final class drawable {
        public static final int button_addword=0x7f020000;
        public static final int button_addword_bg=0x7f020001;
        public static final int button_addword_bg_pressed=0x7f020002;
        public static final int button_historic=0x7f020003;
        public static final int button_historic_bg=0x7f020004;
        public static final int button_historic_bg_pressed=0x7f020005;
        public static final int button_search=0x7f020006;
        public static final int button_search_bg=0x7f020007;
        public static final int button_search_bg_pressed=0x7f020008;
        public static final int button_settings=0x7f020009;
        public static final int button_settings_bg=0x7f02000a;
        public static final int button_settings_bg_pressed=0x7f02000b;
        public static final int button_text_addword=0x7f02000c;
        public static final int button_text_historic=0x7f02000d;
        public static final int button_text_settings=0x7f02000e;
        public static final int header_bg=0x7f02000f;
        public static final int ic_clear_search=0x7f020010;
        public static final int ic_favorite=0x7f020011;
        public static final int ic_launcher=0x7f020012;
        public static final int ic_menu_share=0x7f020013;
        public static final int ic_no_favorite=0x7f020014;
        public static final int ic_tab_favorite=0x7f020015;
        public static final int ic_tab_favorite_selected=0x7f020016;
        public static final int ic_tab_favorite_unselected=0x7f020017;
        public static final int ic_tab_home=0x7f020018;
        public static final int ic_tab_home_selected=0x7f020019;
        public static final int ic_tab_home_unselected=0x7f02001a;
        public static final int ic_tab_search=0x7f02001b;
        public static final int ic_tab_search_selected=0x7f02001c;
        public static final int ic_tab_search_unselected=0x7f02001d;
        public static final int ic_tab_settings=0x7f02001e;
        public static final int ic_tab_settings_selected=0x7f02001f;
        public static final int ic_tab_settings_unselected=0x7f020020;
        public static final int logo=0x7f020021;
        public static final int segment=0x7f020022;
        public static final int tab=0x7f020023;
        public static final int tab_indicator=0x7f020024;
        public static final int textfield=0x7f020025;
        public static final int watermark=0x7f020026;
    }
    public static final class id {
        public static final int DagensOrd=0x7f0a0011;
        public static final int TextView01=0x7f0a0001;
        public static final int TextView02=0x7f0a0005;
        public static final int TextView03=0x7f0a0007;
        public static final int addWordFragment=0x7f0a0000;
        public static final int btnAddThisWord=0x7f0a0009;
        public static final int btnClear=0x7f0a0017;
        public static final int btnHistoric=0x7f0a002d;
        public static final int btnNotification=0x7f0a002a;
        public static final int btnRate=0x7f0a0023;
        public static final int btnSearch=0x7f0a0010;
        public static final int btnShare=0x7f0a0024;
        public static final int clearSearch=0x7f0a001b;
        public static final int commentsTextEdit=0x7f0a0004;
        public static final int copyrightLabel=0x7f0a0025;
        public static final int copyrightText=0x7f0a0026;
        public static final int detail=0x7f0a001a;
        public static final int editTextSearch=0x7f0a000f;
        public static final int emailTextEdit=0x7f0a0008;
        public static final int empty=0x7f0a0015;
        public static final int emptyTextView=0x7f0a0020;
        public static final int favorite=0x7f0a0031;
        public static final int favorites=0x7f0a000b;
        public static final int historicLayer=0x7f0a001d;
        public static final int historicList=0x7f0a001e;
        public static final int historic_settings=0x7f0a002b;
        public static final int homeFragment=0x7f0a000d;
        public static final int listHeaderTitle=0x7f0a0016;
        public static final int list_header=0x7f0a000c;
        public static final int loader=0x7f0a0014;
        public static final int main_view=0x7f0a0018;
        public static final int master=0x7f0a0019;
        public static final int menu_favorite=0x7f0a0034;
        public static final int menu_settings=0x7f0a0035;
        public static final int menu_share=0x7f0a0033;
        public static final int nameTextEdit=0x7f0a0006;
        public static final int notificationLabel=0x7f0a0027;
        public static final int notification_settings=0x7f0a0028;
        public static final int search=0x7f0a001c;
        public static final int searchResultList=0x7f0a001f;
        public static final int search_bar=0x7f0a000e;
        public static final int share=0x7f0a0032;
        public static final int sharinglabel=0x7f0a0022;
        public static final int textView1=0x7f0a0003;
        public static final int textViewHistoric=0x7f0a002c;
        public static final int textViewNotification=0x7f0a0029;
        public static final int topText=0x7f0a0021;
        public static final int versionLabel=0x7f0a002e;
        public static final int versionText=0x7f0a002f;
        public static final int watermark=0x7f0a0012;
        public static final int webView=0x7f0a0013;
        public static final int wordFragment=0x7f0a0030;
        public static final int wordFragmentTablet=0x7f0a000a;
        public static final int wordTextEdit=0x7f0a0002;
    }
    public static final class layout {
        public static final int add_word=0x7f030000;
        public static final int detail=0x7f030001;
        public static final int favorites=0x7f030002;
        public static final int home=0x7f030003;
        public static final int list_header=0x7f030004;
        public static final int main=0x7f030005;
        public static final int master=0x7f030006;
        public static final int search=0x7f030007;
        public static final int segment_indicator=0x7f030008;
        public static final int settings=0x7f030009;
        public static final int word=0x7f03000a;
    }
    public static final class string {
        public static final int BASE_URL=0x7f060000;
        public static final int HOME_FEED=0x7f060001;
        public static final int SERVER=0x7f060002;
        public static final int SERVER_AUTOCOMPLETE=0x7f060003;
        public static final int SERVER_DEBUG=0x7f060004;
        public static final int SHORTEN_APP_NAME=0x7f060005;
        public static final int WORD_URL=0x7f060006;
        public static final int add_this_word=0x7f060007;
        public static final int add_this_word_comments=0x7f060008;
        public static final int add_this_word_mail=0x7f060009;
        public static final int add_this_word_name=0x7f06000a;
        public static final int add_this_word_send=0x7f06000b;
        public static final int add_this_word_thanks=0x7f06000c;
        public static final int add_this_word_word=0x7f06000d;
        public static final int app_name=0x7f06000e;
        public static final int app_name_capitalize=0x7f06000f;
        public static final int clear=0x7f060010;
        public static final int clearFavorites=0x7f060011;
        public static final int clearHistoric=0x7f060012;
        public static final int clear_search=0x7f060013;
        public static final int confirm=0x7f060037;
        public static final int copyright=0x7f060014;
        public static final int copyright_text=0x7f060015;
        public static final int empty_favorites=0x7f060016;
        public static final int historic=0x7f060017;
        public static final int install_it=0x7f060018;
        public static final int install_other_message=0x7f060019;
        public static final int install_other_title=0x7f06001a;
        public static final int no_data=0x7f06001b;
        public static final int no_internet_connection=0x7f06001c;
        public static final int no_internet_connection_long=0x7f06001d;
        public static final int notification_message=0x7f06001e;
        public static final int notification_title=0x7f06001f;
        public static final int open_external_message=0x7f060020;
        public static final int open_external_title=0x7f060021;
        public static final int open_it=0x7f060022;
        public static final int open_other_message=0x7f060023;
        public static final int open_other_title=0x7f060024;
        public static final int rate_app=0x7f060025;
        public static final int settings=0x7f060026;
        public static final int settings_historic=0x7f060027;
        public static final int settings_notification=0x7f060028;
        public static final int settings_text=0x7f060029;
        public static final int settings_version=0x7f06002a;
        public static final int share=0x7f06002b;
        public static final int share_app=0x7f06002c;
        public static final int share_app_messsage=0x7f06002d;
        public static final int share_word_message=0x7f06002e;
        public static final int share_word_subject=0x7f06002f;
        public static final int tab_favorite=0x7f060030;
        public static final int tab_favorite_tablet=0x7f060031;
        public static final int tab_historic_tablet=0x7f060032;
        public static final int tab_home=0x7f060033;
        public static final int tab_search=0x7f060034;
        public static final int tab_settings=0x7f060035;
        public static final int unconfirm=0x7f060036;
    }
}
