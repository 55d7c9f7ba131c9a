/*
 * Robolectric tests for the speak screen SpAcitivity and the screens it opens: photo viewing in
 * Dispic, picking friends in AtActivity, picking topics in Topic, and the account sync dialog.
 * Helpers build the screen from intent extras, or from the square's speech button. open() clicks a
 * button and builds the activity that the click started for a result, and back() returns that
 * finished activity's result to the speak screen. Sent posts are checked by reading the server's
 * feed through BaseTaskOfCommunity.ParseM and JsonUtil.parseSquareJson, newest first. Several
 * checks read static fields of SpAcitivity (pager, inputMessage, isChecksina, isChecktencent), so
 * these values carry across screens and tests, and the last test resets isChecksina.
 */
package com.ralvovio.driverbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ralvovio.driverbook.custom.CommonStatic;
import com.ralvovio.driverbook.net.BaseTaskOfCommunity;
import com.ralvovio.driverbook.speak.AtActivity;
import com.ralvovio.driverbook.speak.CustomListView;
import com.ralvovio.driverbook.speak.Dispic;
import com.ralvovio.driverbook.speak.SpAcitivity;
import com.ralvovio.driverbook.speak.Topic;
import com.ralvovio.driverbook.util.JsonUtil;
import com.ralvovio.driverbook.view.square.SquareActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

/** J29-J35: post, emoji, photo, @friends, topics, forward / comment, sync. */
public class SpeakTest extends AppTestBase {

	/** The speak screen as the square's speech button (89) opens it. */
	private SpAcitivity speakFromSquare() {
		app().page = "getSequareInfo"; // the tab last chosen
		// The speech button starts the speak screen with a plain startActivity, so its intent is
		// taken from getNextStartedActivity, not from the for-result list.
		Activity square = Robolectric.buildActivity(SquareActivity.class).setup().get();
		square.findViewById(R.id.speech).performClick();
		return Robolectric.buildActivity(SpAcitivity.class, shadowOf(square).getNextStartedActivity()).setup().get();
	}

	/**
	 * The tests pass displayType 1 for a new post, 2 for a forward (titled 转发) and 3 for a
	 * comment; tid names the post being forwarded or commented on.
	 */
	private SpAcitivity speak(int displayType, int tid) {
		return Robolectric.buildActivity(SpAcitivity.class,
				new Intent().putExtra("displayType", displayType).putExtra("tid", tid)).setup().get();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, String s) {
		((EditText) a.findViewById(R.id.publish_Message)).setText(s);
	}

	private List<HashMap<String, Object>> feed() {
		// Reads the first feed page of at most 20 posts; the tests take entry 0 as the newest
		// post.
		return JsonUtil.parseSquareJson(new BaseTaskOfCommunity(app())
				.ParseM("/social/getSequareInfo.do?currentPage=1&pageSize=20"));
	}

	/**
	 * Parses the "replys" string of the post with this tid, and answers -1 when that post is not
	 * on the first page.
	 */
	private int replys(String tid) {
		for (HashMap<String, Object> r : feed())
			if (tid.equals(r.get("tid")))
				return Integer.parseInt((String) r.get("replys"));
		return -1;
	}

	/** Opens the screen a button starts for a result and builds it. */
	private static <T extends Activity> T open(Activity from, int button, Class<T> cls) {
		from.findViewById(button).performClick();
		// getNextStartedActivityForResult removes the recorded start, so each click must start
		// exactly one activity for a result.
		return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
	}

