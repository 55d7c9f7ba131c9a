/*
 * Builds four pages of picture buttons and places them into a pager and a row of page indicator
 * buttons that are held as static fields of SpAcitivity; the view adds no children to itself. The
 * constructor does three things in order. It fills names with the text for each drawable, creates
 * the button pages in data and gives every button one shared click listener, then lays each page
 * out in rows and hands the pages to the pager's adapter. Clicking a picture button puts its
 * bracketed name into SpAcitivity.inputMessage at the cursor, or at the end when the cursor is
 * absent or at the end. updateButton recolors the indicators to mark one page index as selected.
 */
package com.ralvovio.driverbook.speak;

import android.content.Context;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralvovio.driverbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Construction touches SpAcitivity.bu, SpAcitivity.pager, SpAcitivity.inputMessage's sibling
 * fields and SpAcitivity.max directly, so bu, pager and max must already be set when a PivView is
 * created, or initView and initPic throw.
 */
public class PivView extends View {
	/**
	 * Pages of picture buttons in display order; page i becomes pager child i and is marked by
	 * indicator i. init fills it with 28, 28, 28 and 21 buttons.
	 */
	private List<List<Button>> data = new ArrayList<List<Button>>();
	/**
	 * Maps a drawable resource id, which is also the view id of the button showing that drawable,
	 * to the text the click listener wraps in square brackets.
	 */
	public Map<Integer, String> names = new HashMap<Integer, String>();
	/**
	 * Page indicator buttons keyed by page index 0 to 3; each button's id equals its key, and
	 * updateButton relies on that match.
	 */
	public Map<Integer, Button> buttons = new HashMap<Integer, Button>();
	/**
	 * Current row layout while initPic runs; it is replaced each time a new row starts, so after
	 * construction it refers to the last row of the last page.
	 */
	public LinearLayout l = null;
	private Context context = null;
	/**
	 * Page whose indicator gets the selected background when initView builds the indicators.
	 */
	private int index = 0;
	/**
	 * A single listener instance shared by every picture button; it has to exist before init calls
	 * initOnClick.
	 */
	public PicOnClickListener oc;
	private DisplayMetrics displayMetrics;

