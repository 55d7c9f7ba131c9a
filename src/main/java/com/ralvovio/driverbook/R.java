package com.ralvovio.driverbook;

public final class R {
	public static final class anim {
		public static final int alpha = 2130968576;
		public static final int news = 2130968577;
		public static final int popup_enter = 2130968578;
		public static final int popup_exit = 2130968579;
		public static final int popup_left = 2130968580;
		public static final int popup_right = 2130968581;
	}

	public static final class attr {
		public static final int delay = 2130771976;
		public static final int focusSrc = 2130771973;
		public static final int layout_img_height = 2130771975;
		public static final int layout_img_width = 2130771974;
		public static final int src = 2130771972;
		public static final int stop = 2130771977;
		public static final int text = 2130771968;
		public static final int textColor = 2130771969;
		public static final int textFocusColor = 2130771970;
		public static final int textSize = 2130771971;
	}

	public static final class drawable {
		public static final int add = 2130837504;
		public static final int aoman = 2130837505;
		/**
		 * 向下
		 */
		public static final int arrow_down = 2130837506;
		public static final int arrow_next = 2130837507;
		public static final int arrow_prev = 2130837508;
		/**
		 * 向上
		 */
		public static final int arrow_up = 2130837509;
		/**
		 * 左向箭头
		 */
		public static final int arrowleft = 2130837510;
		/**
		 * 右向箭头
		 */
		public static final int arrowright = 2130837511;
		public static final int authenticated = 2130837512;
		public static final int back = 2130837513;
		public static final int baiyan = 2130837514;
		public static final int bg02 = 2130837515;
		public static final int bg_bn = 2130837516;
		public static final int bg_btn_highway = 2130837517;
		public static final int bg_nav_bottom = 2130837518;
		public static final int bg_nav_top = 2130837519;
		public static final int bg_search_btn = 2130837520;
		public static final int bg_top_btn = 2130837521;
		public static final int bgcolor = 2130837819;
		public static final int bishi = 2130837522;
		public static final int bizui = 2130837523;
		public static final int black = 2130837813;
		public static final int blackarrow = 2130837524;
		public static final int blue = 2130837811;
		public static final int btn1 = 2130837525;
		public static final int btn2 = 2130837526;
		public static final int btn_bg = 2130837527;
		public static final int btn_bg_focused = 2130837528;
		public static final int btn_bg_normal = 2130837529;
		public static final int btn_bg_pressed = 2130837530;
		public static final int btn_left_arrow = 2130837531;
		public static final int btn_left_arrow_focus = 2130837532;
		public static final int btn_normal = 2130837533;
		public static final int btn_normal_focus = 2130837534;
		public static final int btn_selector = 2130837535;
		public static final int btn_zoom_down = 2130837536;
		public static final int btn_zoom_down_default = 2130837537;
		public static final int btn_zoom_down_focus = 2130837538;
		public static final int btn_zoom_up = 2130837539;
		public static final int btn_zoom_up_default = 2130837540;
		public static final int btn_zoom_up_focus = 2130837541;
		public static final int cahan = 2130837542;
		public static final int caidao = 2130837543;
		public static final int chajin = 2130837544;
		public static final int check_bg = 2130837545;
		public static final int checkbox_style = 2130837546;
		public static final int checked = 2130837547;
		public static final int cheer = 2130837548;
		public static final int chong = 2130837549;
		public static final int ciya = 2130837550;
		public static final int close = 2130837551;
		public static final int cmcc_title_bg = 2130837552;
		public static final int command = 2130837553;
		public static final int comment = 2130837554;
		public static final int comments_amount = 2130837555;
		public static final int config_button = 2130837556;
		public static final int da = 2130837557;
		public static final int dabian = 2130837558;
		public static final int dabing = 2130837559;
		public static final int dajiao = 2130837560;
		public static final int daku = 2130837561;
		public static final int dangao = 2130837562;
		public static final int dao = 2130837563;
		public static final int darkgray = 2130837818;
		public static final int delete = 2130837564;
		public static final int deyi = 2130837565;
		public static final int dialog_bg = 2130837566;
		public static final int dialog_question = 2130837567;
		public static final int diaoxie = 2130837568;
		public static final int divide_line = 2130837569;
		public static final int download_fold = 2130837570;
		public static final int download_unfold = 2130837571;
		public static final int downloadtitle = 2130837572;
		public static final int downward = 2130837573;
		public static final int edittext_bg_press = 2130837574;
		public static final int edittext_bg_selector = 2130837575;
		public static final int edittext_bg_unpress = 2130837576;
		public static final int fadai = 2130837577;
		public static final int fadou = 2130837578;
		public static final int fan = 2130837579;
		public static final int fanu = 2130837580;
		public static final int feiwen = 2130837581;
		public static final int fendou = 2130837582;
		public static final int filmbgcolor = 2130837825;
		public static final int gangga = 2130837583;
		public static final int geili = 2130837584;
		public static final int gouyin = 2130837585;
		public static final int gradient_box = 2130837586;
		public static final int gradient_box1 = 2130837587;
		public static final int gray = 2130837814;
		public static final int greean = 2130837588;
		public static final int green = 2130837827;
		public static final int guzhang = 2130837589;
		public static final int haha = 2130837590;
		public static final int haixiu = 2130837591;
		public static final int haqian = 2130837592;
		public static final int help = 2130837593;
		public static final int hua = 2130837594;
		public static final int huaixiao = 2130837595;
		public static final int huishou = 2130837596;
		public static final int huitou = 2130837597;
		public static final int ic_launcher = 2130837598;
		public static final int icon = 2130837599;
		public static final int image_at = 2130837600;
		public static final int image_back = 2130837601;
		public static final int image_bar = 2130837602;
		public static final int image_face = 2130837603;
		public static final int image_huati = 2130837604;
		public static final int image_keyboard = 2130837605;
		public static final int image_noselected = 2130837606;
		public static final int image_photo = 2130837607;
		public static final int image_selected = 2130837608;
		public static final int img_volume_seekbar_background = 2130837609;
		public static final int imgleft_selector = 2130837610;
		public static final int imgright_selector = 2130837611;
		public static final int init_menubar_bg = 2130837612;
		public static final int input = 2130837613;
		public static final int inputarea_bg = 2130837614;
		public static final int iview = 2130837615;
		public static final int jiantou = 2130837616;
		public static final int jidong = 2130837617;
		public static final int jie = 2130837618;
		public static final int jingkong = 2130837619;
		public static final int jingya = 2130837620;
		public static final int kafei = 2130837621;
		public static final int keai = 2130837622;
		public static final int kedu = 2130837623;
		public static final int kelian = 2130837624;
		public static final int ketou = 2130837625;
		public static final int kiss = 2130837626;
		public static final int ku = 2130837627;
		public static final int kuaikule = 2130837628;
		public static final int kulou = 2130837629;
		public static final int kun = 2130837630;
		public static final int lanqiu = 2130837631;
		public static final int left01 = 2130837632;
		public static final int left02 = 2130837633;
		public static final int lenghan = 2130837634;
		public static final int linecolor = 2130837826;
		public static final int list_backg = 2130837635;
		public static final int list_bg = 2130837636;
		public static final int list_bgt = 2130837637;
		public static final int list_item_icon_color = 2130837638;
		public static final int listcolor = 2130837821;
		public static final int liststyle = 2130837639;
		public static final int liuhan = 2130837640;
		public static final int liulei = 2130837641;
		public static final int liwu = 2130837642;
		public static final int love = 2130837643;
		public static final int ltgray = 2130837812;
		public static final int ma = 2130837644;
		public static final int main_helper_1 = 2130837645;
		public static final int main_helper_2 = 2130837646;
		public static final int main_helper_3 = 2130837647;
		public static final int main_helper_4 = 2130837648;
		public static final int main_helper_5 = 2130837649;
		public static final int main_helper_6 = 2130837650;
		public static final int main_helper_switch = 2130837651;
		public static final int mainpagetip = 2130837652;
		public static final int map_helper_1 = 2130837653;
		public static final int map_helper_2 = 2130837654;
		public static final int map_helper_3 = 2130837655;
		public static final int map_helper_4 = 2130837656;
		public static final int map_white = 2130837657;
		public static final int mapbg = 2130837828;
		public static final int mark = 2130837658;
		public static final int mark_btn = 2130837659;
		public static final int menu_search = 2130837660;
		public static final int menuimg = 2130837661;
		public static final int min = 2130837662;
		public static final int myhome = 2130837663;
		public static final int myside_button = 2130837664;
		public static final int myview = 2130837665;
		public static final int nanguo = 2130837666;
		public static final int nav0a = 2130837667;
		public static final int navigation_selected = 2130837668;
		public static final int navtop = 2130837669;
		public static final int no = 2130837670;
		public static final int nocontent = 2130837671;
		public static final int ok = 2130837672;
		public static final int orange = 2130837817;
		public static final int peifu = 2130837673;
		public static final int phone = 2130837674;
		public static final int piezui = 2130837675;
		public static final int pig = 2130837676;
		public static final int pijiu = 2130837677;
		public static final int pingpang = 2130837678;
		public static final int poi10 = 2130837679;
		public static final int poi12 = 2130837680;
		public static final int poi13 = 2130837681;
		public static final int poi14 = 2130837682;
		public static final int poi15 = 2130837683;
		public static final int poi17 = 2130837684;
		public static final int poi19 = 2130837685;
		public static final int poi21 = 2130837686;
		public static final int poi23 = 2130837687;
		public static final int poi26 = 2130837688;
		public static final int poi27 = 2130837689;
		public static final int poi28 = 2130837690;
		public static final int poi29 = 2130837691;
		public static final int poi30 = 2130837692;
		public static final int poi31 = 2130837693;
		public static final int poi32 = 2130837694;
		public static final int poi33 = 2130837695;
		public static final int poi34 = 2130837696;
		public static final int poi35 = 2130837697;
		public static final int poi9 = 2130837698;
		public static final int poimark = 2130837699;
		public static final int progress_end = 2130837823;
		public static final int progress_start = 2130837822;
		public static final int progressbar = 2130837700;
		public static final int protractor_landscape_background = 2130837701;
		public static final int purple = 2130837816;
		public static final int qiang = 2130837702;
		public static final int qinqin = 2130837703;
		public static final int qiudale = 2130837704;
		public static final int quantou = 2130837705;
		public static final int read = 2130837706;
		public static final int red = 2130837815;
		public static final int redsta = 2130837707;
		public static final int refresh = 2130837708;
		public static final int refreshlukuang = 2130837709;
		public static final int regist = 2130837710;
		public static final int register_btn = 2130837711;
		public static final int right01 = 2130837712;
		public static final int right02 = 2130837713;
		public static final int right1 = 2130837714;
		public static final int roadlable = 2130837715;
		public static final int roadplan = 2130837716;
		public static final int ruo = 2130837717;
		public static final int se = 2130837718;
		public static final int search_bar = 2130837719;
		public static final int search_tool = 2130837720;
		public static final int searchbutton = 2130837721;
		public static final int secondcolor = 2130837824;
		public static final int select = 2130837722;
		public static final int shandian = 2130837723;
		public static final int shape = 2130837724;
		public static final int shape_block = 2130837725;
		public static final int shengli = 2130837726;
		public static final int shuai = 2130837727;
		public static final int shuijiao = 2130837728;
		/**
		 * 新浪微博
		 */
		public static final int sina_weibo = 2130837729;
		public static final int square_arrow_down = 2130837730;
		public static final int square_arrow_up = 2130837731;
		public static final int squre_list_view = 2130837732;
		public static final int systemicon = 2130837733;
		/**
		 * 账号icon
		 */
		public static final int tab_account_0 = 2130837734;
		/**
		 * 账号icon
		 */
		public static final int tab_account_1 = 2130837735;
		/**
		 * 首页icon
		 */
		public static final int tab_home_0 = 2130837736;
		/**
		 * 首页icon
		 */
		public static final int tab_home_1 = 2130837737;
		public static final int tab_map = 2130837738;
		/**
		 * 更多icon
		 */
		public static final int tab_more_0 = 2130837739;
		/**
		 * 更多icon
		 */
		public static final int tab_more_1 = 2130837740;
		/**
		 * 广场icon
		 */
		public static final int tab_talk_0 = 2130837741;
		/**
		 * 广场icon
		 */
		public static final int tab_talk_1 = 2130837742;
		public static final int taiyang = 2130837743;
		/**
		 * 腾讯微博
		 */
		public static final int tencent_weibo = 2130837744;
		public static final int textcolor = 2130837820;
		public static final int texttitle = 2130837745;
		public static final int thumb = 2130837746;
		public static final int tiao = 2130837747;
		public static final int tiaopi = 2130837748;
		public static final int tiaosheng = 2130837749;
		public static final int tiaowu = 2130837750;
		public static final int tip = 2130837751;
		public static final int title = 2130837752;
		public static final int titlebar_bg = 2130837753;
		public static final int tongbu = 2130837754;
		public static final int top = 2130837755;
		public static final int top_menu_bg = 2130837756;
		public static final int topic_title_bg = 2130837757;
		public static final int touxiang = 2130837758;
		public static final int touxiao = 2130837759;
		public static final int transmision_amount = 2130837760;
		public static final int tu = 2130837761;
		public static final int u153 = 2130837762;
		public static final int u153click = 2130837763;
		public static final int u158 = 2130837764;
		public static final int u30 = 2130837765;
		public static final int u34 = 2130837766;
		public static final int u40 = 2130837767;
		public static final int u41 = 2130837768;
		public static final int u42 = 2130837769;
		public static final int u52 = 2130837770;
		public static final int u52click = 2130837771;
		public static final int u54 = 2130837772;
		public static final int u54click = 2130837773;
		public static final int u56 = 2130837774;
		public static final int u56click = 2130837775;
		public static final int u80 = 2130837776;
		public static final int unchecked = 2130837777;
		public static final int unread = 2130837778;
		public static final int unselect = 2130837779;
		public static final int upward = 2130837780;
		public static final int videolist = 2130837781;
		public static final int wabi = 2130837782;
		public static final int weiqu = 2130837783;
		public static final int weixiao = 2130837784;
		public static final int welcome = 2130837785;
		public static final int wen = 2130837786;
		public static final int white = 2130837810;
		public static final int whitestyle = 2130837787;
		public static final int woshou = 2130837788;
		public static final int xia = 2130837789;
		public static final int xialarefresh = 2130837790;
		public static final int xianwen = 2130837791;
		public static final int xigua = 2130837792;
		public static final int xinsui = 2130837793;
		public static final int xu = 2130837794;
		public static final int yinxian = 2130837795;
		public static final int yongbao = 2130837796;
		public static final int youhengheng = 2130837797;
		public static final int youtaiji = 2130837798;
		public static final int yueliang = 2130837799;
		public static final int yun = 2130837800;
		public static final int zaijian = 2130837801;
		public static final int zhadan = 2130837802;
		public static final int zhemo = 2130837803;
		public static final int zhuakuang = 2130837804;
		public static final int zhuanquan = 2130837805;
		public static final int zhutou = 2130837806;
		public static final int zuohengheng = 2130837807;
		public static final int zuotaiji = 2130837808;
		public static final int zuqiu = 2130837809;
	}