	/** Hands a finished screen's result back to the speak screen. */
	private static void back(SpAcitivity sp, Activity done) {
		assertTrue(done.isFinishing());
		// Passing the intent that started the finished screen lets the shadow match the request
		// code recorded at start, so the speak screen's onActivityResult receives the right code.
		shadowOf(sp).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	@Test
	public void goodPostReachesServerThenSquareAndFeed() throws Exception { // as the app starts: the guest, user 0
		SpAcitivity sp = speakFromSquare();
		type(sp, "北环大道畅通[微笑]");
		// The counter shows 140 minus the text length, with an emoji name counted as its
		// characters: 6 road characters plus the 4 of [微笑] leave 130.
		assertEquals("130", text(sp.getWindow().getDecorView(), R.id.text_count));
		sp.findViewById(R.id.fabu).performClick();
		waitFor(() -> ShadowToast.showedToast("发送完成"));
		assertTrue(sp.isFinishing());
		// When the screen was opened from the square, a successful post finishes it and starts
		// SquareActivity.
		assertEquals(SquareActivity.class.getName(), shadowOf(sp).getNextStartedActivity().getComponent().getClassName());
		assertEquals("北环大道畅通[微笑]", feed().get(0).get("content").toString());
		assertEquals("北环大道畅通[微笑]", JsonUtil.parseSquareJson(new BaseTaskOfCommunity(app())
				.ParseM("/social/friendsTimeline.do?currentPage=1&pageSize=20")).get(0).get("content").toString()); // 我收听的
	}

	@Test
	public void postTextWithAmpersandArrivesWhole() throws Exception {
		SpAcitivity sp = speak(1, 0);
		// An unencoded & or + in a query would split the parameter or turn into a space, so the
		// content must come back unchanged.
		type(sp, "深南&北环 1+1=2");
		sp.findViewById(R.id.fabu).performClick();
		waitFor(() -> ShadowToast.showedToast("发送完成"));
		assertEquals("深南&北环 1+1=2", feed().get(0).get("content").toString());
	}

	@Test
	public void textUnder2OrOver140IsRefusedWithoutRequest() {
		SpAcitivity sp = speak(1, 0);
		type(sp, "堵");
		sp.findViewById(R.id.fabu).performClick();
		assertEquals("消息文字至少要2个字。", ShadowToast.getTextOfLatestToast());
		// The NUL characters of a 141-char array are replaced to give 141 characters; the counter
		// goes to 140 - 141 = -1 and turns red.
		type(sp, new String(new char[141]).replace('\0', '车'));
		TextView count = sp.findViewById(R.id.text_count);
		assertEquals("-1", count.getText().toString());
		assertEquals(Color.RED, count.getCurrentTextColor());
		sp.findViewById(R.id.fabu).performClick();
		assertEquals("消息文字不可以超过140个字。", ShadowToast.getTextOfLatestToast());
		// An enabled button and no progress dialog show that both refusals happened locally, with
		// no request sent.
		assertTrue(sp.findViewById(R.id.fabu).isEnabled());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void emojiTapInsertsItsNameAtTheCursor() {
		SpAcitivity sp = speak(1, 0);
		View face = sp.findViewById(R.id.face);
		face.performClick();
		if (SpAcitivity.pager.getAdapter().getCount() == 0) // the keyboard was still up: a second tap
			face.performClick();
		// The emoji panel has 4 pages once it is shown.
		assertEquals(4, SpAcitivity.pager.getAdapter().getCount());
		type(sp, "前方");
		// Putting the cursor at 1, between the two characters, makes the emoji name insert in the
		// middle rather than append.
		SpAcitivity.inputMessage.setSelection(1);
		// Each emoji cell is found by its drawable resource id, used as the view id.
		sp.findViewById(R.drawable.weixiao).performClick();
		assertEquals("前[微笑]方", SpAcitivity.inputMessage.getText().toString());
		SpAcitivity.inputMessage.setSelection(SpAcitivity.inputMessage.length());
		sp.findViewById(R.drawable.se).performClick();
		assertEquals("前[微笑]方[色]", SpAcitivity.inputMessage.getText().toString());
	}

	@Test
	public void emojiPanelShowsOnTheFirstTapWhileTheKeyboardIsUp() throws Exception {
		SpAcitivity sp = speak(1, 0);
		Thread.sleep(600); // the keyboard comes up 500 ms after the screen opens
		sp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // closes the empty panel
		sp.findViewById(R.id.face).performClick();
		assertEquals(View.VISIBLE, SpAcitivity.pager.getVisibility());
		assertEquals(4, SpAcitivity.pager.getAdapter().getCount());
	}

	@Test
	public void photoIsShownViewedDeletedAndSentAsBase64Jpeg() throws Exception { // as the app starts: the guest, user 0
		SpAcitivity sp = speak(1, 0);
		ImageView pic = sp.findViewById(R.id.pic);
		// camera: the photo is in the file the camera intent names
		sp.findViewById(R.id.take_pic).performClick();
		// Item 0 of the chooser starts the camera and item 1 the album.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent camera = shadowOf(sp).getNextStartedActivityForResult().intent;
		// The test writes a 40x30 blue JPEG into the file named by EXTRA_OUTPUT, then returns
		// RESULT_OK with no data, as a camera does.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Files.write(shot.toPath(), jpeg.toByteArray());
		shadowOf(sp).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(shown(pic));
		// Dispic shows it and its delete answers 80, which clears it
		Dispic dispic = open(sp, R.id.pic, Dispic.class);
		assertTrue(((ImageView) dispic.findViewById(R.id.iamgeView01)).getDrawable() != null);
		dispic.findViewById(R.id.bt_delete).performClick();
		back(sp, dispic);
		assertFalse(shown(pic));
		// album: the picked image is shown and sent; empty text becomes 分享图片
		Uri picked = Uri.parse("content://album/images/7");
		// The registered stream and cursor make the picked URI act as an album entry; its cursor
		// answers the camera file's path for any column.
		shadowOf(sp.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(sp.getContentResolver()).setCursor(picked, new BaseCursor() {
			public int getColumnIndex(String c) { return 0; }
			public boolean moveToFirst() { return true; }
			public String getString(int i) { return shot.getPath(); }
		});
		sp.findViewById(R.id.take_pic).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		shadowOf(sp).receiveResult(shadowOf(sp).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(picked));
		assertTrue(shown(pic));
		sp.findViewById(R.id.fabu).performClick();
		waitFor(() -> ShadowToast.showedToast("发送完成"));
		HashMap<String, Object> newest = feed().get(0);
		assertEquals("分享图片", newest.get("content").toString());
		// An empty text with a photo is sent with the content 分享图片.
		assertTrue(newest.containsKey("photo")); // the server decoded the base64 image
	}

	@Test
	public void bigAlbumPhotoWithoutAFilePathIsShown() throws Exception {
		SpAcitivity sp = speak(1, 0);
		Uri picked = Uri.parse("content://downloads/images/8"); // a provider that gives no file path
		// The provider gives 4,000,000 bytes and a null path column, so the screen has to show the
		// picture without a file path.
		shadowOf(sp.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[4000000]));
		shadowOf(sp.getContentResolver()).setCursor(picked, new BaseCursor() {
			public int getColumnIndex(String c) { return 0; }
			public boolean moveToFirst() { return true; }
			public String getString(int i) { return null; }
		});
		sp.findViewById(R.id.take_pic).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		shadowOf(sp).receiveResult(shadowOf(sp).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(picked));
		assertTrue(shown((ImageView) sp.findViewById(R.id.pic)));
	}

	private static boolean shown(ImageView v) {
		// Counts only a BitmapDrawable that holds a bitmap as shown, so a cleared or placeholder
		// drawable reads as not shown.
		return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null;
	}

	@Test
	public void atListPagesAndReturnsTheCheckedNicknames() throws Exception { // the guest follows users 1..22
		SpAcitivity sp = speak(1, 0);
		AtActivity at = open(sp, R.id.at, AtActivity.class);
		CustomListView list = at.findViewById(R.id.at_messages);
		// A down at y 10 and an up at y 200 make a 190-pixel pull, which must start the refresh.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)); // pull down
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 200, 0));
		// The first load gives 22 rows, and row 21 is the 更 多 row that asks for the next page,
		// which brings the count to 24.
		waitFor(() -> list.getAdapter().getCount() == 22);
		list.getAdapter().getView(21, null, list).performClick(); // 更 多
		waitFor(() -> list.getAdapter().getCount() == 24);
		assertEquals("邓云", text(list.getAdapter().getView(22, null, list), R.id.companyName));
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("张三", text(first, R.id.companyName));
		((CheckBox) first.findViewById(R.id.at_check)).performClick();
		((CheckBox) list.getAdapter().getView(3, null, list).findViewById(R.id.at_check)).performClick();
		// Rows 1 and 3 are checked, so ok returns those two nicknames.
		at.findViewById(R.id.at_ok).performClick();
		type(sp, "路况");
		back(sp, at);
		// Text typed before the result arrives is kept: each returned nickname is appended as
		// "@name " with a trailing space.
		assertEquals("路况@张三 @王五 ", SpAcitivity.inputMessage.getText().toString());
		// both pages were cached: the list reopens with them before any request
		ActivityController<AtActivity> again = Robolectric.buildActivity(AtActivity.class).setup();
		assertEquals(24, ((CustomListView) again.get().findViewById(R.id.at_messages)).getAdapter().getCount());
		again.get().findViewById(R.id.at_return).performClick();
		again.destroy();
		// Destroying the screen must remove it from CommonStatic.allActivityList.
		assertFalse(CommonStatic.allActivityList.contains(again.get())); // a closed screen is let go
	}