	/**
	 * Order matters here: oc is needed by initOnClick inside init, and initView walks the pages
	 * that init puts into data. initData only fills names, which is read later at click time.
	 */
	public PivView(Context context) {
		super(context);
		this.context = context;
		oc = new PicOnClickListener();
		initData();
		init();
		initView();
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Only stores the value; the indicators change appearance only through updateButton.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Each button takes a drawable resource id as its view id and uses that same id as its
	 * background, so one id both draws the picture and finds its text in names. Buttons are
	 * grouped into four lists added to data in order, and each list's size decides how many rows
	 * initPic builds for that page.
	 */
	private void init() {
		List<Button> buttonsFirstData = new ArrayList<Button>();
		Button weixiao = new Button(context);
		weixiao.setId(R.drawable.weixiao);
		// Reading getId() back returns the drawable id just set, so the id and the background name
		// the same resource.
		weixiao.setBackgroundResource(weixiao.getId());
		buttonsFirstData.add(weixiao);

		Button piezui = new Button(context);
		piezui.setId(R.drawable.piezui);
		piezui.setBackgroundResource(piezui.getId());
		buttonsFirstData.add(piezui);

		Button se = new Button(context);
		se.setId(R.drawable.se);
		se.setBackgroundResource(se.getId());
		buttonsFirstData.add(se);

		Button fadai = new Button(context);
		fadai.setId(R.drawable.fadai);
		fadai.setBackgroundResource(fadai.getId());
		buttonsFirstData.add(fadai);

		Button deyi = new Button(context);
		deyi.setId(R.drawable.deyi);
		deyi.setBackgroundResource(deyi.getId());
		buttonsFirstData.add(deyi);

		Button liulei = new Button(context);
		liulei.setId(R.drawable.liulei);
		liulei.setBackgroundResource(liulei.getId());
		buttonsFirstData.add(liulei);

		Button haixiu = new Button(context);
		haixiu.setId(R.drawable.haixiu);
		haixiu.setBackgroundResource(haixiu.getId());
		buttonsFirstData.add(haixiu);

		Button bizui = new Button(context);
		bizui.setId(R.drawable.bizui);
		bizui.setBackgroundResource(bizui.getId());
		buttonsFirstData.add(bizui);

		Button shuijiao = new Button(context);
		shuijiao.setId(R.drawable.shuijiao);
		shuijiao.setBackgroundResource(shuijiao.getId());
		buttonsFirstData.add(shuijiao);

		Button daku = new Button(context);
		daku.setId(R.drawable.daku);
		daku.setBackgroundResource(daku.getId());
		buttonsFirstData.add(daku);

		Button gangga = new Button(context);
		gangga.setId(R.drawable.gangga);
		gangga.setBackgroundResource(gangga.getId());
		buttonsFirstData.add(gangga);

		Button fanu = new Button(context);
		fanu.setId(R.drawable.fanu);
		fanu.setBackgroundResource(fanu.getId());
		buttonsFirstData.add(fanu);

		Button tiaopi = new Button(context);
		tiaopi.setId(R.drawable.tiaopi);
		tiaopi.setBackgroundResource(tiaopi.getId());
		buttonsFirstData.add(tiaopi);

		Button ciya = new Button(context);
		ciya.setId(R.drawable.ciya);
		ciya.setBackgroundResource(ciya.getId());
		buttonsFirstData.add(ciya);

		Button jingya = new Button(context);
		jingya.setId(R.drawable.jingya);
		jingya.setBackgroundResource(jingya.getId());
		buttonsFirstData.add(jingya);

		Button nanguo = new Button(context);
		nanguo.setId(R.drawable.nanguo);
		nanguo.setBackgroundResource(nanguo.getId());
		buttonsFirstData.add(nanguo);

		Button ku = new Button(context);
		ku.setId(R.drawable.ku);
		ku.setBackgroundResource(ku.getId());
		buttonsFirstData.add(ku);

		Button lenghan = new Button(context);
		lenghan.setId(R.drawable.lenghan);
		lenghan.setBackgroundResource(lenghan.getId());
		buttonsFirstData.add(lenghan);

		Button zhuakuang = new Button(context);
		zhuakuang.setId(R.drawable.zhuakuang);
		zhuakuang.setBackgroundResource(zhuakuang.getId());
		buttonsFirstData.add(zhuakuang);

		Button tu = new Button(context);
		tu.setId(R.drawable.tu);
		tu.setBackgroundResource(tu.getId());
		buttonsFirstData.add(tu);

		Button touxiao = new Button(context);
		touxiao.setId(R.drawable.touxiao);
		touxiao.setBackgroundResource(touxiao.getId());
		buttonsFirstData.add(touxiao);

		Button keai = new Button(context);
		keai.setId(R.drawable.keai);
		keai.setBackgroundResource(keai.getId());
		buttonsFirstData.add(keai);

		Button baiyan = new Button(context);
		baiyan.setId(R.drawable.baiyan);
		baiyan.setBackgroundResource(baiyan.getId());
		buttonsFirstData.add(baiyan);

		Button aoman = new Button(context);
		aoman.setId(R.drawable.aoman);
		aoman.setBackgroundResource(aoman.getId());
		buttonsFirstData.add(aoman);

		Button jie = new Button(context);
		jie.setId(R.drawable.jie);
		jie.setBackgroundResource(jie.getId());
		buttonsFirstData.add(jie);

		Button kun = new Button(context);
		kun.setId(R.drawable.kun);
		kun.setBackgroundResource(kun.getId());
		buttonsFirstData.add(kun);

		Button jingkong = new Button(context);
		jingkong.setId(R.drawable.jingkong);
		jingkong.setBackgroundResource(jingkong.getId());
		buttonsFirstData.add(jingkong);

		Button liuhan = new Button(context);
		liuhan.setId(R.drawable.liuhan);
		liuhan.setBackgroundResource(liuhan.getId());
		buttonsFirstData.add(liuhan);

		// First page, 28 buttons, which initPic lays out as four rows of seven.
		data.add(buttonsFirstData);

		List<Button> buttonsFirstData2 = new ArrayList<Button>();
		Button haha = new Button(context);
		haha.setId(R.drawable.haha);
		haha.setBackgroundResource(haha.getId());
		buttonsFirstData2.add(haha);

		Button dabing = new Button(context);
		dabing.setId(R.drawable.dabing);
		dabing.setBackgroundResource(dabing.getId());
		buttonsFirstData2.add(dabing);

		Button fendou = new Button(context);
		fendou.setId(R.drawable.fendou);
		fendou.setBackgroundResource(fendou.getId());
		buttonsFirstData2.add(fendou);

		Button ma = new Button(context);
		ma.setId(R.drawable.ma);
		ma.setBackgroundResource(ma.getId());
		buttonsFirstData2.add(ma);

		Button wen = new Button(context);
		wen.setId(R.drawable.wen);
		wen.setBackgroundResource(wen.getId());
		buttonsFirstData2.add(wen);

		Button xu = new Button(context);
		xu.setId(R.drawable.xu);
		xu.setBackgroundResource(xu.getId());
		buttonsFirstData2.add(xu);

		Button yun = new Button(context);
		yun.setId(R.drawable.yun);
		yun.setBackgroundResource(yun.getId());
		buttonsFirstData2.add(yun);

		Button zhemo = new Button(context);
		zhemo.setId(R.drawable.zhemo);
		zhemo.setBackgroundResource(zhemo.getId());
		buttonsFirstData2.add(zhemo);

		Button shuai = new Button(context);
		shuai.setId(R.drawable.shuai);
		shuai.setBackgroundResource(shuai.getId());
		buttonsFirstData2.add(shuai);

		Button kulou = new Button(context);
		kulou.setId(R.drawable.kulou);
		kulou.setBackgroundResource(kulou.getId());
		buttonsFirstData2.add(kulou);

		Button da = new Button(context);
		da.setId(R.drawable.da);
		da.setBackgroundResource(da.getId());
		buttonsFirstData2.add(da);

		Button zaijian = new Button(context);
		zaijian.setId(R.drawable.zaijian);
		zaijian.setBackgroundResource(zaijian.getId());
		buttonsFirstData2.add(zaijian);

		Button cahan = new Button(context);
		cahan.setId(R.drawable.cahan);
		cahan.setBackgroundResource(cahan.getId());
		buttonsFirstData2.add(cahan);

		Button wabi = new Button(context);
		wabi.setId(R.drawable.wabi);
		wabi.setBackgroundResource(wabi.getId());
		buttonsFirstData2.add(wabi);

		Button guzhang = new Button(context);
		guzhang.setId(R.drawable.guzhang);
		guzhang.setBackgroundResource(guzhang.getId());
		buttonsFirstData2.add(guzhang);

		Button qiudale = new Button(context);
		qiudale.setId(R.drawable.qiudale);
		qiudale.setBackgroundResource(qiudale.getId());
		buttonsFirstData2.add(qiudale);

		Button huaixiao = new Button(context);
		huaixiao.setId(R.drawable.huaixiao);
		huaixiao.setBackgroundResource(huaixiao.getId());
		buttonsFirstData2.add(huaixiao);

		Button zuohengheng = new Button(context);
		zuohengheng.setId(R.drawable.zuohengheng);
		zuohengheng.setBackgroundResource(zuohengheng.getId());
		buttonsFirstData2.add(zuohengheng);

		Button youhengheng = new Button(context);
		youhengheng.setId(R.drawable.youhengheng);
		youhengheng.setBackgroundResource(youhengheng.getId());
		buttonsFirstData2.add(youhengheng);

		Button haqian = new Button(context);
		haqian.setId(R.drawable.haqian);
		haqian.setBackgroundResource(haqian.getId());
		buttonsFirstData2.add(haqian);

		Button bishi = new Button(context);
		bishi.setId(R.drawable.bishi);
		bishi.setBackgroundResource(bishi.getId());
		buttonsFirstData2.add(bishi);

		Button weiqu = new Button(context);
		weiqu.setId(R.drawable.weiqu);
		weiqu.setBackgroundResource(weiqu.getId());
		buttonsFirstData2.add(weiqu);

		Button kuaikule = new Button(context);
		kuaikule.setId(R.drawable.kuaikule);
		kuaikule.setBackgroundResource(kuaikule.getId());
		buttonsFirstData2.add(kuaikule);

		Button yinxian = new Button(context);
		yinxian.setId(R.drawable.yinxian);
		yinxian.setBackgroundResource(yinxian.getId());
		buttonsFirstData2.add(yinxian);

		Button qinqin = new Button(context);
		qinqin.setId(R.drawable.qinqin);
		qinqin.setBackgroundResource(qinqin.getId());
		buttonsFirstData2.add(qinqin);

		Button xia = new Button(context);
		xia.setId(R.drawable.xia);
		xia.setBackgroundResource(xia.getId());
		buttonsFirstData2.add(xia);

		Button kelian = new Button(context);
		kelian.setId(R.drawable.kelian);
		kelian.setBackgroundResource(kelian.getId());
		buttonsFirstData2.add(kelian);

		Button caidao = new Button(context);
		caidao.setId(R.drawable.caidao);
		caidao.setBackgroundResource(caidao.getId());
		buttonsFirstData2.add(caidao);

		// Second page, also 28 buttons and four rows.
		data.add(buttonsFirstData2);

		List<Button> buttonsFirstData3 = new ArrayList<Button>();
		Button xigua = new Button(context);
		xigua.setId(R.drawable.xigua);
		xigua.setBackgroundResource(xigua.getId());
		buttonsFirstData3.add(xigua);

		Button pijiu = new Button(context);
		pijiu.setId(R.drawable.pijiu);
		pijiu.setBackgroundResource(pijiu.getId());
		buttonsFirstData3.add(pijiu);

		Button lanqiu = new Button(context);
		lanqiu.setId(R.drawable.lanqiu);
		lanqiu.setBackgroundResource(lanqiu.getId());
		buttonsFirstData3.add(lanqiu);

		Button pingpang = new Button(context);
		pingpang.setId(R.drawable.pingpang);
		pingpang.setBackgroundResource(pingpang.getId());
		buttonsFirstData3.add(pingpang);

		Button kafei = new Button(context);
		kafei.setId(R.drawable.kafei);
		kafei.setBackgroundResource(kafei.getId());
		buttonsFirstData3.add(kafei);

		Button fan = new Button(context);
		fan.setId(R.drawable.fan);
		fan.setBackgroundResource(fan.getId());
		buttonsFirstData3.add(fan);

		Button zhutou = new Button(context);
		zhutou.setId(R.drawable.zhutou);
		zhutou.setBackgroundResource(zhutou.getId());
		buttonsFirstData3.add(zhutou);

		Button hua = new Button(context);
		hua.setId(R.drawable.hua);
		hua.setBackgroundResource(hua.getId());
		buttonsFirstData3.add(hua);

		Button diaoxie = new Button(context);
		diaoxie.setId(R.drawable.diaoxie);
		diaoxie.setBackgroundResource(diaoxie.getId());
		buttonsFirstData3.add(diaoxie);

		Button kiss = new Button(context);
		kiss.setId(R.drawable.kiss);
		kiss.setBackgroundResource(kiss.getId());
		buttonsFirstData3.add(kiss);

		Button love = new Button(context);
		love.setId(R.drawable.love);
		love.setBackgroundResource(love.getId());
		buttonsFirstData3.add(love);

		Button xinsui = new Button(context);
		xinsui.setId(R.drawable.xinsui);
		xinsui.setBackgroundResource(xinsui.getId());
		buttonsFirstData3.add(xinsui);

		Button dangao = new Button(context);
		dangao.setId(R.drawable.dangao);
		dangao.setBackgroundResource(dangao.getId());
		buttonsFirstData3.add(dangao);

		Button shandian = new Button(context);
		shandian.setId(R.drawable.shandian);
		shandian.setBackgroundResource(shandian.getId());
		buttonsFirstData3.add(shandian);

		Button zhadan = new Button(context);
		zhadan.setId(R.drawable.zhadan);
		zhadan.setBackgroundResource(zhadan.getId());
		buttonsFirstData3.add(zhadan);

		Button dao = new Button(context);
		dao.setId(R.drawable.dao);
		dao.setBackgroundResource(dao.getId());
		buttonsFirstData3.add(dao);

		Button zuqiu = new Button(context);
		zuqiu.setId(R.drawable.zuqiu);
		zuqiu.setBackgroundResource(zuqiu.getId());
		buttonsFirstData3.add(zuqiu);

		Button chong = new Button(context);
		chong.setId(R.drawable.chong);
		chong.setBackgroundResource(chong.getId());
		buttonsFirstData3.add(chong);

		Button dabian = new Button(context);
		dabian.setId(R.drawable.dabian);
		dabian.setBackgroundResource(dabian.getId());
		buttonsFirstData3.add(dabian);

		Button yueliang = new Button(context);
		yueliang.setId(R.drawable.yueliang);
		yueliang.setBackgroundResource(yueliang.getId());
		buttonsFirstData3.add(yueliang);

		Button taiyang = new Button(context);
		taiyang.setId(R.drawable.taiyang);
		taiyang.setBackgroundResource(taiyang.getId());
		buttonsFirstData3.add(taiyang);

		Button liwu = new Button(context);
		liwu.setId(R.drawable.liwu);
		liwu.setBackgroundResource(liwu.getId());
		buttonsFirstData3.add(liwu);

		Button yongbao = new Button(context);
		yongbao.setId(R.drawable.yongbao);
		yongbao.setBackgroundResource(yongbao.getId());
		buttonsFirstData3.add(yongbao);

		Button qiang = new Button(context);
		qiang.setId(R.drawable.qiang);
		qiang.setBackgroundResource(qiang.getId());
		buttonsFirstData3.add(qiang);

		Button ruo = new Button(context);
		ruo.setId(R.drawable.ruo);
		ruo.setBackgroundResource(ruo.getId());
		buttonsFirstData3.add(ruo);

		Button woshou = new Button(context);
		woshou.setId(R.drawable.woshou);
		woshou.setBackgroundResource(woshou.getId());
		buttonsFirstData3.add(woshou);

		Button shengli = new Button(context);
		shengli.setId(R.drawable.shengli);
		shengli.setBackgroundResource(shengli.getId());
		buttonsFirstData3.add(shengli);

		Button peifu = new Button(context);
		peifu.setId(R.drawable.peifu);
		peifu.setBackgroundResource(peifu.getId());
		buttonsFirstData3.add(peifu);

		// Third page, 28 buttons and four rows.
		data.add(buttonsFirstData3);

		List<Button> buttonsFirstData4 = new ArrayList<Button>();
		Button gouyin = new Button(context);
		gouyin.setId(R.drawable.gouyin);
		gouyin.setBackgroundResource(gouyin.getId());
		buttonsFirstData4.add(gouyin);

		Button quantou = new Button(context);
		quantou.setId(R.drawable.quantou);
		quantou.setBackgroundResource(quantou.getId());
		buttonsFirstData4.add(quantou);

		Button chajin = new Button(context);
		chajin.setId(R.drawable.chajin);
		chajin.setBackgroundResource(chajin.getId());
		buttonsFirstData4.add(chajin);

		Button geili = new Button(context);
		geili.setId(R.drawable.geili);
		geili.setBackgroundResource(geili.getId());
		buttonsFirstData4.add(geili);

		Button no = new Button(context);
		no.setId(R.drawable.no);
		no.setBackgroundResource(no.getId());
		buttonsFirstData4.add(no);

		Button ok = new Button(context);
		ok.setId(R.drawable.ok);
		ok.setBackgroundResource(ok.getId());
		buttonsFirstData4.add(ok);

		Button cheer = new Button(context);
		cheer.setId(R.drawable.cheer);
		cheer.setBackgroundResource(cheer.getId());
		buttonsFirstData4.add(cheer);

		Button feiwen = new Button(context);
		feiwen.setId(R.drawable.feiwen);
		feiwen.setBackgroundResource(feiwen.getId());
		buttonsFirstData4.add(feiwen);

		Button tiao = new Button(context);
		tiao.setId(R.drawable.tiao);
		tiao.setBackgroundResource(tiao.getId());
		buttonsFirstData4.add(tiao);

		Button fadou = new Button(context);
		fadou.setId(R.drawable.fadou);
		fadou.setBackgroundResource(fadou.getId());
		buttonsFirstData4.add(fadou);

		Button dajiao = new Button(context);
		dajiao.setId(R.drawable.dajiao);
		dajiao.setBackgroundResource(dajiao.getId());
		buttonsFirstData4.add(dajiao);

		Button zhuanquan = new Button(context);
		zhuanquan.setId(R.drawable.zhuanquan);
		zhuanquan.setBackgroundResource(zhuanquan.getId());
		buttonsFirstData4.add(zhuanquan);

		Button ketou = new Button(context);
		ketou.setId(R.drawable.ketou);
		ketou.setBackgroundResource(ketou.getId());
		buttonsFirstData4.add(ketou);

		Button huitou = new Button(context);
		huitou.setId(R.drawable.huitou);
		huitou.setBackgroundResource(huitou.getId());
		buttonsFirstData4.add(huitou);

		Button tiaosheng = new Button(context);
		tiaosheng.setId(R.drawable.tiaosheng);
		tiaosheng.setBackgroundResource(tiaosheng.getId());
		buttonsFirstData4.add(tiaosheng);

		Button huishou = new Button(context);
		huishou.setId(R.drawable.huishou);
		huishou.setBackgroundResource(huishou.getId());
		buttonsFirstData4.add(huishou);

		Button jidong = new Button(context);
		jidong.setId(R.drawable.jidong);
		jidong.setBackgroundResource(jidong.getId());
		buttonsFirstData4.add(jidong);

		Button tiaowu = new Button(context);
		tiaowu.setId(R.drawable.tiaowu);
		tiaowu.setBackgroundResource(tiaowu.getId());
		buttonsFirstData4.add(tiaowu);

		Button xianwen = new Button(context);
		xianwen.setId(R.drawable.xianwen);
		xianwen.setBackgroundResource(xianwen.getId());
		buttonsFirstData4.add(xianwen);

		Button youtaiji = new Button(context);
		youtaiji.setId(R.drawable.youtaiji);
		youtaiji.setBackgroundResource(youtaiji.getId());
		buttonsFirstData4.add(youtaiji);

		Button zuotaiji = new Button(context);
		zuotaiji.setId(R.drawable.zuotaiji);
		zuotaiji.setBackgroundResource(zuotaiji.getId());
		buttonsFirstData4.add(zuotaiji);

		// Fourth page has 21 buttons, so initPic builds three full rows for it.
		data.add(buttonsFirstData4);

		// Listeners are attached only after all four pages exist, so the loop reaches every
		// button.
		initOnClick();
	}

	/**
	 * Gives every button in every page the same listener oc; a button added to data after this
	 * runs gets no listener unless this runs again.
	 */
	private void initOnClick() {
		for (int i = 0; i < data.size(); i++) {
			List<Button> list = data.get(i);
			for (int j = 0; j < list.size(); j++) {
				Button b = list.get(j);
				b.setOnClickListener(oc);
			}
		}
	}

	/**
	 * Fills names with one entry per drawable used in init; a click on a button whose id had no
	 * entry would insert the text [null], since a missing key yields null.
	 */
	private void initData() {
		names.put(R.drawable.weixiao, "微笑");
		names.put(R.drawable.piezui, "撇嘴");
		names.put(R.drawable.se, "色");
		names.put(R.drawable.fadai, "发呆");
		names.put(R.drawable.deyi, "得意");
		names.put(R.drawable.liulei, "流泪");
		names.put(R.drawable.haixiu, "害羞");
		names.put(R.drawable.bizui, "闭嘴");
		names.put(R.drawable.shuijiao, "睡");
		names.put(R.drawable.daku, "大哭");
		names.put(R.drawable.gangga, "尴尬");
		names.put(R.drawable.fanu, "发怒");
		names.put(R.drawable.tiaopi, "调皮");
		names.put(R.drawable.ciya, "呲牙");
		names.put(R.drawable.jingya, "惊讶");
		names.put(R.drawable.nanguo, "难过");
		names.put(R.drawable.ku, "酷");
		names.put(R.drawable.lenghan, "冷汗");
		names.put(R.drawable.zhuakuang, "抓狂");
		names.put(R.drawable.tu, "吐");
		names.put(R.drawable.touxiao, "偷笑");
		names.put(R.drawable.keai, "可爱");
		names.put(R.drawable.baiyan, "白眼");
		names.put(R.drawable.aoman, "傲慢");
		names.put(R.drawable.jie, "饥饿");
		names.put(R.drawable.kun, "困");
		names.put(R.drawable.jingkong, "惊恐");
		names.put(R.drawable.liuhan, "流汗");

		names.put(R.drawable.haha, "憨笑");
		names.put(R.drawable.dabing, "大兵");
		names.put(R.drawable.fendou, "奋斗");
		names.put(R.drawable.ma, "咒骂");
		names.put(R.drawable.wen, "疑问");
		names.put(R.drawable.xu, "嘘");
		names.put(R.drawable.yun, "晕");
		names.put(R.drawable.zhemo, "折磨");
		names.put(R.drawable.shuai, "衰");
		names.put(R.drawable.kulou, "骷髅");
		names.put(R.drawable.da, "敲打");
		names.put(R.drawable.zaijian, "再见");
		names.put(R.drawable.cahan, "擦汗");
		names.put(R.drawable.wabi, "抠鼻");
		names.put(R.drawable.guzhang, "鼓掌");
		names.put(R.drawable.qiudale, "糗大了");
		names.put(R.drawable.huaixiao, "坏笑");
		names.put(R.drawable.zuohengheng, "左哼哼");
		names.put(R.drawable.youhengheng, "右哼哼");
		names.put(R.drawable.haqian, "哈欠");
		names.put(R.drawable.bishi, "鄙视");
		names.put(R.drawable.weiqu, "委屈");
		names.put(R.drawable.kuaikule, "快哭了");
		names.put(R.drawable.yinxian, "阴险");
		names.put(R.drawable.qinqin, "亲亲");
		names.put(R.drawable.xia, "吓");
		names.put(R.drawable.kelian, "可怜");
		names.put(R.drawable.caidao, "菜刀");

		names.put(R.drawable.xigua, "西瓜");
		names.put(R.drawable.pijiu, "啤酒");
		names.put(R.drawable.lanqiu, "篮球");
		names.put(R.drawable.pingpang, "乒乓");
		names.put(R.drawable.kafei, "咖啡");
		names.put(R.drawable.fan, "饭");
		names.put(R.drawable.zhutou, "猪头");
		names.put(R.drawable.hua, "花");
		names.put(R.drawable.diaoxie, "凋谢");
		names.put(R.drawable.kiss, "示爱");
		names.put(R.drawable.love, "爱心");
		names.put(R.drawable.xinsui, "心碎");
		names.put(R.drawable.dangao, "蛋糕");
		names.put(R.drawable.shandian, "闪电");
		names.put(R.drawable.zhadan, "炸弹");
		names.put(R.drawable.dao, "刀");
		names.put(R.drawable.zuqiu, "足球");
		names.put(R.drawable.chong, "瓢虫");
		names.put(R.drawable.dabian, "便便");
		names.put(R.drawable.yueliang, "月亮");
		names.put(R.drawable.taiyang, "太阳");
		names.put(R.drawable.liwu, "礼物");
		names.put(R.drawable.yongbao, "拥抱");
		names.put(R.drawable.qiang, "强");
		names.put(R.drawable.ruo, "弱");
		names.put(R.drawable.woshou, "握手");
		names.put(R.drawable.shengli, "胜利");
		names.put(R.drawable.peifu, "佩服");

		names.put(R.drawable.gouyin, "勾引");
		names.put(R.drawable.quantou, "拳头");
		names.put(R.drawable.chajin, "差劲");
		names.put(R.drawable.geili, "给力");
		names.put(R.drawable.no, "NO");
		names.put(R.drawable.ok, "OK");
		names.put(R.drawable.cheer, "干杯");
		names.put(R.drawable.feiwen, "飞吻");
		names.put(R.drawable.tiao, "跳跳");
		names.put(R.drawable.fadou, "发抖");
		names.put(R.drawable.dajiao, "怄火");
		names.put(R.drawable.zhuanquan, "转圈");
		names.put(R.drawable.ketou, "磕头");
		names.put(R.drawable.huitou, "回头");
		names.put(R.drawable.tiaosheng, "跳绳");
		names.put(R.drawable.huishou, "挥手");
		names.put(R.drawable.jidong, "激动");
		names.put(R.drawable.tiaowu, "街舞");
		names.put(R.drawable.xianwen, "献吻");
		names.put(R.drawable.youtaiji, "右太极");
		names.put(R.drawable.zuotaiji, "左太极");
	}

	/**
	 * Builds one vertical LinearLayout per page, fills it with rows through initPic, and adds one
	 * small indicator button per page to SpAcitivity.bu; the page layouts then go to a
	 * ViewPagerAdapter set on SpAcitivity.pager.
	 */
	private void initView() {

		List<View> pagerViews = new ArrayList<View>();
		for (int i = 0; i < data.size(); i++) {
			LinearLayout ll = new LinearLayout(context);
			// Page layouts take ids 0 to 3, matching their position in pagerViews.
			ll.setId(i);
			ll.setOrientation(LinearLayout.VERTICAL);
			pagerViews.add(ll);
			initPic(ll, data.get(i));

			Button button = new Button(context);
			// Only the indicator whose page equals index starts with the selected background; with
			// index 0 the first of the four is marked.
			if (i == index) {
				button.setBackgroundResource(R.drawable.download_fold);
			} else {
				button.setBackgroundResource(R.drawable.download_unfold);
			}
			// The indicator id is the page index, which updateButton compares against.
			button.setId(i);
			// The button is added before its layout params are read because a view gets params
			// only once a parent assigns them; the cast assumes SpAcitivity.bu hands out
			// LinearLayout.LayoutParams, otherwise it throws ClassCastException.
			SpAcitivity.bu.addView(button);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) button
					.getLayoutParams();
			// Indicators are 10 by 10 pixels with 20 pixels before each; these are raw pixel
			// values with no density scaling.
			lp.width = 10;
			lp.height = 10;
			lp.leftMargin = 20;

			button.setLayoutParams(lp);

			buttons.put(i, button);
		}

		// Page layouts are handed over in page order, so pager position i shows data page i.
		ViewPagerAdapter adapter = new ViewPagerAdapter(context, pagerViews);
		SpAcitivity.pager.setAdapter(adapter);
	}

