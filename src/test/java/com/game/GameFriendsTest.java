/*
 * Drives the friends tab (GameFriendPage), a player's profile and that player's lists, plus the me
 * tab's own lists, against a community server that freshCommunity resets before each test. The
 * device's stored user is always the player logged in as "me". Server state is seeded with call
 * requests and real multipart photo uploads. Pages are then opened with Robolectric and inspected
 * through the first child of their content view, because navigation swaps that child. Most checks
 * wait for asynchronously filled adapters or texts before asserting counts, titles and toasts, and
 * several save screenshots under target.
 */
package com.game;

import static com.game.GameTestSupport.freshCommunity;
import static com.game.GameTestSupport.call;
import static com.game.GameTestSupport.id;
import static com.game.GameTestSupport.png;
import static com.game.GameTestSupport.text;
import static com.game.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.game.bean.GameComment;
import com.game.bean.GameFriends;
import com.game.bean.GamePosts;
import com.game.bean.GameUser;
import com.game.server.CommunityServer;
import com.game.utils.GameHttpMultipartRequest;
import com.game.utils.GameUserManager;
import com.game.view.GameCommentListView;
import com.game.view.GameFriendDetailView;
import com.game.view.GameFriendView;
import com.game.view.GameUserPhotoView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/** The friends tab, a player's profile (follow, private message) and that player's lists. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameFriendsTest {
	/**
	 * The login response for device "me"; its sid, uid and nickname are read by the tests, and it
	 * is the user stored on the device.
	 */
	private JsonObject me;

	@Before
	public void setUp() throws Exception {
		freshCommunity();
		// Logs in and saves "me" as the local user, so every page opened afterwards acts for this
		// player.
		me = login("me");
		store(me);
	}

	private static JsonObject login(String device) throws IOException {
		// Players are told apart by imei, so each distinct device string gives a separate player.
		return call("/account/login", "gid=1001&imei=" + device + "&mac=m&device=d");
	}

	private static void store(JsonObject user) {
		GameUserManager.saveUserInfo(RuntimeEnvironment.getApplication(), new Gson().fromJson(user, GameUser.class));
	}

	private static String get(JsonObject o, String key) {
		return o.get(key).getAsString();
	}

	private static View root(Activity page) {
		// Pages replace this child as the user moves between views, so it always returns the view
		// currently shown, not the one first set up.
		return ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Another device's player with 1 photo, 2 favourites, 3 comments and 1 like (on my post "hello"). */
	private JsonObject active() throws Exception {
		// Builds the counts 1 photo, 2 favourites (pic and hello), 3 comments (a, b on hello, nice
		// on pic) and 1 like (hello) that the profile and list tests assert.
		JsonObject p = login("p");
		String sid = "sid=" + get(p, "sid") + "&tid=";
		photos(p, 1);
		call("/post/send", "sid=" + get(me, "sid") + "&content=hello");
		JsonArray posts = call("/post/list", "sid=" + get(me, "sid")).getAsJsonArray("data"); // newest first
		// The post just sent by me is newest, so index 0 is "hello" and index 1 is p's photo post.
		String hello = get(posts.get(0).getAsJsonObject(), "tid"), pic = get(posts.get(1).getAsJsonObject(), "tid");
		call("/post/fav", sid + pic);
		call("/post/fav", sid + hello);
		call("/post/like", sid + hello);
		call("/post/comment", sid + hello + "&comment=a");
		call("/post/comment", sid + hello + "&comment=b");
		call("/post/comment", sid + pic + "&comment=nice");
		return p;
	}

	/** Posts n photos as the player p, each titled "pic". */
	private static void photos(JsonObject p, int n) throws Exception {
		// The image is fetched from the server's own placeholder, so each upload sends a real PNG
		// file.
		File photo = File.createTempFile("photo", ".png");
		try (InputStream in = new URL("http://server.example:8091/img/placeholder.png").openStream()) {
			Files.write(photo.toPath(), in.readAllBytes());
		}
		for (int i = 0; i < n; i++) {
			// A fresh one-element array for each upload lets the anonymous Handler set a flag and
			// makes each waitFor wait for its own send.
			boolean[] sent = new boolean[1];
			GameHttpMultipartRequest.uploadFile("http://server.example:8091/post/send", Arrays.asList(new String[] { "sid", get(p, "sid") },
					new String[] { "content", "pic" }), photo.getPath(), new Handler(Looper.getMainLooper()) {
						public void handleMessage(Message msg) {
							// Only what 1014 sets the flag, so the wait ends only on an upload the
							// test counts as sent.
							sent[0] = msg.what == 1014;
						}
					});
			waitFor(() -> sent[0]);
		}
	}

	/** Opens the player's profile in the friends tab as a tap on them would, and waits for it to load. */
	private static View profile(GameFriendPage page, JsonObject p) throws InterruptedException {
		// Calling onChoose with the uid opens the profile the same way a tap on the player in the
		// grid does.
		page.onChoose(get(p, "uid"));
		View v = root(page);
		// The name field matches the nickname only once the profile data has loaded, so this marks
		// the end of loading.
		waitFor(() -> text(v, "game_friend_detail_tv_name").equals(get(p, "nickname")));
		return v;
	}

	/** The rows of the list the page shows (header first) once loaded. */
	private static ListAdapter rows(Activity page) throws InterruptedException {
		View v = root(page);
		// The comment list uses a different ListView id from the favourite and like lists, so the
		// id is chosen by the root view's class.
		ListView lv = v.findViewById(id(v, v instanceof GameCommentListView ? "game_commend_list_lv_comments" : "game_friend_list_lv_friends"));
		waitFor(() -> lv.getAdapter() != null);
		return lv.getAdapter();
	}

	private static String title(ListAdapter rows) {
		// Row 0 is the header TextView, which carries the list title with its count.
		return ((TextView) rows.getView(0, null, null)).getText().toString();
	}

	private static String photoTitle(Activity page) throws InterruptedException {
		View v = root(page);
		assertTrue(v instanceof GameUserPhotoView);
		// The count text stays empty until the photo list has loaded.
		waitFor(() -> !text(v, "game_photo_tv_photo_count").isEmpty());
		return text(v, "game_photo_tv_photo_count");
	}

	@Test
	public void friendsTabShowsFollowedAndRecommendedPlayersAndTheFullListPagesAndOpensAProfile() throws Exception {
		// Me follows 12 players; the tab shows only the first 10, with p[0] first.
		JsonObject[] p = new JsonObject[12];
		for (int i = 0; i < 12; i++) {
			p[i] = login("f" + i);
			call("/account/follow", "sid=" + get(me, "sid") + "&uid=" + get(p[i], "uid"));
		}
		// Stranger is left unfollowed, and the test expects exactly this player in the
		// recommendation grid.
		JsonObject stranger = login("stranger");
		GameFriendPage page = Robolectric.buildActivity(GameFriendPage.class).setup().get();
		View v = root(page);
		GridView friends = v.findViewById(id(v, "game_friend_gridView")), find = v.findViewById(id(v, "game_friend_gridView_find"));
		waitFor(() -> friends.getAdapter() != null && find.getAdapter() != null);
		assertEquals(10, friends.getAdapter().getCount());
		assertEquals(get(p[0], "uid"), ((GameFriends.Data) friends.getAdapter().getItem(0)).getId());
		assertEquals(1, find.getAdapter().getCount());
		assertEquals(get(stranger, "nickname"), ((GameFriends.Data) find.getAdapter().getItem(0)).getNickname());
		png(page, "target/game-friend.png");

		v.findViewById(id(v, "game_friend_tv_more")).performClick();
		ListView lv = root(page).findViewById(id(v, "game_friend_list_lv_friends"));
		// The full list shows 10 players plus one footer row, which holds the load-more button.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10 + 1);
		png(page, "target/game-friend-list.png");
		// The footer sits at index 10; pressing its button loads the last two players, giving 12
		// rows plus the footer.
		lv.getAdapter().getView(10, null, lv).findViewById(id(v, "game_rank_foot_btn_more")).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 12 + 1);
		// Position 11 is the last player, p[11]; tapping it must swap the root for that player's
		// profile.
		lv.performItemClick(lv.getAdapter().getView(11, null, lv), 11, 11);
		assertTrue(root(page) instanceof GameFriendDetailView);
		waitFor(() -> text(root(page), "game_friend_detail_tv_name").equals(get(p[11], "nickname")));

		// BACK on a profile returns false and restores the friends tab root instead of leaving the
		// page.
		assertFalse(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(root(page) instanceof GameFriendView);
	}

	@Test
	public void profileShowsCountsAndGamesAndFollowAndUnfollowChangeTheServerAndSaySo() throws Exception {
		JsonObject p = active();
		GameFriendPage page = Robolectric.buildActivity(GameFriendPage.class).setup().get();
		View v = profile(page, p);
		// The counts appear in parentheses in the order photos, favourites, comments, likes,
		// matching what active() seeded: 1, 2, 3, 1.
		assertEquals("(1)(2)(3)(1)", text(v, "game_friend_detail_tv_photo_count") + text(v, "game_friend_detail_tv_fav_count")
				+ text(v, "game_friend_detail_tv_comment_count") + text(v, "game_friend_detail_tv_like_count"));
		GridView games = v.findViewById(id(v, "game_friend_detail_gridView"));
		waitFor(() -> games.getAdapter() != null);
		// The profile's game grid names the game after gid 1001, the gid every login here uses.
		assertEquals("游戏1001", text(games.getAdapter().getView(0, null, games), "game_game_item_tv_name"));
		png(page, "target/game-friend-detail.png");
		games.performItemClick(null, 0, 0);
		// Tapping a game shows the "暂无下载" toast.
		assertEquals("暂无下载", ShadowToast.getTextOfLatestToast());

		View follow = v.findViewById(id(v, "game_friend_detail_btn_follow"));
		assertEquals("关注", text(v, "game_friend_detail_btn_follow"));
		follow.performClick();
		// Each click waits for its own success toast before the button text and the server's
		// followers list are checked, so follow and unfollow are tested in turn.
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("取消关注", text(v, "game_friend_detail_btn_follow"));
		JsonArray followed = call("/account/followers", "sid=" + get(me, "sid")).getAsJsonArray("data");
		assertEquals(get(p, "uid"), get(followed.get(0).getAsJsonObject(), "id"));
		follow.performClick();
		waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("关注", text(v, "game_friend_detail_btn_follow"));
		assertEquals(0, call("/account/followers", "sid=" + get(me, "sid")).getAsJsonArray("data").size());
	}

	/**
	 * Opens the send dialog from the profile, types the text and presses send, then returns the
	 * dialog so callers can check whether it closed.
	 */
	private static AlertDialog messageDialog(View profile, String text) {
		profile.findViewById(id(profile, "game_friend_detail_btn_send")).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(id(profile, "game_edit_dialog_et_content"))).setText(text);
		dialog.findViewById(id(profile, "game_edit_dialog_btn_ok_send")).performClick();
		return dialog;
	}

	@Test
	public void aPrivateMessageFromTheProfileReachesThePlayer() throws Exception {
		JsonObject p = login("p");
		GameFriendPage page = Robolectric.buildActivity(GameFriendPage.class).setup().get();
		AlertDialog dialog = messageDialog(profile(page, p), "hi there");
		// A send that passes the empty check closes the dialog at once, before the server has
		// answered.
		assertFalse(dialog.isShowing());
		waitFor(() -> "私信发送成功".equals(ShadowToast.getTextOfLatestToast()));
		JsonObject got = call("/post/pmsglist", "sid=" + get(p, "sid")).getAsJsonArray("data").get(0).getAsJsonObject();
		// The message lands in p's private message list with me's uid as sender id.
		assertEquals(get(me, "uid") + ":hi there", get(got, "id") + ":" + get(got, "msg"));
	}

	@Test
	public void anEmptyPrivateMessageIsNotSentAndOneTheServerRefusesSaysSo() throws Exception {
		GameFriendPage page = Robolectric.buildActivity(GameFriendPage.class).setup().get();
		JsonObject p = login("p");
		View v = profile(page, p);
		AlertDialog dialog = messageDialog(v, "");
		// Empty text keeps the dialog open, shows the "请输入评论内容" prompt and stores nothing on the
		// server.
		assertTrue(dialog.isShowing());
		waitFor(() -> "请输入评论内容".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, call("/post/pmsglist", "sid=" + get(me, "sid")).get("total").getAsInt());

		// Sending a message to oneself is refused by the server, which the page reports with the
		// failure toast.
		messageDialog(profile(page, me), "to myself");
		waitFor(() -> "私信发送失败".equals(ShadowToast.getTextOfLatestToast()));

		// with the server gone the send fails the same way, and the profile stays
		ShadowToast.reset();
		v = profile(page, p);
		CommunityServer.stop();
		messageDialog(v, "hello");
		waitFor(() -> "私信发送失败".equals(ShadowToast.getTextOfLatestToast()));
		// Even when the network call fails, the dialog is closed and the profile's scroll layout
		// stays visible.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, v.findViewById(id(v, "game_friend_detail_layout_scroll")).getVisibility());
	}

	@Test
	public void theListsOfAPlayerTheServerDoesNotKnowShowTheErrorViewAndARetryWithNoNetworkShowsItAgain() throws Exception {
		GameFriendPage page = Robolectric.buildActivity(GameFriendPage.class).setup().get();
		// The uid "gone" is unknown to the server, so both the favourite list and the photo list
		// end on their error views.
		page.onOpenFav("gone");
		View favs = root(page);
		waitFor(() -> favs.findViewById(id(favs, "game_friend_list_layout_error")).getVisibility() == View.VISIBLE);
		page.onOpenPhoto("gone");
		View photos = root(page), error = photos.findViewById(id(photos, "game_photo_layout_error"));
		waitFor(() -> error.getVisibility() == View.VISIBLE);

		// Clearing the active network before the retry click must leave the error view shown and
		// the progress view hidden.
		Shadows.shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		error.performClick();
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(View.GONE, photos.findViewById(id(photos, "game_photo_layout_progress")).getVisibility());
	}

	@Test
	public void aPlayersPhotosFavouritesCommentsAndLikesOpenFromTheProfileTitledHis() throws Exception {
		JsonObject p = active();
		GameFriendPage page = Robolectric.buildActivity(GameFriendPage.class).setup().get();
		View v = profile(page, p);
		v.findViewById(id(v, "game_friend_detail_layout_photo")).performClick();
		// Another player's photo list is titled "他的照片" with the count.
		assertEquals("他的照片：1条", photoTitle(page));
		GridView photos = root(page).findViewById(id(v, "game_photo_gv_photo"));
		assertEquals(1, photos.getAdapter().getCount());
		// With a single photo the load-more footer stays hidden.
		assertEquals(View.GONE, root(page).findViewById(id(v, "game_photo_layout_more")).getVisibility());
		png(page, "target/game-photo.png");

		// Each entry gives the profile row suffix, the expected title and the text of the first
		// item; comment rows hold GameComment.Data, the other lists GamePosts.Data.
		String[][] lists = { { "fav", "他的收藏：2条", "hello" }, { "comment", "他的评论：3条", "nice" }, { "like", "他的赞：1条", "hello" } };
		for (String[] list : lists) {
			// Opening a list replaced the root, so the profile is reopened for each entry.
			v = profile(page, p);
			v.findViewById(id(v, "game_friend_detail_layout_" + list[0])).performClick();
			ListAdapter rows = rows(page);
			assertEquals(list[1], title(rows));
			// Index 1 skips the header row.
			Object first = rows.getItem(1);
			assertEquals(list[2], first instanceof GameComment.Data ? ((GameComment.Data) first).getComment() : ((GamePosts.Data) first).getContent());
			png(page, "target/game-" + list[0] + "-list.png");
		}
	}

	@Test
	public void myOwnListsFromTheMeTabAreTitledMineAndAll() throws Exception {
		// Stores p as the device user, so the me tab shows p's seeded lists.
		store(active());
		GameMimePage page = Robolectric.buildActivity(GameMimePage.class).setup().get();
		// GameMimePage is opened with an empty uid, and its titles read "全部" or "我的" rather than
		// "他的".
		page.onOpenPhoto("");
		assertEquals("全部照片：1条", photoTitle(page));
		page.onOpenFav("");
		assertEquals("我的收藏：2条", title(rows(page)));
		page.onOpenComment("");
		assertEquals("我的评论：3条", title(rows(page)));
		page.onOpenLike("");
		assertEquals("我的赞：1条", title(rows(page)));
	}

	@Test
	public void aPlayersElevenPhotosShowNineThenAllAfterLoadMore() throws Exception {
		JsonObject p = login("p");
		// Eleven photos exceed the first page: the grid shows 9, the more layout is visible, and
		// after load-more all 11 appear and the layout hides.
		photos(p, 11);
		GameFriendPage page = Robolectric.buildActivity(GameFriendPage.class).setup().get();
		profile(page, p).findViewById(id(root(page), "game_friend_detail_layout_photo")).performClick();
		assertEquals("他的照片：11条", photoTitle(page));
		View v = root(page);
		GridView grid = v.findViewById(id(v, "game_photo_gv_photo"));
		assertEquals(9, grid.getAdapter().getCount());
		View more = v.findViewById(id(v, "game_photo_layout_more"));
		assertEquals(View.VISIBLE, more.getVisibility());
		v.findViewById(id(v, "game_rank_foot_btn_more")).performClick();
		waitFor(() -> grid.getAdapter().getCount() == 11);
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void myCommentsLoadMorePages() throws Exception {
		call("/post/send", "sid=" + get(me, "sid") + "&content=hello");
		String tid = get(call("/post/list", "sid=" + get(me, "sid")).getAsJsonArray("data").get(0).getAsJsonObject(), "tid");
		// Twelve comments on one post fill a first page of 10, and load-more brings the remaining
		// 2.
		for (int i = 0; i < 12; i++)
			call("/post/comment", "sid=" + get(me, "sid") + "&tid=" + tid + "&comment=c" + i);
		GameMimePage page = Robolectric.buildActivity(GameMimePage.class).setup().get();
		page.onOpenComment("");
		// The wrapped adapter counts only comment items, without the header and footer rows that
		// the HeaderViewListAdapter adds.
		ListAdapter comments = ((HeaderViewListAdapter) rows(page)).getWrappedAdapter();
		assertEquals(10, comments.getCount());
		View v = root(page);
		v.findViewById(id(v, "game_rank_foot_btn_more")).performClick();
		waitFor(() -> comments.getCount() == 12);
	}
}