	@Test
	public void topicReturnsPickedOrTypedTopicAndRefusesEmpty() throws Exception {
		SpAcitivity sp = speak(1, 0);
		Topic topic = open(sp, R.id.speak, Topic.class);
		CustomListView list = topic.findViewById(R.id.topic_messages);
		topic.findViewById(R.id.topic_refresh).performClick();
		waitFor(() -> list.getAdapter().getCount() > 2);
		assertEquals("#早高峰#", text(list.getAdapter().getView(1, null, list), R.id.conent));
		// ok with an empty topic box shows a toast and keeps the screen open.
		topic.findViewById(R.id.ok).performClick();
		assertEquals("您还没有输入话题内容!", ShadowToast.getTextOfLatestToast());
		assertFalse(topic.isFinishing());
		// Clicking position 2 picks that topic, and the screen finishes with it.
		list.performItemClick(null, 2, 2);
		type(sp, "下雨了");
		SpAcitivity.inputMessage.setSelection(0);
		back(sp, topic);
		// With the cursor at 0, the topic is inserted at the start; the typed topic 限行 is then
		// wrapped in # and lands after the first one, giving #晚高峰##限行#下雨了.
		assertEquals("#晚高峰#下雨了", SpAcitivity.inputMessage.getText().toString());
		Topic typed = open(sp, R.id.speak, Topic.class);
		((EditText) typed.findViewById(R.id.topic_Message)).setText("限行");
		typed.findViewById(R.id.ok).performClick();
		back(sp, typed);
		assertEquals("#晚高峰##限行#下雨了", SpAcitivity.inputMessage.getText().toString());
	}