	public static final class id {
		/**
		 * 地址
		 */
		public static final int address = 2131230821;
		public static final int arrow = 2131230893;
		public static final int at = 2131230832;
		public static final int at_check = 2131230732;
		public static final int at_head = 2131230727;
		public static final int at_messages = 2131230726;
		public static final int at_ok = 2131230724;
		public static final int at_progressBar = 2131230725;
		public static final int at_refresh = 2131230723;
		public static final int at_return = 2131230721;
		public static final int at_sex = 2131230729;
		public static final int at_tile = 2131230720;
		public static final int at_title_text = 2131230722;
		public static final int authenticated = 2131230848;
		public static final int autorefreshtip = 2131230783;
		public static final int back = 2131230753;
		public static final int bt_delete = 2131230742;
		public static final int bt_return = 2131230741;
		public static final int btnCancelHelper = 2131230817;
		public static final int btnNav = 2131230807;
		public static final int buttom = 2131230810;
		/**
		 * 取消按钮
		 */
		public static final int cancel = 2131230870;
		public static final int cancelBtn = 2131230814;
		public static final int checkBox = 2131230806;
		public static final int check_qq = 2131230868;
		public static final int check_weibo = 2131230865;
		public static final int city = 2131230731;
		public static final int cityMap = 2131230757;
		public static final int cityprogress = 2131230737;
		public static final int cityprogressBar = 2131230738;
		public static final int come_from = 2131230860;
		public static final int comment = 2131230840;
		public static final int companyName = 2131230728;
		public static final int conent = 2131230879;
		public static final int connwaitting = 2131230812;
		public static final int count = 2131230836;
		public static final int defaultface = 2131230847;
		public static final int delete = 2131230750;
		public static final int displayImg = 2131230843;
		public static final int downLoadStop = 2131230751;
		public static final int dyna_list = 2131230769;
		public static final int fabu = 2131230828;
		public static final int face = 2131230831;
		public static final int forward = 2131230839;
		public static final int gaosu_traffic_text = 2131230761;
		public static final int goback = 2131230735;
		public static final int head_arrowImageView = 2131230764;
		public static final int head_contentLayout = 2131230763;
		/**
		 * 最后更新时间
		 */
		public static final int head_lastUpdatedTextView = 2131230767;
		/**
		 * 进度条
		 */
		public static final int head_progressBar = 2131230765;
		/**
		 * 说明文字
		 */
		public static final int head_tipsTextView = 2131230766;
		public static final int hiddentext = 2131230790;
		public static final int highWayMap = 2131230758;
		/**
		 * 高速
		 */
		public static final int highway = 2131230890;
		public static final int home = 2131230785;
		public static final int iamgeView01 = 2131230743;
		public static final int image = 2131230819;
		public static final int imageView = 2131230805;
		public static final int imgArrow = 2131230777;
		public static final int imgWelcome = 2131230795;
		public static final int imgs = 2131230825;
		public static final int layMain = 2131230772;
		public static final int layTabTitle = 2131230776;
		public static final int lineNewWeb = 2131230793;
		public static final int linearLayout = 2131230768;
		public static final int linearLayout1 = 2131230752;
		public static final int linearLayout2 = 2131230755;
		public static final int linearLayoutt = 2131230762;
		public static final int list = 2131230736;
		public static final int listview = 2131230781;
		public static final int llco = 2131230899;
		public static final int lukuang = 2131230780;
		public static final int mUpgradeProgressBar = 2131230902;
		public static final int mWait = 2131230901;
		public static final int mainprocess = 2131230773;
		public static final int mapMode = 2131230774;
		public static final int menuLinearLayout = 2131230799;
		public static final int menuListView = 2131230800;
		public static final int menuSonLinearLayout = 2131230801;
		public static final int menuSonListView = 2131230802;
		public static final int middle = 2131230779;
		public static final int moreText = 2131230803;
		public static final int msg = 2131230740;
		public static final int myButton = 2131230898;
		public static final int myProgressBar = 2131230813;
		public static final int name = 2131230820;
		public static final int newwebview = 2131230794;
		public static final int noContent = 2131230804;
		public static final int nocontent = 2131230782;
		public static final int notify = 2131230756;
		public static final int ok = 2131230869;
		public static final int op_tip_gallery = 2131230816;
		public static final int pdWelcome = 2131230796;
		public static final int pic = 2131230837;
		public static final int pic1 = 2131230850;
		public static final int pic2 = 2131230851;
		public static final int pic3 = 2131230852;
		public static final int popup_linear = 2131230744;
		public static final int popup_relative = 2131230745;
		public static final int popupsearch = 2131230897;
		public static final int popupsearchtext = 2131230896;
		public static final int process = 2131230747;
		public static final int progress = 2131230887;
		public static final int progressBar = 2131230749;
		public static final int progress_data = 2131230900;
		public static final int progress_text = 2131230888;
		public static final int progress_tv = 2131230811;
		public static final int province = 2131230730;
		public static final int publish_Message = 2131230829;
		public static final int qq = 2131230866;
		public static final int qqText = 2131230867;
		public static final int refresh = 2131230778;
		public static final int relativeLayout = 2131230759;
		public static final int relativeLayout3 = 2131230830;
		public static final int return1 = 2131230827;
		public static final int rl = 2131230818;
		public static final int search = 2131230845;
		public static final int search_mapview = 2131230886;
		public static final int setting_list = 2131230846;
		public static final int setting_list_item_arrow = 2131230797;
		public static final int setting_list_item_text = 2131230798;
		public static final int simple_list_item_icon_iv = 2131230770;
		public static final int simple_list_item_icon_tv = 2131230771;
		public static final int sina = 2131230862;
		public static final int site = 2131230881;
		public static final int speak = 2131230834;
		public static final int speech = 2131230844;
		public static final int square_text = 2131230849;
		public static final int subpic = 2131230856;
		public static final int subpic1 = 2131230857;
		public static final int subpic2 = 2131230858;
		public static final int subpic3 = 2131230859;
		public static final int swcity = 2131230775;
		public static final int synchr_account = 2131230838;
		public static final int ta = 2131230883;
		public static final int take_pic = 2131230833;
		public static final int text = 2131230791;
		public static final int text1 = 2131230733;
		public static final int textView1 = 2131230734;
		public static final int text_count = 2131230835;
		public static final int tile = 2131230826;
		public static final int title = 2131230754;
		public static final int title_image = 2131230861;
		public static final int title_text = 2131230760;
		public static final int top = 2131230809;
		public static final int topic_Message = 2131230877;
		public static final int topic_messages = 2131230878;
		public static final int topic_progressBar = 2131230875;
		public static final int topic_refresh = 2131230874;
		public static final int topic_return = 2131230872;
		public static final int topic_tile = 2131230871;
		public static final int topic_tile1 = 2131230876;
		public static final int topic_title_text = 2131230873;
		public static final int traffic_back = 2131230788;
		public static final int traffic_bottom = 2131230784;
		public static final int traffic_bottom11 = 2131230786;
		public static final int traffic_bottommap = 2131230787;
		public static final int traffic_downtab = 2131230892;
		public static final int traffic_friend = 2131230884;
		public static final int traffic_laout = 2131230891;
		public static final int traffic_more = 2131230789;
		public static final int traffic_refresh = 2131230885;
		public static final int traffic_size = 2131230748;
		public static final int traffic_text = 2131230822;
		public static final int traffic_time = 2131230823;
		public static final int traffic_title = 2131230746;
		public static final int traffic_txtUsrIntro = 2131230894;
		public static final int trafficbusinessimageView = 2131230895;
		public static final int traffic_searh = 2131230882;
		public static final int traffic_tab = 2131230880;
		public static final int transmision_content = 2131230853;
		public static final int transmision_nickname = 2131230855;
		public static final int transmision_text = 2131230854;
		public static final int txtNav = 2131230808;
		public static final int txtSearchItem = 2131230824;
		public static final int vPager = 2131230842;
		public static final int viewPager = 2131230841;
		/**
		 * 等待进度条
		 */
		public static final int wait_progressBar = 2131230739;
		public static final int webview = 2131230792;
		public static final int webview_oauth = 2131230815;
		public static final int weibo = 2131230863;
		public static final int weiboText = 2131230864;
		public static final int zoom = 2131230889;
		public static final int zoomIn = 2131230903;
		public static final int zoomOut = 2131230904;
	}

