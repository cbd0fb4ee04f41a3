/*
 * Builds the main screen as a TabHost whose five tabs each run a page activity through the
 * LocalActivityManager handed over by GameBaseActivity. A column of radio buttons drives tab
 * switching. onCreateView inflates the layout, and onActivityCreated then calls initTab. initTab
 * finds the TabHost and buttons, widens the button margins on tall screens, adds the tabs, picks
 * the start tab from the first-login state, and wires the radio group. The fragment also forwards
 * activity results to an optional listener and finishes the host activity when the sliding menu
 * closes.
 */
package com.game.frame;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.game.GameFriendPage;
import com.game.GameMimePage;
import com.game.GameRankPage;
import com.game.GameRecommendPage;
import com.game.GameShowPage;
import com.game.base.GameMResource;
import com.game.slidingmenu.lib.GameSlidingMenu;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;
import com.game.view.onActivityResultListener;

/***
 * 
 * (主要进行选项卡设置以及Activity的切换)
 * 
 */
public class GameMainFragment extends Fragment implements
		GameSlidingMenu.OnOpenedListener,GameSlidingMenu.OnClosedListener {
	protected static final String TAG = "MainFragment";
	/*** (单例) **/
	public static GameMainFragment INSTANCE = null;
	/*** (排行榜的Tab标记) **/
	protected static final String TAB_RANK = "rank";
	/*** (我的Tab标记) **/
	protected static final String TAB_ME = "me";
	/*** (推荐Tab标记) **/
	protected static final String TAB_RECOMMEND = "recommand";
	/*** (广场Tab标记) **/
	protected static final String TAB_SHOW = "show";
	/*** (好友Tab标记) **/
	protected static final String TAB_FRIEND = "friend";
	/*** (主Layout) **/
	private RelativeLayout mLayoutParent;
	/*** (选项卡管理器) **/
	private TabHost mTabHost;
	/*** (子Activity管理器) **/
	private LocalActivityManager mLocalActivityManager;
	/*** (单选框按钮组) **/
	private RadioGroup group;
	/*** {响应onActivityResult回调} **/
	private onActivityResultListener mListener;

	/**
	 * 
	 * (初始化回调) <p>
	 * 
	 * @param lis
	 */
	public void setOnActivityResultListener(onActivityResultListener lis) {
		mListener = lis;
	}

	/**
	 * Leaves mLocalActivityManager null. A fragment built this way, as the framework does when it
	 * recreates fragments, skips all of initTab.
	 */
	public GameMainFragment() {
	}

	/**
	 * Needs a non-null menu, because both listeners are set on it right away.
	 */
	public GameMainFragment(GameSlidingMenu menu, LocalActivityManager loc) {
		menu.setOnOpenedListener(this);
		menu.setOnClosedListener(this);
		mLocalActivityManager = loc;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("onCreateView");
		INSTANCE = this;
		mLayoutParent = (RelativeLayout) inflater.inflate(GameMResource
				.getIdByName(getActivity(), "layout",
						"game_activity_main"), null);
		return mLayoutParent;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		System.out.println("onActivityCreated");
		// Called here rather than in onCreateView because the TabHost is found through the
		// activity, which only works once this fragment's view is attached.
		initTab();

	}

	/*** (初始化Tab选项卡) **/
	private void initTab() {
		mTabHost = (TabHost) getActivity().findViewById(
				GameMResource.getIdByName(getActivity(), "id",
						"game_fragment_choose_tab"));
		// Without a manager or a TabHost, nothing is set up and the radio buttons are never wired
		// to tabs.
		if(mLocalActivityManager == null || mTabHost == null){
			return;
		}
		// Setting up with the manager lets the tabs below take Intents as content, with each one
		// launching its page activity inside the tab.
		mTabHost.setup(mLocalActivityManager);
		group = (RadioGroup) mLayoutParent.findViewById(GameMResource
				.getIdByName(getActivity(), "id",
						"game_fragment_main_radio"));
		RadioButton rb_me = (RadioButton) mLayoutParent
				.findViewById(GameMResource.getIdByName(getActivity(), "id",
						"game_fragment_me_choose"));
		RadioButton rb_rank = (RadioButton) mLayoutParent
				.findViewById(GameMResource.getIdByName(getActivity(), "id",
						"game_fragment_rans_choose"));
		RadioButton rb_show = (RadioButton) mLayoutParent
				.findViewById(GameMResource.getIdByName(getActivity(), "id",
						"game_fragment_show_choose"));
		RadioButton rb_friend = (RadioButton) mLayoutParent
				.findViewById(GameMResource.getIdByName(getActivity(), "id",
						"game_fragment_friend_choose"));
		RadioButton rb_recommend = (RadioButton) mLayoutParent
				.findViewById(GameMResource.getIdByName(getActivity(), "id",
						"game_fragment_recommend_choose"));
		// 适配屏幕大小，进行布局
		if (GameConfigs.screenHeight > 480) {
			RadioGroup.LayoutParams params_recommend = (android.widget.RadioGroup.LayoutParams) rb_recommend
					.getLayoutParams();
			params_recommend.topMargin = GameAuxiliaryUtils.dip2px(getActivity(),
					16.0F);
			params_recommend.bottomMargin = GameAuxiliaryUtils.dip2px(getActivity(),
					8.0F);
			RadioGroup.LayoutParams params_rank = (android.widget.RadioGroup.LayoutParams) rb_rank
					.getLayoutParams();
			params_rank.topMargin = GameAuxiliaryUtils.dip2px(getActivity(), 8.0F);
			params_rank.bottomMargin = GameAuxiliaryUtils.dip2px(getActivity(),
					8.0F);
			RadioGroup.LayoutParams params_show = (android.widget.RadioGroup.LayoutParams) rb_show
					.getLayoutParams();
			params_show.topMargin = GameAuxiliaryUtils.dip2px(getActivity(), 8.0F);
			params_show.bottomMargin = GameAuxiliaryUtils.dip2px(getActivity(),
					8.0F);
			RadioGroup.LayoutParams params_friend = (android.widget.RadioGroup.LayoutParams) rb_friend
					.getLayoutParams();
			params_friend.topMargin = GameAuxiliaryUtils.dip2px(getActivity(), 8.0F);
			params_friend.bottomMargin = GameAuxiliaryUtils.dip2px(getActivity(),
					8.0F);
			RadioGroup.LayoutParams params_me = (android.widget.RadioGroup.LayoutParams) rb_me
					.getLayoutParams();
			params_me.topMargin = GameAuxiliaryUtils.dip2px(getActivity(), 8.0F);
			params_me.bottomMargin = GameAuxiliaryUtils.dip2px(getActivity(), 16.0F);

			// Setting the params back applies the changed margins.
			rb_me.setLayoutParams(params_me);
			rb_friend.setLayoutParams(params_friend);
			rb_rank.setLayoutParams(params_rank);
			rb_recommend.setLayoutParams(params_recommend);
			rb_show.setLayoutParams(params_show);
		}
		// Each tab's tag is also its indicator text. The tag is the key used by setCurrentTabByTag
		// below and in the listener.
		mTabHost.addTab(mTabHost.newTabSpec(TAB_RANK).setIndicator(TAB_RANK)
				.setContent(new Intent(getActivity(), GameRankPage.class)));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_ME).setIndicator(TAB_ME)
				.setContent(new Intent(getActivity(), GameMimePage.class)));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_RECOMMEND)
				.setIndicator(TAB_RECOMMEND)
				.setContent(new Intent(getActivity(), GameRecommendPage.class)));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_SHOW).setIndicator(TAB_SHOW)
				.setContent(new Intent(getActivity(), GameShowPage.class)));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_FRIEND)
				.setIndicator(TAB_FRIEND)
				.setContent(new Intent(getActivity(), GameFriendPage.class)));

		// A first login opens the me tab, otherwise the rank tab opens. The matching radio button
		// is checked by hand so the buttons agree with the tab.
		if (GameUserManager
				.isFirstLogin(getActivity())) {
			mTabHost.setCurrentTabByTag(TAB_ME);
			rb_me.setChecked(true);
			rb_rank.setChecked(false);
		} else {
			mTabHost.setCurrentTabByTag(TAB_RANK);
			rb_me.setChecked(false);
			rb_rank.setChecked(true);
		}
		// The listener is attached after the initial setChecked calls, so those calls do not pass
		// through it and the tab chosen above stays.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Ids are resolved by name at run time, not as compile-time constants, so they are
				// compared in an if chain instead of a switch. An id that matches none of them
				// leaves the current tab as it is.
				if (checkedId == GameMResource.getIdByName(getActivity(), "id",
						"game_fragment_recommend_choose")) {
					mTabHost.setCurrentTabByTag(TAB_RECOMMEND);
				} else if (checkedId == GameMResource.getIdByName(getActivity(), "id",
						"game_fragment_rans_choose")) {
					mTabHost.setCurrentTabByTag(TAB_RANK);
				} else if (checkedId == GameMResource.getIdByName(getActivity(), "id",
						"game_fragment_show_choose")) {
					mTabHost.setCurrentTabByTag(TAB_SHOW);
				} else if (checkedId == GameMResource.getIdByName(getActivity(), "id",
						"game_fragment_friend_choose")) {
					mTabHost.setCurrentTabByTag(TAB_FRIEND);
				} else if (checkedId == GameMResource.getIdByName(getActivity(), "id",
						"game_fragment_me_choose")) {
					mTabHost.setCurrentTabByTag(TAB_ME);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that reach this fragment go to the listener last set. With none set, they are
		// ignored.
		super.onActivityResult(requestCode, resultCode, data);
		if (null != mListener) {
			mListener.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClosed() {
		// Closing the sliding menu ends the host activity, whose onDestroy then destroys the tab
		// activities as well.
		getActivity().finish();
		
	}

	@Override
	public void onOpened() {
		
	}
}
