/*
 * Shows the signed-in user's friends as a paged list with a load-more footer, and reports the
 * chosen friend's id to a listener. Construction inflates the layout and calls initData. initData
 * reads the stored user and then does one of three things: it starts a request, shows the error
 * panel when there is no network, or starts a login whose outcome arrives through
 * mUserInfoHandler. requestFriendList posts the session id and mPage, and handlerFriendList parses
 * the JSON with Gson and appends each page to mFriends on the UI thread. The footer button and the
 * error panel both re-enter initData, so every page and retry passes the same user and network
 * checks.
 */
package com.game.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.game.adapter.GameFriendListAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameFriends;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class GameFriendListView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "FriendListView";

    private Activity mContext;// 上下文
    private View view;// 布局View
    private ListView mLvFriends;
    private LinearLayout mLayoutLoadMoreProgress;
    private LinearLayout mLayoutProgress;
    private Button mBtnMore;
    private LinearLayout mLayoutError;
    /**
     * Receives the id of the tapped friend; while it is null, taps on rows are ignored.
     */
    private onChooseFriendListener mListener;
    /**
     * Page number sent as pageNum; it starts at 1 and only grows, since each press of the footer
     * button adds one before the next request.
     */
    private int mPage = 1;
    private GameFriendListAdapter mAdapter;
    /**
     * Accumulates every page received; the adapter is built on this same list, so appending here
     * and calling notifyDataSetChanged is how new pages appear.
     */
    private ArrayList<GameFriends.Data> mFriends = new ArrayList<GameFriends.Data>();
    private GameUser mUser;

    public GameFriendListView(Activity context) {
        super(context);
        initView(context);
    }

    public GameFriendListView(Activity context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Activity context) {
        mContext = context;
        // Layout and view ids are resolved by resource name at runtime, so each name here must
        // match a resource exactly.
        view = LayoutInflater.from(mContext).inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_friend_list"), null);
        this.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mLvFriends = (ListView) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_list_lv_friends"));
        // The footer is a separate layout holding the load-more button and its small spinner; its
        // row sits after the last friend, which onItemClick has to skip.
        LinearLayout foot = (LinearLayout) LayoutInflater.from(mContext).inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_rank_foot"), null);
        mLayoutLoadMoreProgress = (LinearLayout) foot.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_foot_layout_load_more_progress"));
        mBtnMore = (Button) foot.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_foot_btn_more"));
        mBtnMore.setOnClickListener(this);
        mLvFriends.addFooterView(foot);
        mLayoutProgress = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_list_layout_progress"));
        mLayoutError = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_list_layout_error"));
        mLayoutError.setOnClickListener(this);

        mLvFriends.setOnItemClickListener(this);

        // Loading starts as soon as the view is built, so the hosting Activity must be able to
        // handle network and login calls at construction.
        initData();
    }

    private void initData() {
        System.out.println("FriendListView：initData 1");
        mUser = GameUserManager.getUserinfo(mContext);
        if (mUser != null){
            System.out.println("FriendListView：initData 2");
            // Without a network the settings screen is opened and the error panel shown; tapping
            // that panel later retries through initData.
            if(!GameAuxiliaryUtils.checkNetState(mContext)){
                GameAuxiliaryUtils.showNetSetting(mContext);//跳转到网络设置页面
                showError();
            }else{
                requestFriendList();
            }
        } else {
            // No stored user: start login with mUserInfoHandler, which re-runs initData on what 0
            // or shows the error panel on what 1.
            GameAuxiliaryUtils.login(mContext, mUserInfoHandler);
        }
    }

    private void requestFriendList() {
        String sid = mUser.getSid();

        // An empty session id ends here without a request or any visible change.
        if (!TextUtils.isEmpty(sid)) {
            System.out.println("FriendListView：requestUserInfo");
            NetHttpHandler handler = new NetHttpHandler(mContext);
            handler.addPostParameter("sid", sid);
            handler.addPostParameter("gid", GameConfigs.gameId);
            handler.addPostParameter("pageNum",  mPage+"");
            // Page size is fixed at 10, so page n covers items (n-1)*10+1 to n*10; e.g. mPage 3
            // asks for the 21st to 30th friend.
            handler.addPostParameter("pageSize", "10");
            handler.setCache(HttpHandler.CacheType.NOCACHE);
            handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

                @Override
                public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
                    // Any code other than 200 shows the error panel; 503 takes the same path as
                    // the default.
                    switch (responseCode) {
                        case HttpURLConnection.HTTP_OK:
                            if (result != null && result.length != 0) {
                                // Spinners are hidden before parsing so the list and the more
                                // button show again once data arrives.
                                showProgress(false);
                                handlerFriendList(result);
                            }
                            break;
                        case HttpURLConnection.HTTP_UNAVAILABLE:
                            showError();
                            break;
                        default:
                            showError();
                            break;
                    }
                }
            });
            handler.setRequest("http://www.social-api.example:8091/account/followers", HttpHandler.HttpRequestType.POST);
            handler.execute();
        } else {
            System.out.println("FriendListView：sid is null or uid is null");
        }

    }

    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel: 80 dp at density 1.5 gives
        // 120.5, cast to 120; 85 dp gives 128.0, cast to 128.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Handler passed to login: what 0 re-runs initData with the newly stored user, what 1 shows
     * the error panel, and other values are ignored.
     */
    private Handler mUserInfoHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    initData();//重新获取数据
                    break;
                case 1:
                    showError();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    private void handlerFriendList(byte[] result) {
        Gson gson = new Gson();
        // The bytes are decoded with the platform default charset before Gson maps them onto
        // GameFriends.
        final GameFriends friends = gson.fromJson(new String(result), GameFriends.class);

        // SUCCESS appends the data, INVALID means the session is no longer accepted and starts a
        // fresh login, and any other result shows the error panel.
        if (friends.getResult().equals("SUCCESS")) {
            System.out.println("FriendListView：" + friends.toString());
            // List and adapter changes are posted to the UI thread because the response callback
            // is not assumed to run there.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<GameFriends.Data> datas = friends.getData();
                    if (datas != null && datas.size() != 0) {
                        mFriends.addAll(datas);

                        // The adapter is created once, on the first non-empty page, and later
                        // pages only notify it; an empty page adds nothing and just hides the
                        // spinners.
                        if (mAdapter == null) {
                            mAdapter = new GameFriendListAdapter(mContext, mFriends);
                            mLvFriends.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    showProgress(false);
                }
            });

        } else if (friends.getResult().equals("INVALID")) {
            GameAuxiliaryUtils.login(mContext, mUserInfoHandler);
        } else {
            showError();
        }
    }

    private void showProgress(final boolean isLoading) {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                // false reveals the list and the more button and hides every progress and error
                // view; true swaps the list for the full-screen progress panel but leaves the
                // footer views as they are.
                if (!isLoading) {
                    mLvFriends.setVisibility(View.VISIBLE);
                    mBtnMore.setVisibility(View.VISIBLE);
                    mLayoutLoadMoreProgress.setVisibility(View.GONE);
                    mLayoutProgress.setVisibility(View.GONE);
                    mLayoutError.setVisibility(View.GONE);
                } else {
                    mLvFriends.setVisibility(View.GONE);
                    mLayoutProgress.setVisibility(View.VISIBLE);
                    mLayoutError.setVisibility(View.GONE);
                }
            }
        });
    }

    private void showError() {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                mLvFriends.setVisibility(View.GONE);
                mLayoutProgress.setVisibility(View.GONE);
                mLayoutError.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The footer button moves to the next page: it swaps itself for the small footer spinner
        // and reloads, while rows already loaded stay on screen.
        if (v.getId() == GameMResource.getIdByName(mContext, "id", "game_rank_foot_btn_more")) {
            mBtnMore.setVisibility(View.GONE);
            mLayoutLoadMoreProgress.setVisibility(View.VISIBLE);
            mPage += 1;
            initData();
        } else if (v.getId() == GameMResource.getIdByName(mContext, "id", "game_friend_list_layout_error")) {
            // Tapping the error panel retries from the start of initData with the full-screen
            // spinner showing; mPage is kept, so the retry asks for the same page again.
            showProgress(true);
            initData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // 点击底部加载更多区域时 position 超出好友列表
        if (mListener != null && position < mFriends.size()) {
            // mFriends holds the rows in display order, so the list position indexes it directly;
            // e.g. with 10 rows loaded the footer is position 10 and the check above skips it.
            mListener.onChoose(mFriends.get(position).getId());
        }
    }

    public void setOnChooseFriendListener(onChooseFriendListener lis) {
        mListener = lis;
    }
}
