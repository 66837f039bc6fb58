package com.meltara.pullmeapp;

public final class R {
    public static final class anim {
        public static final int fadeoff=0x7f040000;
        public static final int fadeon=0x7f040001;
        public static final int scale=0x7f040002;
        public static final int slidein=0x7f040003;
        public static final int slideinleft=0x7f040004;
        public static final int slideout=0x7f040005;
    }
    public static final class array {
        public static final int languages=0x7f060000;
        public static final int languages_values=0x7f060001;
        public static final int types=0x7f060002;
        public static final int types_values=0x7f060003;
    }
    public static final class attr {
        public static final int dragndrop_background=0x7f010003;
        public static final int expanded_height=0x7f010001;
        public static final int grabber=0x7f010002;
        public static final int min=0x7f010005;
        public static final int normal_height=0x7f010000;
        public static final int remove_mode=0x7f010004;
    }
    public static final class color {
        public static final int airplanecolor=0x7f070010;
        public static final int background=0x7f070001;
        public static final int batterycolor=0x7f07000f;
        public static final int bluetoothcolor=0x7f07000b;
        public static final int homebuttoncolor=0x7f07000d;
        public static final int lightcolor=0x7f070007;
        public static final int nfccolor=0x7f07000c;
        public static final int recentcolor=0x7f070006;
        public static final int recentscolor=0x7f07000e;
        public static final int settingscolor=0x7f070008;
        public static final int slidelauncherback=0x7f070003;
        public static final int systemsettingscolor=0x7f07000a;
        public static final int textcolordark=0x7f070005;
        public static final int textcolorlight=0x7f070004;
        public static final int transpblack=0x7f070000;
        public static final int transpwhite=0x7f070002;
        public static final int wificolor=0x7f070009;
    }
    public static final class drawable {
        public static final int airplane=0x7f020000;
        public static final int av_play_over_video=0x7f020001;
        public static final int background_item_dark=0x7f020002;
        public static final int background_item_light=0x7f020003;
        public static final int battery=0x7f020004;
        public static final int bluetooth=0x7f020005;
        public static final int button_background_dark=0x7f020006;
        public static final int content_import_export=0x7f020007;
        public static final int device_access_brightness_high_dark=0x7f020008;
        public static final int device_access_brightness_high_light=0x7f020009;
        public static final int device_access_brightness_low_dark=0x7f02000a;
        public static final int device_access_brightness_low_light=0x7f02000b;
        public static final int flashlight=0x7f02000c;
        public static final int home=0x7f02000d;
        public static final int homeswipe=0x7f02000e;
        public static final int homeswipe_launch=0x7f02000f;
        public static final int ic_contact_picture=0x7f020010;
        public static final int ic_launcher=0x7f020011;
        public static final int ic_launcher_bw=0x7f020012;
        public static final int lastpic=0x7f020013;
        public static final int link=0x7f020014;
        public static final int navigation_cancel_dark=0x7f020015;
        public static final int nfc=0x7f020016;
        public static final int recents=0x7f020017;
        public static final int smallicon=0x7f020018;
        public static final int wifi=0x7f020019;
    }
    public static final class id {
        public static final int Jmeno=0x7f0a000e;
        public static final int addapplicationbutton=0x7f0a0019;
        public static final int addcontactsbutton=0x7f0a0027;
        public static final int addlinkbutton=0x7f0a0028;
        public static final int appbuttons=0x7f0a0026;
        public static final int bottom=0x7f0a002d;
        public static final int bottombordersize=0x7f0a0025;
        public static final int button=0x7f0a0030;
        public static final int buttons=0x7f0a001d;
        public static final int color=0x7f0a002f;
        public static final int color_picker_view=0x7f0a0005;
        public static final int contactchecked=0x7f0a000d;
        public static final int contactslist=0x7f0a0032;
        public static final int fling=0x7f0a0000;
        public static final int gridview=0x7f0a0014;
        public static final int hex_val=0x7f0a0007;
        public static final int isselected=0x7f0a001a;
        public static final int itemImage=0x7f0a000c;
        public static final int itemName=0x7f0a0015;
        public static final int itemback=0x7f0a000b;
        public static final int itemframe=0x7f0a000a;
        public static final int itemtransp=0x7f0a0022;
        public static final int launcherheight=0x7f0a0020;
        public static final int launcherview=0x7f0a0021;
        public static final int leftlist=0x7f0a001e;
        public static final int line=0x7f0a0010;
        public static final int lineback=0x7f0a000f;
        public static final int mainlayout=0x7f0a0013;
        public static final int middlelayout=0x7f0a0031;
        public static final int mylistview=0x7f0a0017;
        public static final int name=0x7f0a0011;
        public static final int new_color_panel=0x7f0a0009;
        public static final int nobottom=0x7f0a002c;
        public static final int none=0x7f0a0001;
        public static final int okbutton=0x7f0a002e;
        public static final int old_color_panel=0x7f0a0008;
        public static final int packageName=0x7f0a001b;
        public static final int readingapps=0x7f0a0016;
        public static final int rightlist=0x7f0a001f;
        public static final int roundcorners=0x7f0a0023;
        public static final int scrollview=0x7f0a001c;
        public static final int search=0x7f0a0033;
        public static final int sidebordersize=0x7f0a0024;
        public static final int sidetouchareaheight=0x7f0a002b;
        public static final int sidetouchareawidth=0x7f0a002a;
        public static final int slide=0x7f0a0002;
        public static final int slideLeft=0x7f0a0003;
        public static final int slideRight=0x7f0a0004;
        public static final int text=0x7f0a0012;
        public static final int textView1=0x7f0a0018;
        public static final int text_hex_wrapper=0x7f0a0006;
        public static final int toucharea=0x7f0a0029;
    }
    public static final class layout {
        public static final int dialog_color_picker=0x7f030000;
        public static final int item_contact_picker=0x7f030001;
        public static final int link=0x7f030002;
        public static final int recent=0x7f030003;
        public static final int recentitem=0x7f030004;
        public static final int selectapplications=0x7f030005;
        public static final int selectapplicationsitem=0x7f030006;
        public static final int slidelauncherprefs=0x7f030007;
        public static final int slidelauncherprefsitem=0x7f030008;
        public static final int slidelauncherview=0x7f030009;
        public static final int widget=0x7f03000a;
        public static final int window_contactpicker=0x7f03000b;
    }
    public static final class string {
        public static final int activatefull=0x7f080048;
        public static final int addapplications=0x7f080056;
        public static final int addcontacts=0x7f08002d;
        public static final int addlink=0x7f080004;
        public static final int airplanesettings=0x7f080002;
        public static final int alwaysonsupport=0x7f080019;
        public static final int alwaysonsupportdesc=0x7f08001a;
        public static final int app_name=0x7f080000;
        public static final int appdetail=0x7f08005b;
        public static final int appnotfound=0x7f080042;
        public static final int appsettings=0x7f080003;
        public static final int author=0x7f08005c;
        public static final int autodarkmode=0x7f080007;
        public static final int autolanguage=0x7f080043;
        public static final int backup=0x7f080032;
        public static final int backupread=0x7f080034;
        public static final int backupsave=0x7f080033;
        public static final int badunlocker=0x7f080061;
        public static final int batterysettings=0x7f080001;
        public static final int bluetooth=0x7f080049;
        public static final int bluetoothonoff=0x7f08001f;
        public static final int bottom=0x7f08000c;
        public static final int bottombarcolor=0x7f08003d;
        public static final int bottombordersize=0x7f080023;
        public static final int buyfull=0x7f08005f;
        public static final int clicktoflashlightoff=0x7f08002a;
        public static final int clicktoshow=0x7f08002b;
        public static final int copyright=0x7f08005d;
        public static final int darkmode=0x7f080006;
        public static final int datecolor=0x7f080065;
        public static final int deletebackgroundservice=0x7f080012;
        public static final int dialog_color_picker=0x7f080066;
        public static final int editmodeoff=0x7f08001d;
        public static final int editmodeon=0x7f08001c;
        public static final int flashlightoff=0x7f08003f;
        public static final int flashlighton=0x7f08003e;
        public static final int freeversion=0x7f080040;
        public static final int home=0x7f080016;
        public static final int itemtransp=0x7f080021;
        public static final int knockforflash=0x7f080039;
        public static final int language=0x7f080044;
        public static final int layout=0x7f08002e;
        public static final int ledflashalt=0x7f080054;
        public static final int ledflashaltdesc=0x7f080055;
        public static final int lefthanddesc=0x7f080029;
        public static final int lefthanded=0x7f080047;
        public static final int leftlist=0x7f080045;
        public static final int leftside=0x7f08004e;
        public static final int light=0x7f080058;
        public static final int lightmode=0x7f080005;
        public static final int limitedtext=0x7f080063;
        public static final int linkdesc=0x7f08000a;
        public static final int linkname=0x7f080009;
        public static final int linktext=0x7f080008;
        public static final int list=0x7f080031;
        public static final int look=0x7f08002f;
        public static final int menu_name=0x7f08000d;
        public static final int menucolor=0x7f08003a;
        public static final int modifyitems=0x7f080052;
        public static final int nfc=0x7f08001e;
        public static final int nobottom=0x7f08000b;
        public static final int nocameraaccess=0x7f08005a;
        public static final int nooverlay=0x7f080017;
        public static final int onlyinfullversion=0x7f080062;
        public static final int onlyinportrait=0x7f080026;
        public static final int otherapps=0x7f080064;
        public static final int otheroptions=0x7f080028;
        public static final int outlinecolor=0x7f08003c;
        public static final int overlaysettings=0x7f080014;
        public static final int pixels=0x7f080024;
        public static final int pleasebuy=0x7f080060;
        public static final int pmaservice=0x7f080011;
        public static final int prefsdp=0x7f08004b;
        public static final int prefspercents=0x7f08004a;
        public static final int prefspixels=0x7f08004c;
        public static final int press_color_to_apply=0x7f080067;
        public static final int pressforadd=0x7f080057;
        public static final int rateit=0x7f08005e;
        public static final int readedfrom=0x7f080036;
        public static final int readingapplist=0x7f080013;
        public static final int recent=0x7f080059;
        public static final int recents=0x7f080015;
        public static final int rightlist=0x7f080046;
        public static final int rightside=0x7f08004f;
        public static final int roundcorners=0x7f080025;
        public static final int save=0x7f080041;
        public static final int saveto=0x7f080035;
        public static final int searchcontact=0x7f080027;
        public static final int settingsitem=0x7f080053;
        public static final int showmenu=0x7f080018;
        public static final int sidebordersize=0x7f080022;
        public static final int sidetouchareaheight=0x7f080010;
        public static final int sidetouchareawidth=0x7f08000f;
        public static final int slidelauncherheight=0x7f08004d;
        public static final int systemsettings=0x7f080051;
        public static final int table=0x7f080030;
        public static final int textcolor=0x7f08003b;
        public static final int toucharea=0x7f08000e;
        public static final int touchareadesc=0x7f080037;
        public static final int touchareainfo=0x7f08001b;
        public static final int washide=0x7f08002c;
        public static final int wifionoff=0x7f080020;
        public static final int wifisettings=0x7f080050;
        public static final int youtouchedarea=0x7f080038;
    }
    public static final class style {
        public static final int LightTheme=0x7f090002;
        public static final int MyThemeDark=0x7f090004;
        public static final int MyThemeLight=0x7f090003;
        public static final int PopupWindow=0x7f090001;
        public static final int Transparent=0x7f090000;
    }
    public static final class styleable {
        public static final int[] SeekBarPreference={
            0x7f010005
        };
        public static final int SeekBarPreference_min = 0;
        public static final int[] TouchListView={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        public static final int TouchListView_dragndrop_background = 3;
        public static final int TouchListView_expanded_height = 1;
        public static final int TouchListView_grabber = 2;
        public static final int TouchListView_normal_height = 0;
        public static final int TouchListView_remove_mode = 4;
    }
    public static final class xml {
        public static final int prefs=0x7f050000;
        public static final int widget=0x7f050001;
    }
}
