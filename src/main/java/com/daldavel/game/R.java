package com.daldavel.game;

/** Automatically generated file. DO NOT MODIFY
 * 
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int bg=0x7f020001;
        public static final int bg_h=0x7f020002;
        public static final int bg_m=0x7f020003;
        public static final int buttom=0x7f020004;
        public static final int buttom_h=0x7f020005;
        public static final int clock_btn=0x7f020006;
        public static final int cursor1=0x7f020007;
        public static final int cursor2=0x7f020008;
        public static final int first_progress=0x7f020009;
        public static final int gameover=0x7f02000a;
        public static final int gameovertxt=0x7f02000b;
        public static final int help_btn=0x7f02000c;
        public static final int icon=0x7f02000d;
        public static final int logo=0x7f02000e;
        public static final int num01=0x7f02000f;
        public static final int pause_btn=0x7f020010;
        public static final int paused_bg=0x7f020011;
        public static final int progress_bg=0x7f020012;
        public static final int progressbar_style=0x7f020013;
        public static final int quit_btn=0x7f020014;
        public static final int quit_btn_style=0x7f020015;
        public static final int quit_prs_btn=0x7f020016;
        public static final int regame_btn=0x7f020017;
        public static final int regame_btn_style=0x7f020018;
        public static final int regame_prs_btn=0x7f020019;
        public static final int restart_btn=0x7f02001a;
        public static final int restart_btn_style=0x7f02001b;
        public static final int restart_prs_btn=0x7f02001c;
        public static final int retry_btn=0x7f02001d;
        public static final int retry_btn_style=0x7f02001e;
        public static final int retry_prs_btn=0x7f02001f;
        public static final int return_btn=0x7f020020;
        public static final int scorefield=0x7f020021;
        public static final int set_btn=0x7f020022;
        public static final int set_btn_bg=0x7f020023;
        public static final int set_hide_btn=0x7f020024;
        public static final int set_prs_sound=0x7f020025;
        public static final int set_ps_bg=0x7f020026;
        public static final int set_sound=0x7f020027;
        public static final int share_btn=0x7f020028;
        public static final int share_btn_style=0x7f020029;
        public static final int share_prs_btn=0x7f02002a;
        public static final int shared_btn=0x7f02002b;
        public static final int shared_btn_style=0x7f02002c;
        public static final int shared_prs_btn=0x7f02002d;
        public static final int soundoff=0x7f02002e;
        public static final int soundopen=0x7f02002f;
        public static final int star0=0x7f020030;
        public static final int star1=0x7f020031;
        public static final int star2=0x7f020032;
        public static final int star3=0x7f020033;
        public static final int star4=0x7f020034;
        public static final int star5=0x7f020035;
        public static final int star6=0x7f020036;
        public static final int star7=0x7f020037;
        public static final int start_btn=0x7f020038;
        public static final int start_btn_style=0x7f020039;
        public static final int start_prs_btn=0x7f02003a;
        public static final int timeadd=0x7f02003b;
        public static final int title=0x7f02003c;
        public static final int top=0x7f02003d;
        public static final int top_h=0x7f02003e;
        public static final int top_m=0x7f02003f;
        public static final int tryagain_prs_btn=0x7f020040;
        public static final int tryagainbtn=0x7f020041;
    }
    public static final class layout {
        public static final int gameoprate=0x7f030000;
        public static final int main=0x7f030001;
        public static final int progress=0x7f030002;
        public static final int welcome=0x7f030003;
    }
    public static final class anim {
        public static final int pauseshow=0x7f040000;
        public static final int timeadd=0x7f040001;
        public static final int timeadd_notice=0x7f040002;
        public static final int timeout=0x7f040003;
        public static final int titleshow=0x7f040004;
    }
    public static final class id {
        public static final int control=0x7f070011;
        public static final int gamecontrol=0x7f070015;
        public static final int gametitle=0x7f070014;
        public static final int getscore=0x7f070007;
        public static final int help=0x7f07000f;
        public static final int highscore=0x7f070008;
        public static final int loading=0x7f070018;
        public static final int logo=0x7f07001b;
        public static final int logo_layout=0x7f07001a;
        public static final int pausebtn=0x7f070016;
        public static final int pausedcontrol=0x7f070001;
        public static final int pausev=0x7f070000;
        public static final int quitgame=0x7f070005;
        public static final int restartgame=0x7f070004;
        public static final int retrybtn=0x7f070009;
        public static final int returnbtn=0x7f07000b;
        public static final int returngame=0x7f070003;
        public static final int setshow=0x7f070010;
        public static final int setsound=0x7f07000e;
        public static final int setviewhide=0x7f07000c;
        public static final int setviewshow=0x7f07000d;
        public static final int share=0x7f070013;
        public static final int sharebtn=0x7f07000a;
        public static final int soundcontrol=0x7f070002;
        public static final int start=0x7f070012;
        public static final int timeaddview=0x7f070019;
        public static final int timebtn=0x7f070017;
        public static final int timeoutview=0x7f070006;
    }
    public static final class raw {
        public static final int bgmusic=0x7f050000;
        public static final int buttonclick=0x7f050001;
        public static final int clock=0x7f050002;
        public static final int fly1=0x7f050003;
        public static final int fly2=0x7f050004;
        public static final int fly3=0x7f050005;
        public static final int fly4=0x7f050006;
        public static final int fly5=0x7f050007;
        public static final int fly6=0x7f050008;
        public static final int timeout=0x7f050009;
    }
    public static final class string {
        public static final int about=0x7f060004;
        public static final int app_name=0x7f060001;
        public static final int hello=0x7f060000;
        public static final int help=0x7f060003;
        public static final int ok=0x7f060006;
        public static final int start=0x7f060002;
        public static final int version=0x7f060005;
    }
}