	@Test
	public void topicPagesLoadOnceAndGoOnAfterARestart() throws Exception {
		for (int i = 1; i <= 15; i++) // topics enough for a second page
			new BaseTaskOfCommunity(app()).ParseM("/social/speak.do?content=#话题" + i + "#");
		Topic topic = Robolectric.buildActivity(Topic.class).setup().get();
		CustomListView list = topic.findViewById(R.id.topic_messages);
		topic.findViewById(R.id.topic_refresh).performClick();
		waitFor(() -> list.getAdapter().getCount() == 22);
		View more = list.getAdapter().getView(21, null, list);
		more.performClick();
		// A second click while the page loads must not fetch the page again, so currentPage ends
		// at 2.
		more.performClick(); // again while the page loads
		waitFor(() -> list.getAdapter().getCount() > 22);
		assertEquals(2, topic.currentPage);
		int rows = list.getAdapter().getCount();
		Topic again = Robolectric.buildActivity(Topic.class).setup().get(); // the app restarts: the cached pages
		CustomListView list2 = again.findViewById(R.id.topic_messages);
		assertEquals(rows, list2.getAdapter().getCount());
		// On the restarted screen, clicking the last row must hide the progress bar when done and
		// leave the row count unchanged.
		list2.getAdapter().getView(rows - 1, null, list2).performClick();
		waitFor(() -> again.findViewById(R.id.topic_progressBar).getVisibility() == View.GONE);
		assertEquals(rows, list2.getAdapter().getCount());
	}

