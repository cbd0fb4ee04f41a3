/*
 * Exercises the me tab (GameMimePage) against a community server reset by freshCommunity: choosing
 * a nickname, the profile with its counts and unread badge, uploading an avatar through the
 * gallery, and private-message conversations. Each test first builds a GameMainPage as host,
 * because the gallery pick is started from it and its result is delivered back to it. A separate
 * GameMimePage is then opened, and its content root is swapped as views open and close with BACK.
 * Messages and posts are seeded with call before the page opens, and most checks wait for
 * asynchronous loads with waitFor.
 */
package com.game;

import static com.game.GameTestSupport.freshCommunity;
import static com.game.GameTestSupport.call;
import static com.game.GameTestSupport.id;
import static com.game.GameTestSupport.text;
import static com.game.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.game.bean.GameMsgData;
import com.game.bean.GameUser;
import com.game.server.CommunityServer;
import com.game.utils.GameUserManager;
import com.game.view.GameCommentListView;
import com.game.view.GameFavListView;
import com.game.view.GameLikeListView;
import com.game.view.GameMimeView;
import com.game.view.GameMsgDetailListView;
import com.game.view.GameMsgListView;
import com.game.view.GameUserPhotoView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The "me" tab: nickname, my profile, my avatar and my private messages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameMineTest {
	/** The host: the gallery is started from it and answers to it. */
	private GameMainPage main;

	@Before
	public void setUp() throws Exception {
		freshCommunity();
		main = Robolectric.buildActivity(GameMainPage.class).setup().get();
	}

	/** The tab's page, launched as the TabHost would. */
	private static GameMimePage open() {
		// Each call builds a new activity, so a second call sees state saved by the first, such as
		// a stored nickname.
		return Robolectric.buildActivity(GameMimePage.class).setup().get();
	}

	private static View root(Activity page) {
		return ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void click(View v, String name) {
		v.findViewById(id(v, name)).performClick();
	}

	private static void back(Activity page) {
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Another device's player, named. */
	private static JsonObject player(String device, String nickname) throws Exception {
		// A repeated device string logs the same player in again, as the retry test relies on when
		// it compares uids.
		JsonObject u = call("/account/login", "gid=1001&imei=" + device + "&mac=m&device=d");
		call("/account/updateinfo", "sid=" + u.get("sid").getAsString() + "&nickname=" + nickname);
		return u;
	}

	/** A named player stored as this device's user. */
	private static JsonObject me() throws Exception {
		// Both the user and its nickname are saved locally, so the page shows the profile as "Me".
		JsonObject me = player("me", "Me");
		GameUserManager.saveUserInfo(RuntimeEnvironment.getApplication(), new Gson().fromJson(me, GameUser.class));
		GameUserManager.updateNickname(RuntimeEnvironment.getApplication(), "Me");
		return me;
	}

	private static void message(JsonObject from, JsonObject to, String text) throws Exception {
		call("/post/sendmsg", "sid=" + from.get("sid").getAsString() + "&uid=" + to.get("uid").getAsString() + "&text=" + text);
	}

	private static void send(View detail, String text) {
		((EditText) detail.findViewById(id(detail, "game_msg_list_et_content"))).setText(text);
		click(detail, "game_msg_list_btn_send");
	}

	/** The dialogue's rows as "sender:text", mine as "me:text", a failed one with "!". */
	private static List<String> rows(ListView lv) {
		// Header and footer rows are not GameMsgData and are skipped; a null adapter yields an
		// empty list, so waitFor can poll before loading ends.
		List<String> rows = new ArrayList<>();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++)
			if (a.getItem(i) instanceof GameMsgData) {
				View r = a.getView(i, null, lv);
				rows.add(r.findViewById(id(r, "game_msg_detail_item_layout_mine")).getVisibility() == View.VISIBLE
						? "me:" + text(r, "game_msg_detail_item_tv_my_msg")
								+ (r.findViewById(id(r, "game_msg_detail_item_tv_retry")).getVisibility() == View.VISIBLE ? "!" : "")
						: text(r, "game_msg_detail_item_tv_sender") + ":" + text(r, "game_msg_detail_item_tv_other_msg"));
			}
		return rows;
	}

	private static View gamesShown(GameMimePage page) throws InterruptedException {
		View v = root(page);
		// The game layout becomes visible only once the profile has loaded.
		waitFor(() -> v.findViewById(id(v, "game_me_layout_game")).getVisibility() == View.VISIBLE);
		return v;
	}

	@Test
	public void aNewPlayerChoosesANicknameFirstAndThenSeesTheProfile() throws Exception {
		GameMimePage page = open();
		View v = root(page);
		// A new player's suggested nickname starts with "player_".
		waitFor(() -> text(v, "game_nickname_tv_nickname").startsWith("player_"));
		GameTestSupport.png(page, "target/me-nickname.png");
		((EditText) v.findViewById(id(v, "game_nickname_et_nickname"))).setText("  ");
		// A blank name is refused with the "昵称不能为空" toast and the nickname view stays as root.
		click(v, "game_nickname_btn_nickname");
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertSame(v, root(page));

		((EditText) v.findViewById(id(v, "game_nickname_et_nickname"))).setText(" 星星 ");
		// Surrounding spaces are trimmed, so " 星星 " is saved locally and on the server as "星星".
		click(v, "game_nickname_btn_nickname");
		waitFor(() -> root(page) instanceof GameMimeView && text(root(page), "game_me_tv_name").equals("星星"));
		GameUser user = GameUserManager.getUserinfo(page);
		assertEquals("星星", user.getNickname());
		assertEquals("星星", call("/account/userinfo", "sid=" + user.getSid()).get("nickname").getAsString());
		// Once a nickname is saved, a fresh page opens straight on the profile.
		assertTrue(root(open()) instanceof GameMimeView);
	}

	@Test
	public void myProfileShowsNameCountsGamesAndTheUnreadBadgeAndOpensMyLists() throws Exception {
		// Bob posts, me likes, favourites and comments on that post, and Bob sends two messages,
		// giving counts (0)(1)(1)(1) and an unread badge of 2.
		JsonObject bob = player("bob", "Bob"), me = me();
		call("/post/send", "sid=" + bob.get("sid").getAsString() + "&content=hello");
		// Listing with me's sid returns Bob's post as the newest, at index 0.
		String tid = "&tid=" + call("/post/list", "sid=" + me.get("sid").getAsString()).getAsJsonArray("data").get(0).getAsJsonObject().get("tid").getAsString();
		call("/post/like", "sid=" + me.get("sid").getAsString() + tid);
		call("/post/fav", "sid=" + me.get("sid").getAsString() + tid);
		call("/post/comment", "sid=" + me.get("sid").getAsString() + tid + "&comment=nice");
		message(bob, me, "hi");
		message(bob, me, "there");

		GameMimePage page = open();
		View v = gamesShown(page);
		assertEquals("Me", text(v, "game_me_tv_name"));
		assertEquals("(0)(1)(1)(1)", text(v, "game_me_tv_photo_count") + text(v, "game_me_tv_fav_count") + text(v, "game_me_tv_comment_count")
				+ text(v, "game_me_tv_like_count"));
		assertEquals(View.VISIBLE, v.findViewById(id(v, "game_me_tv_num")).getVisibility());
		assertEquals("2", text(v, "game_me_tv_num"));
		assertEquals(1, ((GridView) v.findViewById(id(v, "game_me_gridView"))).getAdapter().getCount());
		GameTestSupport.png(page, "target/me-profile.png");

		// Each profile row must open its own list view class, and BACK must bring GameMimeView
		// back before the next row is tried.
		String[] rows = { "photo", "fav", "comment", "like" };
		Class<?>[] lists = { GameUserPhotoView.class, GameFavListView.class, GameCommentListView.class, GameLikeListView.class };
		for (int i = 0; i < rows.length; i++) {
			click(root(page), "game_me_layout_" + rows[i]);
			assertSame(lists[i], root(page).getClass());
			back(page);
			assertTrue(root(page) instanceof GameMimeView);
		}
	}

	@Test
	public void aChosenAvatarIsUploadedAndShownAndAFailedUploadToasts() throws Exception {
		JsonObject me = me();
		GameMimePage page = open();
		View v = gamesShown(page);
		click(v, "game_me_icon_game");
		// Tapping the avatar starts a GET_CONTENT request for result from the host page, not from
		// the tab page.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The request names the output file and size in its extras; the test writes a red PNG of
		// that size there, standing in for the gallery's crop.
		File out = new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap red = Bitmap.createBitmap(pick.getIntExtra("outputX", 0), pick.getIntExtra("outputY", 0), Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream o = new FileOutputStream(out)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		// Delivering RESULT_OK to the host starts the upload of the written file.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent());
		waitFor(() -> "上传头像成功".equals(ShadowToast.getTextOfLatestToast()));
		Bitmap shown = ((BitmapDrawable) ((ImageView) v.findViewById(id(v, "game_me_icon_game"))).getDrawable()).getBitmap();
		// A red centre pixel shows that the displayed avatar is the uploaded image.
		assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
		assertTrue(call("/account/userinfo", "sid=" + me.get("sid").getAsString()).get("avatar").getAsString().contains("/img/"));
		GameTestSupport.png(page, "target/me-avatar.png");

		// With the server stopped the same pick flow must end in the "上传头像失败，请重试" toast.
		CommunityServer.stop();
		click(v, "game_me_icon_game");
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		waitFor(() -> "上传头像失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		out.delete();
	}

	@Test
	public void myConversationsOpenADialogueWithOlderPagesOnTopAndSendingAddsTheMessage() throws Exception {
		JsonObject bob = player("bob", "Bob"), me = me();
		// Twelve messages from Bob and one reply from me make a conversation longer than one page.
		for (int i = 1; i <= 12; i++)
			message(bob, me, "m" + i);
		message(me, bob, "mine");
		GameMimePage page = open();
		click(root(page), "game_me_layout_msg");
		View list = root(page);
		ListView lv = list.findViewById(id(list, "game_msg_list_lv_msgs"));
		// The list has three rows, and its header reports one conversation.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		assertEquals("我的私信摘要：1条", ((TextView) lv.getAdapter().getView(0, null, lv)).getText().toString());
		View row = lv.getAdapter().getView(1, null, lv);
		// The row shows Bob's name, the latest message "mine" and the count 12.
		assertEquals("Bob mine 12", text(row, "game_msg_item_tv_name") + " " + text(row, "game_msg_item_tv_msg") + " " + text(row, "game_msg_item_tv_count"));
		GameTestSupport.png(page, "target/me-msgs.png");

		lv.performItemClick(row, 1, 1);
		View detail = root(page);
		assertTrue(detail instanceof GameMsgDetailListView);
		ListView dv = detail.findViewById(id(detail, "game_msg_list_lv_msgs"));
		// The first page holds the 10 newest messages in time order, m4 to m12 and then me's
		// "mine".
		waitFor(() -> rows(dv).size() == 10);
		assertEquals(Arrays.asList("Bob:m4", "Bob:m5", "Bob:m6", "Bob:m7", "Bob:m8", "Bob:m9", "Bob:m10", "Bob:m11", "Bob:m12", "me:mine"), rows(dv));
		// The load-more button sits in row 0, at the top, and older messages are inserted above:
		// 13 rows starting m1, m2, m3.
		click(dv.getAdapter().getView(0, null, dv), "game_rank_foot_btn_more");
		waitFor(() -> rows(dv).size() == 13);
		assertEquals(Arrays.asList("Bob:m1", "Bob:m2", "Bob:m3", "Bob:m4"), rows(dv).subList(0, 4));
		// A sent reply is appended as the last row; Bob's dialogue with pageSize 1 returns it as
		// the latest message.
		send(detail, "reply");
		waitFor(() -> rows(dv).get(rows(dv).size() - 1).equals("me:reply"));
		JsonObject last = call("/post/pmsgDialogue", "sid=" + bob.get("sid").getAsString() + "&uid=" + me.get("uid").getAsString() + "&pageSize=1")
				.getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals("reply", last.get("msg").getAsString());

		back(page);
		assertTrue(root(page) instanceof GameMsgListView);
		back(page);
		// After the conversation has been read, the unread badge on the profile is gone.
		assertEquals(View.GONE, gamesShown(page).findViewById(id(root(page), "game_me_tv_num")).getVisibility());
	}

	@Test
	public void aSendTheServerRefusesShowsRetryAndRetrySendsItAgain() throws Exception {
		JsonObject bob = player("bob", "Bob");
		message(bob, me(), "hi");
		GameMimePage page = open();
		// Opens the dialogue directly by uid, without going through the conversation list.
		page.onOpenDetailMsg(bob.get("uid").getAsString());
		View detail = root(page);
		ListView dv = detail.findViewById(id(detail, "game_msg_list_lv_msgs"));
		waitFor(() -> rows(dv).equals(Arrays.asList("Bob:hi")));

		// the server restarts and forgets every session: the send is refused
		CommunityServer.stop();
		CommunityServer.start();
		String uid = bob.get("uid").getAsString();
		bob = player("bob", "Bob");
		assertEquals(uid, bob.get("uid").getAsString());
		send(detail, "lost");
		// The refused send stays in the list, marked with "!" because its retry view is shown.
		waitFor(() -> rows(dv).equals(Arrays.asList("Bob:hi", "me:lost!")));
		GameTestSupport.png(page, "target/me-dialogue.png");

		// loading older messages logs this device in again; the older page is empty
		String expired = GameUserManager.getUserinfo(page).getSid();
		click(dv.getAdapter().getView(0, null, dv), "game_rank_foot_btn_more");
		waitFor(() -> !GameUserManager.getUserinfo(page).getSid().equals(expired));
		shadowOf(Looper.getMainLooper()).idle();
		// Row 0 is the load-more row, so row 2 is the failed "lost"; its retry sends it with the
		// new session.
		click(dv.getAdapter().getView(2, null, dv), "game_msg_detail_item_tv_retry");
		waitFor(() -> rows(dv).equals(Arrays.asList("Bob:hi", "me:lost")));
		send(detail, "again");
		waitFor(() -> rows(dv).size() == 3);
		String got = call("/post/pmsgDialogue", "sid=" + bob.get("sid").getAsString() + "&uid=" + GameUserManager.getUserinfo(page).getUid()).toString();
		// The server keeps "lost" before "again", in the order the two sends succeeded.
		assertTrue(got, got.matches(".*\"msg\":\"lost\".*\"msg\":\"again\".*"));

		// with the server gone the send is kept as failed, to retry, and the dialogue stays
		CommunityServer.stop();
		send(detail, "down");
		waitFor(() -> rows(dv).equals(Arrays.asList("Bob:hi", "me:lost", "me:again", "me:down!")));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, dv.getVisibility());
	}
}