	public static final class layout {
		public static final int at = 2130903040;
		public static final int at_listview = 2130903041;
		public static final int city_item = 2130903042;
		public static final int citylist = 2130903043;
		public static final int dialog_waiting = 2130903044;
		public static final int dispic = 2130903045;
		public static final int downloadlistview = 2130903046;
		public static final int downloadmap = 2130903047;
		/**
		 * 高速列表
		 */
		public static final int gaosu_traffic = 2130903048;
		public static final int head = 2130903049;
		public static final int icon = 2130903050;
		public static final int index = 2130903051;
		public static final int loaddata = 2130903052;
		public static final int main = 2130903053;
		public static final int main_tab_setting_list_item = 2130903054;
		public static final int menudialog = 2130903055;
		public static final int menusondialog = 2130903056;
		public static final int more = 2130903057;
		public static final int myviewlist = 2130903058;
		public static final int nav_btn = 2130903059;
		public static final int newconnwaitting = 2130903060;
		public static final int oauth = 2130903061;
		public static final int operation_tip = 2130903062;
		public static final int poimark = 2130903063;
		public static final int popuplistview = 2130903064;
		public static final int popupsearch = 2130903065;
		public static final int popupwindow = 2130903066;
		public static final int speak = 2130903067;
		public static final int square = 2130903068;
		public static final int square_item = 2130903069;
		public static final int square_switch_item = 2130903070;
		/**
		 * 同步账号界面布局
		 */
		public static final int synchr_account = 2130903071;
		public static final int topic = 2130903072;
		public static final int topic_listview = 2130903073;
		public static final int traffic = 2130903074;
		public static final int triffic = 2130903075;
		/**
		 * 升级
		 */
		public static final int upgrade = 2130903076;
		public static final int zoom_controls = 2130903077;
	}

