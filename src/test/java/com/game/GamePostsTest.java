/*
 * Drives the show and recommend tab activities under Robolectric against a community server reset
 * before each test and seeded with twelve text posts by another device's player, then checks what
 * lists, dialogs and toasts show and what the server stored. Each test builds an activity, uses
 * waitFor so network replies reach the main looper, and navigates by tapping views found by
 * resource name. A page swaps its single content child as it moves between feed, detail, editor
 * and profile, so root() is read again after each tap. Server state is read back through call,
 * mostly via newest(n).
 */
package com.game;

import static com.game.GameTestSupport.call;
import static com.game.GameTestSupport.freshCommunity;
import static com.game.GameTestSupport.id;
import static com.game.GameTestSupport.text;
import static com.game.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.game.utils.GameHttpMultipartRequest;
import com.game.utils.GameUserManager;
import com.game.view.GameCommentListView;
import com.game.view.GameFavListView;
import com.game.view.GameFriendDetailView;
import com.game.view.GameLikeListView;
import com.game.view.GamePostDetailView;
import com.game.view.GamePostSendView;
import com.game.view.GameShowView;
import com.game.view.GameUserPhotoView;
import com.game.widget.ViewFlow;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

/** The show tab (feed, actions, post detail, post editor) and the recommend tab, on posts of another device's player. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamePostsTest {
	private String sid; // the other device's player, who wrote "post1" ... "post12"

	/**
	 * Resets the server first so every count starts from zero; posts go out in order, so post12 is
	 * the newest and comes first in feeds and in newest(1).
	 */
	@Before
	public void setUp() throws Exception {
		freshCommunity();
		sid = login("other");
		for (int i = 1; i <= 12; i++)
			call("/post/send", "sid=" + sid + "&gid=1001&type=text&content=post" + i);
	}

	/**
	 * Each distinct device string logs in as a separate player, which the tests use to create
	 * fans; only the session id of the reply is kept.
	 */
	private static String login(String device) throws Exception {
		return call("/account/login", "gid=1001&imei=" + device + "&mac=m&device=d").get("sid").getAsString();
	}

	/** The n-th newest post, as the server has it. */
	private JsonObject newest(int n) throws Exception {
		// With pageSize=1 each page holds one post, so pageNum n is the n-th newest; an empty page
		// makes get(0) throw instead of returning null.
		return call("/post/list", "sid=" + sid + "&pageSize=1&pageNum=" + n).getAsJsonArray("data").get(0).getAsJsonObject();
	}

	private static View root(Activity page) {
		// The current screen is the only child of the content frame, so callers fetch it again
		// after navigation rather than caching it.
		return ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static ListView list(Activity page, String name) {
		return page.findViewById(id(root(page), name));
	}

	private static View row(ListView lv, int position) {
		// Builds a fresh row view from the adapter instead of reading an attached child, so rows
		// outside the laid-out window can still be read and tapped through the listeners the
		// adapter sets.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static void tap(View v, String name) {
		v.findViewById(id(v, name)).performClick();
	}

	private static void toast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Clearing the latest toast keeps a later call from matching a stale toast with the same
		// text, as when the same success toast is expected twice in a row.
		ShadowToast.reset();
	}

	/** Types text into the comment/forward dialog just opened and sends it. */
	private static AlertDialog dialog(String text) {
		// The latest dialog is the one the preceding tap opened; it is returned so a caller can
		// check whether it stayed open.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		View v = d.getWindow().getDecorView();
		((EditText) v.findViewById(id(v, "game_edit_dialog_et_content"))).setText(text);
		tap(v, "game_edit_dialog_btn_ok_send");
		return d;
	}

	/** The show tab, launched as the TabHost would, once its first page of 10 posts shows. */
	private static GameShowPage feed() throws InterruptedException {
		// setup() carries the activity through create, start and resume.
		GameShowPage page = Robolectric.buildActivity(GameShowPage.class).setup().get();
		ListView lv = list(page, "game_show_lv_show");
		// 12 rows are the header row, 10 posts and the footer row with the more button.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 12);
		return page;
	}

	/** Waits until the detail's list shows, loaded, n rows (plus its header and footer) and row 1 has text under name. */
	private static ListView detail(Activity page, int n, String name, String text) throws InterruptedException {
		ListView lv = list(page, "game_post_detail_lv_post");
		View content = page.findViewById(id(lv, "game_post_detail_layout_content"));
		// Checking row 1's text, not just the count, tells which of the three lists (comments,
		// forwards, likes) has loaded, since all of them page by 10.
		waitFor(() -> content.getVisibility() == View.VISIBLE && lv.getAdapter() != null && lv.getAdapter().getCount() == n + 2
				&& text(row(lv, 1), name).equals(text));
		return lv;
	}

	/** Waits until the detail's header shows the post with this content. */
	private static ListView post(Activity page, String content) throws InterruptedException {
		ListView lv = list(page, "game_post_detail_lv_post");
		// Row 0 is the header holding the post itself; matching its content tells that the detail
		// for this post is shown, not a previous one.
		waitFor(() -> lv.getAdapter() != null && text(row(lv, 0), "game_post_detail_head_tv_content").equals(content));
		return lv;
	}

	private static void writePng(String path) throws Exception {
		// A solid red 64x64 image, so the pixel at (0,0) identifies it after upload and download.
		Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(path)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void theFeedListsPostsWithTodaysTotalPagesAndOpensADetailOrAnImage() throws Exception {
		File file = File.createTempFile("shot", ".png");
		writePng(file.getPath());
		int[] sent = { 0 };
		// Sends a 13th post with an image through the app's multipart uploader; the handler
		// callback stores each message's what and returns true only for a nonzero one.
		GameHttpMultipartRequest.uploadFile("http://server.example:8091/post/send", Arrays.asList(new String[] { "sid", sid },
				new String[] { "content", "shot" }), file.getPath(), new Handler(Looper.getMainLooper(), m -> (sent[0] = m.what) > 0));
		// The feed is opened only after message 1014 arrives, so the image post already exists
		// when the first page loads.
		waitFor(() -> sent[0] == 1014);

		GameShowPage page = feed();
		ListView lv = list(page, "game_show_lv_show");
		// Header row shows today's total: 12 text posts plus the image post makes 13.
		assertEquals("今日新帖总数：13条", ((TextView) row(lv, 0)).getText().toString());
		assertEquals("shot", text(row(lv, 1), "game_show_item_tv_content"));
		assertEquals("post12", text(row(lv, 2), "game_show_item_tv_content"));
		// Tapping the image starts the image activity; the test launches it from that intent and
		// waits until the downloaded red image is drawn.
		tap(row(lv, 1), "game_show_item_layout_img");
		Intent img = shadowOf(page).getNextStartedActivity();
		GameImagePage image = Robolectric.buildActivity(GameImagePage.class, img).setup().get();
		ImageView iv = image.findViewById(id(root(image), "game_image_page_img"));
		waitFor(() -> ((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(0, 0) == Color.RED);

		// Row 11 is the footer (header plus 10 posts); loading the last 3 posts gives 14 rows, and
		// the footer is removed since nothing is left.
		tap(row(lv, 11), "game_rank_foot_btn_more");
		waitFor(() -> lv.getAdapter().getCount() == 14);
		assertEquals(0, lv.getFooterViewsCount());
		assertEquals("post1", text(row(lv, 13), "game_show_item_tv_content"));
		// Position 2 is post12, because the image post sits at row 1; the item click replaces the
		// root with the detail view.
		lv.performItemClick(row(lv, 2), 2, 2);
		assertTrue(root(page) instanceof GamePostDetailView);
		post(page, "post12");
	}

	@Test
	public void likeFavCommentAndForwardFromTheFeedAndTheDetailToastTheirResults() throws Exception {
		GameShowPage page = feed();
		ListView lv = list(page, "game_show_lv_show");
		// Like, fav, comment and forward act on row 1 (post12); like and comment counts in the row
		// update after the server answers.
		tap(row(lv, 1), "game_show_item_tv_like");
		toast("赞成功");
		assertEquals("赞(1)", text(row(lv, 1), "game_show_item_tv_like"));
		tap(row(lv, 1), "game_show_item_tv_fav");
		toast("收藏成功");
		tap(row(lv, 1), "game_show_item_tv_comment");
		dialog("好帖");
		toast("评论成功");
		assertEquals("评论(1)", text(row(lv, 1), "game_show_item_tv_comment"));
		tap(row(lv, 1), "game_show_item_tv_forward");
		dialog("转给大家");
		toast("转发成功");

		// Row 2 is post11; the same four actions are repeated from its detail's buttons.
		lv.performItemClick(row(lv, 2), 2, 2);
		View detail = root(page);
		post(page, "post11");
		tap(detail, "game_post_detail_btn_like");
		toast("赞成功");
		tap(detail, "game_post_detail_btn_fav");
		toast("收藏成功");
		tap(detail, "game_post_detail_btn_commend");
		dialog("顶");
		toast("评论成功");
		tap(detail, "game_post_detail_btn_forward");
		// An empty forward is still sent, so it counts as a repost.
		dialog("");
		toast("转发成功");

		// The app's own stored session, not the seeding player's, owns the two favourites.
		String me = GameUserManager.getUserinfo(page).getSid();
		assertEquals(2, call("/post/favList", "sid=" + me).get("total").getAsInt());
		// The two forwards became the two newest posts, so newest(3) is post12 and newest(4) is
		// post11; 15 - n maps 3 to 12 and 4 to 11.
		for (int n = 3; n <= 4; n++) { // the two posts, under the two forwards
			JsonObject post = call("/post/query", "sid=" + sid + "&tid=" + newest(n).get("tid").getAsString());
			assertEquals("post" + (15 - n), post.get("content").getAsString());
			assertEquals(1, post.get("likeCount").getAsInt());
			assertEquals(1, post.get("commentCount").getAsInt());
			assertEquals(1, post.get("repostCount").getAsInt());
		}
		assertEquals("转给大家", newest(2).get("content").getAsString());
		// newest(2) is the forward of post12 with the typed text; newest(1) is the later forward
		// of post11 from the detail.
		assertEquals("post12", newest(2).getAsJsonObject("post").get("content").getAsString());
		assertEquals("post11", newest(1).getAsJsonObject("post").get("content").getAsString());
	}

	@Test
	public void aTapOnTheAuthorInAPostsDetailOpensTheirProfileAndItsLists() throws Exception {
		// The seeding player favourites their own newest post, so their profile shows a fav count
		// of 1; the nickname is read before the feed opens.
		call("/post/fav", "sid=" + sid + "&tid=" + newest(1).get("tid").getAsString());
		String name = newest(1).get("nickname").getAsString();
		GameShowPage page = feed();
		ListView lv = list(page, "game_show_lv_show");
		lv.performItemClick(row(lv, 1), 1, 1);
		// Tapping the header's author area replaces the detail with that author's profile.
		tap(row(post(page, "post12"), 0), "game_post_detail_head_layout");
		View profile = root(page);
		assertTrue(profile instanceof GameFriendDetailView);
		waitFor(() -> text(profile, "game_friend_detail_tv_name").equals(name));
		// The four counts are joined in the order photo, fav, comment, like, so only the fav count
		// is 1.
		assertEquals("(0)(1)(0)(0)", text(profile, "game_friend_detail_tv_photo_count") + text(profile, "game_friend_detail_tv_fav_count")
				+ text(profile, "game_friend_detail_tv_comment_count") + text(profile, "game_friend_detail_tv_like_count"));
		Class<?>[] views = { GameUserPhotoView.class, GameCommentListView.class, GameLikeListView.class, GameFavListView.class };
		String[] entries = { "photo", "comment", "like", "fav" };
		for (int i = 0; i < 4; i++) {
			// Each tap goes to the profile view captured before the loop, and the page's root is
			// checked after each one.
			tap(profile, "game_friend_detail_layout_" + entries[i]);
			assertEquals(views[i], root(page).getClass());
		}
		// After the loop the fav list is on screen; its header row counts the profile owner's
		// favourites, here 1.
		ListView favs = list(page, "game_friend_list_lv_friends"); // the player's, not mine
		waitFor(() -> favs.getAdapter() != null);
		assertEquals("他的收藏：1条", ((TextView) row(favs, 0)).getText().toString());
	}

	@Test
	public void anEmptyCommentIsNotSentAndAnEmptyForwardSendsTheDefaultText() throws Exception {
		GameShowPage page = feed();
		ListView lv = list(page, "game_show_lv_show");
		tap(row(lv, 1), "game_show_item_tv_comment");
		// An empty comment raises a warning toast, keeps the dialog open and sends nothing.
		AlertDialog d = dialog("");
		toast("请输入评论内容");
		assertTrue(d.isShowing());
		tap(row(lv, 1), "game_show_item_tv_forward");
		dialog("");
		toast("转发成功");
		assertEquals("转发帖子", newest(1).get("content").getAsString());
		// The forwarded post still has a comment count of 0, confirming the empty comment never
		// reached the server.
		assertEquals(0, newest(1).getAsJsonObject("post").get("commentCount").getAsInt());
	}

	@Test
	public void withNoStoredUserALikeOrAPostsDetailLogsInFirstAndIsThenDone() throws Exception {
		GameShowPage page = feed();
		ListView lv = list(page, "game_show_lv_show");
		// Clearing the game_user preferences removes the stored user, so the next request must log
		// in first.
		page.getSharedPreferences("game_user", 0).edit().clear().commit();
		assertNull(GameUserManager.getUserinfo(page));
		tap(row(lv, 1), "game_show_item_tv_like");
		toast("赞成功");
		assertEquals("赞(1)", text(row(lv, 1), "game_show_item_tv_like"));
		// The server holds exactly one like, so the request went through once after the login.
		assertEquals(1, newest(1).get("likeCount").getAsInt());
		assertNotNull(GameUserManager.getUserinfo(page));

		page.getSharedPreferences("game_user", 0).edit().clear().commit();
		// newest(2) is post11, since a like adds no post; onOpenPost is called directly with its
		// tid after the user is cleared again.
		page.onOpenPost(newest(2).get("tid").getAsString());
		post(page, "post11");
		tap(root(page), "game_post_detail_btn_fav");
		toast("收藏成功");
	}

	@Test
	public void aPostsDetailShowsItsOriginalAndThreeListsThatPage() throws Exception {
		// Each of 12 fans comments on, likes and forwards post12; the forwards become 12 new
		// posts, so newest(1) afterwards is the last fan's forward.
		String tid = newest(1).get("tid").getAsString();
		for (int i = 1; i <= 12; i++) {
			String s = login("fan" + i);
			call("/post/comment", "sid=" + s + "&tid=" + tid + "&comment=c" + i);
			call("/post/like", "sid=" + s + "&tid=" + tid);
			call("/post/repost", "sid=" + s + "&tid=" + tid + "&status=f" + i);
		}
		String fan12 = newest(1).get("nickname").getAsString();
		GameShowPage page = feed();
		page.onOpenPost(tid);
		// The comment list loads first, newest first: 10 rows, with c12 at row 1.
		ListView lv = detail(page, 10, "game_post_detail_item_tv_content", "c12");
		View head = row(lv, 0);
		assertEquals("12 转发", text(head, "game_post_detail_head_forward_choose"));
		assertEquals("12 评论", text(head, "game_post_detail_head_comment_choose"));
		assertEquals("12 赞", text(head, "game_post_detail_head_like_choose"));
		// Row 11 is the footer; the next page adds the last 2 comments, so c1 ends at row 12.
		tap(row(lv, 11), "game_rank_foot_btn_more");
		detail(page, 12, "game_post_detail_item_tv_content", "c12");
		assertEquals("c1", text(row(lv, 12), "game_post_detail_item_tv_content"));

		// The header view captured earlier switches the list between forwards, likes and comments;
		// each switch reloads a first page of 10.
		tap(head, "game_post_detail_head_forward_choose");
		detail(page, 10, "game_post_detail_item_tv_content", "f12");
		tap(head, "game_post_detail_head_like_choose");
		detail(page, 10, "game_post_detail_item_tv_name", fan12);
		tap(row(lv, 11), "game_rank_foot_btn_more");
		detail(page, 12, "game_post_detail_item_tv_name", fan12);
		tap(head, "game_post_detail_head_comment_choose");
		detail(page, 10, "game_post_detail_item_tv_content", "c12");

		// Opening fan12's forward shows the original post inside the header, with its author and
		// content.
		page.onOpenPost(newest(1).get("tid").getAsString());
		head = row(post(page, "f12"), 0);
		assertEquals(View.VISIBLE, head.findViewById(id(head, "game_post_detail_head_layout_post")).getVisibility());
		assertEquals("@player_1", text(head, "game_post_detail_head_tv_post_name"));
		assertEquals("post12", text(head, "game_post_detail_head_tv_post_content"));
	}

	@Test
	public void writingATextPostOrAnImagePostFromTheGalleryShowsItInTheFeedAndCancelReturns() throws Exception {
		// The main page is built too because the image picker is started from it, as
		// getNextStartedActivityForResult on main shows.
		GameMainPage main = Robolectric.buildActivity(GameMainPage.class).setup().get();
		GameShowPage page = feed();
		tap(root(page), "game_show_btn_send_new");
		View send = root(page);
		assertTrue(send instanceof GamePostSendView);
		((EditText) send.findViewById(id(send, "game_show_send_et_content"))).setText("第一帖");
		tap(send, "game_show_send_btn_ok_send");
		toast("发帖成功");
		// After a send the page returns to the feed and reloads it, so the new post is at row 1.
		waitFor(() -> root(page) instanceof GameShowView && list(page, "game_show_lv_show").getAdapter() != null);
		assertEquals("第一帖", text(row(list(page, "game_show_lv_show"), 1), "game_show_item_tv_content"));

		tap(root(page), "game_show_btn_send_new");
		View send2 = root(page);
		tap(send2, "game_show_send_ll_choose_image2");
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The picker gets an output URI; the test writes the image there and answers RESULT_OK
		// with no data intent.
		File shot = new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try {
			writePng(shot.getPath()); // what the gallery does
			shadowOf(main).receiveResult(pick, Activity.RESULT_OK, null);
			tap(send2, "game_show_send_btn_ok_send");
			toast("发帖成功");
		} finally {
			// Deletes the image and then its two parent directories; delete on a non-empty
			// directory just returns false.
			shot.delete();
			shot.getParentFile().delete();
			shot.getParentFile().getParentFile().delete();
		}
		waitFor(() -> root(page) instanceof GameShowView && list(page, "game_show_lv_show").getAdapter() != null);
		View first = row(list(page, "game_show_lv_show"), 1);
		// A post sent with an image but no typed text gets the app's default content.
		assertEquals("截图炫贴", text(first, "game_show_item_tv_content"));
		assertEquals(View.VISIBLE, first.findViewById(id(first, "game_show_item_layout_img")).getVisibility());
		// Downloads the stored image URL and checks the red pixel survived the upload.
		try (InputStream in = new URL(newest(1).get("img").getAsString()).openStream()) {
			assertEquals(Color.RED, BitmapFactory.decodeStream(in).getPixel(0, 0));
		}

		tap(root(page), "game_show_btn_send_new");
		tap(root(page), "game_show_send_btn_cancel_send");
		assertTrue(root(page) instanceof GameShowView);
	}

	@Test
	public void theRecommendTabShowsTheCarouselThePostsAndThePlayersCountAndATapOpensAPost() throws Exception {
		String fan = login("fan");
		String tid = newest(8).get("tid").getAsString();
		// The fan likes and comments on newest(8), which is post5.
		call("/post/like", "sid=" + fan + "&tid=" + tid);
		call("/post/comment", "sid=" + fan + "&tid=" + tid + "&comment=hi");
		GameRecommendPage page = Robolectric.buildActivity(GameRecommendPage.class).setup().get();
		ListView lv = list(page, "game_recommend_lv_recommend");
		waitFor(() -> lv.getAdapter() != null && lv.getVisibility() == View.VISIBLE);
		View head = row(lv, 0);
		// The header fills in asynchronously, so both its player count and like count are waited
		// for.
		waitFor(() -> text(head, "game_recommend_head_tv_gamer_count").equals("3") && text(head, "game_recommend_head_tv_like_count").equals("赞(1)"));
		assertEquals("评论(1)", text(head, "game_recommend_head_tv_comment_count"));
		// 13 rows are the header and 12 posts; post5 comes first, ahead of the newer post12.
		assertEquals(13, lv.getAdapter().getCount());
		assertEquals("post5", text(row(lv, 1), "game_recommend_item_tv_content"));
		assertEquals("post12", text(row(lv, 2), "game_recommend_item_tv_content"));
		ViewFlow flow = head.findViewById(id(head, "game_recommend_head_viewflow"));
		assertEquals(5, flow.getAdapter().getCount());

		// After 5 simulated seconds the header's like count reads 0, so it no longer describes
		// post5; the selected carousel page then opens post12.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("赞(0)", text(head, "game_recommend_head_tv_like_count"));
		flow.getSelectedView().performClick();
		post(page, "post12");
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key restores the recommend list, so the list is looked up again instead of
		// reusing the old reference.
		ListView lv2 = list(page, "game_recommend_lv_recommend");
		waitFor(() -> lv2.getAdapter() != null);
		lv2.performItemClick(row(lv2, 1), 1, 1);
		post(page, "post5");
	}
}