	/**
	 * Sets the selected background on the indicator whose id equals index and the unselected one
	 * on the rest. An index at or past the number of indicators is reduced modulo 4, so with four
	 * pages index 6 becomes 2. A negative index matches no indicator, so every indicator ends up
	 * unselected. The parameter shadows the index field, which stays unchanged.
	 */
	public void updateButton(int index) {
		Iterator<Integer> it = buttons.keySet().iterator();
		while (it.hasNext()) {
			Button b = buttons.get(it.next());
			// With four indicators the reduced value is already below 4, so this changes index at
			// most once even though it sits inside the loop.
			if (index >= buttons.size()) {
				index = index % 4;
			}
			if (index == b.getId()) {
				b.setBackgroundResource(R.drawable.download_fold);
			} else {
				b.setBackgroundResource(R.drawable.download_unfold);
			}
		}
	}

	/**
	 * Turns a click into text by looking up the clicked button's id in names and wrapping the
	 * result in square brackets.
	 */
	class PicOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Within this class oc is attached only to picture buttons, whose ids are the keys of
			// names.
			String str = "[" + names.get(v.getId()) + "]";

			// The selection start is the cursor position, or -1 when the field has no selection.
			int index = SpAcitivity.inputMessage.getSelectionStart();
			Editable edit = SpAcitivity.inputMessage.getEditableText();
			// A missing cursor or one at the end appends the token and moves the cursor after it;
			// for text ab with the cursor at 2 the result is ab followed by the token. A cursor
			// inside the text inserts at that point, so with the cursor at 1 the token goes
			// between a and b.
			if (index < 0 || index >= edit.length()) {
				// The append rebuilds the content from a String concatenation, so spans on the old
				// text are not carried into the new text.
				SpAcitivity.inputMessage.setText(SpAcitivity.inputMessage
						.getText() + str);
				SpAcitivity.inputMessage
						.setSelection(SpAcitivity.inputMessage.getText()
								.length());
			} else
				edit.insert(index, str);
		}
	}

	/**
	 * 初始化表情布局
	 * 
	 * @param ll
	 */
	private void initPic(LinearLayout ll, List<Button> list) {
		// count is the position of the next button in the current row; reaching 8 starts a new row
		// and resets it to 1, so each row holds seven buttons.
		int count = 0;
		// The first row is created before the loop so the first button has a row to join; the row
		// is added to the page before its params are read so they are not null.
		l = new LinearLayout(context);
		ll.addView(l);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) l
				.getLayoutParams();
		// Width is split into 29 units: seven buttons of 3 units, each with a 1-unit left margin,
		// use 28, leaving one. With max 1080, w is 37 and each button is 111 pixels wide. Height
		// is split into 17 units: four rows of 3 units plus three 1-unit gaps use 15.
		// pager.getHeight() is 0 until the pager has been laid out, and then every row and button
		// height becomes 0.
		int w = SpAcitivity.max / 29;
		int h = SpAcitivity.pager.getHeight() / 17;
		lp.height = h * 3;
		l.setLayoutParams(lp);
		for (int i = 0; i < list.size(); i++) {
			count++;
			Button b = list.get(i);
			// The eighth button of a row starts a new row with a one-unit top gap; count restarts
			// at 1 because the current button is the first in that new row.
			if (count == 8) {
				l = new LinearLayout(context);
				ll.addView(l);

				LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) l
						.getLayoutParams();
				lp1.topMargin = h;
				lp1.height = h * 3;
				l.setLayoutParams(lp1);
				count = 1;
			}
			// The button's params are read after addView for the same reason as the rows, and are
			// changed in place without a setLayoutParams call.
			l.addView(b);
			LinearLayout.LayoutParams bp = (LinearLayout.LayoutParams) b
					.getLayoutParams();
			bp.height = h * 3;
			bp.width = w * 3;
			bp.leftMargin = w;
		}
	}
}