	public static final class string {
		public static final int app_name = 2131099649;
		public static final int intro = 2131099648;
		public static final int network_error = 2131099650;
	}

	public static final class style {
		public static final int CustomCheckboxTheme = 2131165185;
		public static final int navButton = 2131165184;
	}

	public static final class styleable {
		/**
		 * Attributes that can be used with a navBtn. <p>Includes the following
		 * attributes:</p> <table> <colgroup align="left" /> <colgroup
		 * align="left" /> <tr><th>Attribute</th><th>Description</th></tr>
		 * <tr><td><code>{@link #navBtn_delay
		 * com.ralvovio.driverbook:delay}</code></td><td></td></tr>
		 * <tr><td><code>{@link #navBtn_focusSrc
		 * com.ralvovio.driverbook:focusSrc}</code></td><td></td></tr>
		 * <tr><td><code>{@link #navBtn_layout_img_height
		 * com.ralvovio.driverbook:layout_img_height}</code></td><td></td></tr>
		 * <tr><td><code>{@link #navBtn_layout_img_width
		 * com.ralvovio.driverbook:layout_img_width}</code></td><td></td></tr>
		 * <tr><td><code>{@link #navBtn_src
		 * com.ralvovio.driverbook:src}</code></td><td></td></tr>
		 * <tr><td><code>{@link #navBtn_stop
		 * com.ralvovio.driverbook:stop}</code></td><td></td></tr>
		 * <tr><td><code>{@link #navBtn_text
		 * com.ralvovio.driverbook:text}</code></td><td></td></tr>
		 * <tr><td><code>{@link #navBtn_textColor
		 * com.ralvovio.driverbook:textColor}</code></td><td></td></tr>
		 * <tr><td><code>{@link #navBtn_textFocusColor
		 * com.ralvovio.driverbook:textFocusColor}</code></td><td></td></tr>
		 * <tr><td><code>{@link #navBtn_textSize
		 * com.ralvovio.driverbook:textSize}</code></td><td></td></tr> </table>
		 * 
		 * @see #navBtn_delay
		 * @see #navBtn_focusSrc
		 * @see #navBtn_layout_img_height
		 * @see #navBtn_layout_img_width
		 * @see #navBtn_src
		 * @see #navBtn_stop
		 * @see #navBtn_text
		 * @see #navBtn_textColor
		 * @see #navBtn_textFocusColor
		 * @see #navBtn_textSize
		 */
		public static final int[] navBtn = { 0x7f010000, 0x7f010001, 0x7f010002,
				0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
				0x7f010008, 0x7f010009 };
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.ralvovio.driverbook.R.attr#delay} attribute's value can be
		 * found in the {@link #navBtn} array.
		 */
		public static final int navBtn_delay = 8;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.ralvovio.driverbook.R.attr#focusSrc} attribute's value can
		 * be found in the {@link #navBtn} array.
		 */
		public static final int navBtn_focusSrc = 5;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.ralvovio.driverbook.R.attr#layout_img_height} attribute's
		 * value can be found in the {@link #navBtn} array.
		 */
		public static final int navBtn_layout_img_height = 7;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.ralvovio.driverbook.R.attr#layout_img_width} attribute's
		 * value can be found in the {@link #navBtn} array.
		 */
		public static final int navBtn_layout_img_width = 6;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.ralvovio.driverbook.R.attr#src} attribute's value can be
		 * found in the {@link #navBtn} array.
		 */
		public static final int navBtn_src = 4;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.ralvovio.driverbook.R.attr#stop} attribute's value can be
		 * found in the {@link #navBtn} array.
		 */
		public static final int navBtn_stop = 9;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.ralvovio.driverbook.R.attr#text} attribute's value can be
		 * found in the {@link #navBtn} array.
		 */
		public static final int navBtn_text = 0;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.ralvovio.driverbook.R.attr#textColor} attribute's value
		 * can be found in the {@link #navBtn} array.
		 */
		public static final int navBtn_textColor = 1;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.ralvovio.driverbook.R.attr#textFocusColor} attribute's
		 * value can be found in the {@link #navBtn} array.
		 */
		public static final int navBtn_textFocusColor = 2;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.ralvovio.driverbook.R.attr#textSize} attribute's value can
		 * be found in the {@link #navBtn} array.
		 */
		public static final int navBtn_textSize = 3;
	}

	public static final class xml {
		public static final int myviewpreference = 2131034112;
		public static final int trafficpreference = 2131034113;
	}
}
