package cn.brirovia.fourphoto.international;

public final class R {
    public static final class attr {
        public static final int button_name=0x7f010000;
    }
    public static final class color {
        public static final int bigphoto=0x7f040003;
        public static final int border=0x7f040002;
        public static final int translucent=0x7f040001;
        public static final int translucent_background=0x7f040000;
    }
    public static final class drawable {
        public static final int backdown=0x7f020000;
        public static final int backup=0x7f020001;
        public static final int beautifydown=0x7f020002;
        public static final int beautifyup=0x7f020003;
        public static final int border1=0x7f020004;
        public static final int border12=0x7f020005;
        public static final int border12th=0x7f020006;
        public static final int border13=0x7f020007;
        public static final int border13th=0x7f020008;
        public static final int border14=0x7f020009;
        public static final int border14th=0x7f02000a;
        public static final int border15=0x7f02000b;
        public static final int border15th=0x7f02000c;
        public static final int border16=0x7f02000d;
        public static final int border16th=0x7f02000e;
        public static final int border17=0x7f02000f;
        public static final int border17th=0x7f020010;
        public static final int border18=0x7f020011;
        public static final int border18th=0x7f020012;
        public static final int border19=0x7f020013;
        public static final int border19th=0x7f020014;
        public static final int border1th=0x7f020015;
        public static final int border2=0x7f020016;
        public static final int border20=0x7f020017;
        public static final int border20th=0x7f020018;
        public static final int border21=0x7f020019;
        public static final int border21th=0x7f02001a;
        public static final int border2th=0x7f02001b;
        public static final int border3=0x7f02001c;
        public static final int border3th=0x7f02001d;
        public static final int border4=0x7f02001e;
        public static final int border4th=0x7f02001f;
        public static final int border5=0x7f020020;
        public static final int border5th=0x7f020021;
        public static final int border6=0x7f020022;
        public static final int border6th=0x7f020023;
        public static final int border7=0x7f020024;
        public static final int border7th=0x7f020025;
        public static final int border8=0x7f020026;
        public static final int border8th=0x7f020027;
        public static final int bordersrc=0x7f020028;
        public static final int deletedown=0x7f020029;
        public static final int deleteup=0x7f02002a;
        public static final int feedback=0x7f02002b;
        public static final int flashauto=0x7f02002c;
        public static final int flashoff=0x7f02002d;
        public static final int flashon=0x7f02002e;
        public static final int icon=0x7f02002f;
        public static final int icon72=0x7f020030;
        public static final int layout1down=0x7f020031;
        public static final int layout1up=0x7f020032;
        public static final int layout2down=0x7f020033;
        public static final int layout2up=0x7f020034;
        public static final int layout3down=0x7f020035;
        public static final int layout3up=0x7f020036;
        public static final int layout4down=0x7f020037;
        public static final int layout4up=0x7f020038;
        public static final int layout5down=0x7f020039;
        public static final int layout5up=0x7f02003a;
        public static final int leftdown=0x7f02003b;
        public static final int leftup=0x7f02003c;
        public static final int mainbg=0x7f02003d;
        public static final int mediadown=0x7f02003e;
        public static final int mediaup=0x7f02003f;
        public static final int menubg=0x7f020040;
        public static final int menubg1=0x7f020041;
        public static final int progressbar=0x7f020042;
        public static final int progressicon=0x7f020043;
        public static final int rightdown=0x7f020044;
        public static final int rightup=0x7f020045;
        public static final int savedown=0x7f020046;
        public static final int saveup=0x7f020047;
        public static final int sharedown=0x7f020048;
        public static final int shareup=0x7f020049;
        public static final int takephotodown=0x7f02004a;
        public static final int takephotoup=0x7f02004b;
        public static final int test=0x7f020054;
        public static final int time05down=0x7f02004c;
        public static final int time05up=0x7f02004d;
        public static final int time1down=0x7f02004e;
        public static final int time1up=0x7f02004f;
        public static final int time3down=0x7f020050;
        public static final int time3up=0x7f020051;
        public static final int transparent=0x7f020053;
        public static final int welcome=0x7f020052;
    }
    public static final class id {
        public static final int adlayout=0x7f070008;
        public static final int amplifyview=0x7f070000;
        public static final int back_btn=0x7f070001;
        public static final int background=0x7f070011;
        public static final int beautify_btn=0x7f07000d;
        public static final int beautifyphotoview=0x7f070005;
        public static final int border=0x7f070009;
        public static final int composephotoview=0x7f07000a;
        public static final int date_tv=0x7f070002;
        public static final int delete_btn=0x7f07000e;
        public static final int feedback=0x7f070014;
        public static final int flashlight_btn=0x7f070013;
        public static final int gallery=0x7f070007;
        public static final int layout_btn=0x7f070015;
        public static final int layout_tv=0x7f070016;
        public static final int left_btn=0x7f070004;
        public static final int media_btn=0x7f070012;
        public static final int progressbar=0x7f070010;
        public static final int right_btn=0x7f070006;
        public static final int save_btn=0x7f070003;
        public static final int share_btn=0x7f07000c;
        public static final int takephoto_btn=0x7f070017;
        public static final int takephoto_tv=0x7f070018;
        public static final int takephotoview=0x7f07000f;
        public static final int timespace_btn=0x7f070019;
        public static final int timespace_tv=0x7f07001a;
        public static final int widget27=0x7f07000b;
    }
    public static final class layout {
        public static final int amplifyphoto=0x7f030000;
        public static final int beautifyphoto=0x7f030001;
        public static final int border_item=0x7f030002;
        public static final int composephoto=0x7f030003;
        public static final int takephoto=0x7f030004;
        public static final int welcome=0x7f030005;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int cancel=0x7f050008;
        public static final int delete=0x7f050006;
        public static final int email_method=0x7f050011;
        public static final int error=0x7f050004;
        public static final int error_alreadysaved=0x7f05000d;
        public static final int error_camera=0x7f05000e;
        public static final int error_loadimage=0x7f05000b;
        public static final int error_outofmemory=0x7f05000a;
        public static final int error_sdcard=0x7f050009;
        public static final int error_unknown=0x7f05000c;
        public static final int feedback=0x7f050012;
        public static final int feedback_close=0x7f050015;
        public static final int feedback_declaration=0x7f050016;
        public static final int feedback_info=0x7f050013;
        public static final int feedback_send=0x7f050014;
        public static final int nothing=0x7f050010;
        public static final int ok=0x7f050007;
        public static final int share_method=0x7f05000f;
        public static final int succeed_delimage=0x7f050003;
        public static final int succeed_saveimage=0x7f050002;
        public static final int suggestion=0x7f050005;
        public static final int wait=0x7f050001;
    }
    public static final class style {
        public static final int translucent=0x7f060000;
    }
    public static final class styleable {
        public static final int[] custombutton={
            0x7f010000
        };
        public static final int custombutton_button_name=0;
    }
}