	@Test
	public void forwardAndCommentCarryTheirTid() throws Exception { // as the app starts: the guest, user 0
		// The newest post's tid and its reply count before the forward are taken as the baseline.
		String tid = (String) feed().get(0).get("tid");
		int replys = replys(tid);
		SpAcitivity fwd = speak(2, Integer.parseInt(tid));
		assertEquals("转发", text(fwd.getWindow().getDecorView(), R.id.title_text));
		fwd.findViewById(R.id.forward).performClick(); // 同时评论: isSynch=1
		fwd.findViewById(R.id.fabu).performClick();
		waitFor(() -> ShadowToast.showedToast("发送完成"));
		assertTrue(fwd.isFinishing());
		// Unlike a post opened from the square, a forward finishes without starting another
		// screen.
		assertNull(shadowOf(fwd).getNextStartedActivity());
		HashMap<String, Object> newest = feed().get(0);
		// A forward with empty text is sent as 转发微博; its subContent carries the original tid, and
		// the sync flag also adds one reply.
		assertEquals("转发微博", newest.get("content").toString());
		assertEquals(tid, ((HashMap<?, ?>) newest.get("subContent")).get("tid"));
		assertEquals(replys + 1, replys(tid));

		// The earlier 发送完成 toast is cleared so that the next wait matches only the comment's
		// toast.
		ShadowToast.reset();
		SpAcitivity comment = speak(3, Integer.parseInt(tid));
		// A comment with surrounding spaces must add a reply without creating a post, so the
		// newest tid stays the same.
		type(comment, "  谢谢提醒  ");
		comment.findViewById(R.id.fabu).performClick();
		waitFor(() -> ShadowToast.showedToast("发送完成"));
		assertEquals(replys + 2, replys(tid));
		assertEquals(newest.get("tid"), feed().get(0).get("tid")); // a comment alone is no new post
	}

	@Test
	public void refusedPostShowsTheServersMsg() throws Exception {
		SpAcitivity lost = speak(2, 9999); // a forward of a post that does not exist
		type(lost, "转发一下");
		lost.findViewById(R.id.fabu).performClick();
		// The button is disabled while the request runs and enabled again after the refusal; the
		// server's msg is shown as a toast and the screen stays open.
		assertFalse(lost.findViewById(R.id.fabu).isEnabled());
		waitFor(() -> ShadowToast.showedToast("原微博不存在"));
		assertTrue(lost.findViewById(R.id.fabu).isEnabled());
		assertFalse(lost.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void syncDialogSetsTheAccounts() {
		SpAcitivity sp = speak(1, 0);
		CheckBox sync = sp.findViewById(R.id.synchr_account);
		// With no linked account, a tap shows a toast, leaves the box unchecked and opens no
		// dialog.
		sync.performClick();
		assertEquals("没有同步任何账号,可进入\"更多->同步设置\"", ShadowToast.getTextOfLatestToast());
		assertFalse(sync.isChecked());
		assertNull(ShadowDialog.getLatestDialog());

		app().sinaFlag = 1;
		app().tencentFlag = 1;
		sync.performClick();
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.check_qq).performClick();
		// With both flags set, clicking the QQ box before ok leaves isChecktencent null, while
		// isChecksina is set to "sina".
		d.findViewById(R.id.ok).performClick();
		assertEquals("sina", SpAcitivity.isChecksina);
		assertNull(SpAcitivity.isChecktencent);

		app().tencentFlag = 0;
		sync.performClick();
		d = ShadowDialog.getLatestDialog();
		// With tencentFlag 0 the QQ row is hidden; cancel leaves the box unchecked and keeps the
		// earlier isChecksina.
		assertEquals(View.GONE, d.findViewById(R.id.qq).getVisibility());
		d.findViewById(R.id.cancel).performClick();
		assertFalse(sync.isChecked());
		assertEquals("sina", SpAcitivity.isChecksina);
		// isChecksina is static, so it is reset here to keep it from reaching later tests.
		SpAcitivity.isChecksina = null;
	}
}
