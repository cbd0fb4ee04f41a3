/*
 * Shows the user's friends and a set of recommended users as two single-row grids, each with one
 * column per person, and passes the tapped person's id to a choose listener. Construction inflates
 * the layout and runs initData, which checks the stored user and the network before requestFriends
 * posts one fixed page of 10. handlerFriendData parses the JSON and, on the UI thread, sizes and
 * fills the friends grid from data and the recommendation grid from recommend. Refresh and the
 * error panel re-run initData behind the progress panel. The more link only notifies the show
 * listener, which decides what to open.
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.game.adapter.GameFriendAdapter;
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

// 屏幕显示好友及推荐好友类
public class GameFriendView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "FriendView";

    private Activity mContext;// 上下文
    private View view;// 布局View

    private GridView mGridView;
    /**
     * Gets the id of a tapped friend or recommendation; while it is null, taps do nothing.
     */
    private onChooseFriendListener mListener;
    /**
     * Notified when the more link is tapped; this view does no loading of its own for that link.
     */
    private onShowFriendsListener mListenerShow;
    private ScrollView mScrollView;
    private RelativeLayout mLayoutFriend;
    private RelativeLayout mLayoutFriendFind;
    private LinearLayout mLayoutProgress;
    private LinearLayout mLayoutError;
    private GridView mGridViewFind;
    private GameFriendAdapter mAdapter;
    private GameFriendAdapter mAdapterFind;
    private GameUser mUser;

    public void setOnChooseFriendListener(onChooseFriendListener lis) {
        mListener = lis;
    }

    public void setOnShowFriendsListener(onShowFriendsListener lis) {
        mListenerShow = lis;
    }

    public GameFriendView(Activity context) {
        super(context);
        initView(context);
    }

    // 此方法作为重写父类中带两个参的构造函数时调用的
    public GameFriendView(Activity context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Activity context) {
        mContext = context;
        view = LayoutInflater.from(mContext).inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_friend"), null);
        this.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Ids are resolved by resource name at runtime, so each name must match an id in the
        // inflated layout.
        mScrollView = (ScrollView) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_layout_scroll"));
        mGridView = (GridView) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_gridView"));
        mGridViewFind = (GridView) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_gridView_find"));
        mLayoutFriend = (RelativeLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_layout_friend"));
        mLayoutFriendFind = (RelativeLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_layout_find_friend"));
        mLayoutProgress = (LinearLayout) findViewById(GameMResource
                .getIdByName(context, "id", "game_friend_layout_progress"));
        mLayoutError = (LinearLayout) findViewById(GameMResource
                .getIdByName(context, "id", "game_friend_layout_error"));

        findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_tv_more")).setOnClickListener(this);
        findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_tv_refresh")).setOnClickListener(this);
        mLayoutError.setOnClickListener(this);
        // The first request starts during construction, before the view is attached anywhere.
        initData();

    }

    private void initData() {
        System.out.println("FriendView：initData 1");
        mUser = GameUserManager.getUserinfo(mContext);
        if (mUser != null){
            System.out.println("FriendView：initData 2");
            if(!GameAuxiliaryUtils.checkNetState(mContext)){
                GameAuxiliaryUtils.showNetSetting(mContext);//跳转到网络设置页面
                showError();
            }else{
                requestFriends();
            }
        } else {
            // No stored user: start login with mHandler, whose what 0 message re-runs initData and
            // whose what 1 message shows the error panel.
            GameAuxiliaryUtils.login(mContext, mHandler);
        }
    }

    private void requestFriends() {
        String sid = mUser.getSid();

        // Empty session id: nothing is requested and the views keep their current state.
        if (!TextUtils.isEmpty(sid)) {
            NetHttpHandler handler = new NetHttpHandler(mContext);
            handler.addPostParameter("sid", sid);
            handler.addPostParameter("gid", GameConfigs.gameId);
            // Always the first page of 10; unlike the list view, this view has no paging.
            handler.addPostParameter("pageNum", "1");
            handler.addPostParameter("pageSize", "10");
            handler.setCache(HttpHandler.CacheType.NOCACHE);
            handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

                @Override
                public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
                    System.out.println("FriendView："+responseCode + "-" + responseStatusLine);
                    // Only a 200 with a non-empty body is processed; 503 and every other code show
                    // the error panel.
                    switch (responseCode) {
                        case HttpURLConnection.HTTP_OK:
                            if (result != null && result.length != 0) {
                                handlerFriendData(result);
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
            System.out.println("FriendView：http://www.social-api.example:8091/account/followers" + "&gid=" + GameConfigs.gameId + "&pageNum=" + 1 + "&pageSize=" + 10);
            handler.execute();
        } else {
            System.out.println("FriendView：sid is null");
        }

    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before the cast: 80 dp at density 3.0 gives 240.5,
     * cast to 240.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void handlerFriendData(byte[] result) {
        Gson gson = new Gson();
        final GameFriends friendsResult = gson.fromJson(new String(result),
                GameFriends.class);

        // SUCCESS fills the grids, INVALID restarts login, and any other result shows the error
        // panel.
        if (friendsResult.getResult().equals("SUCCESS")) {
            System.out.println("FriendView："+friendsResult.toString());
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<GameFriends.Data> datas = friendsResult.getData();
                    // This already runs on the UI thread, so runOnUiThread executes it at once.
                    // Every section becomes visible first, and only then can the else branch below
                    // hide the friends section when the list is empty.
                    showProgress(false);
                    if (datas != null && datas.size()!= 0) {
                        // The grid takes its per-column width from the 85 dp value; the 80 dp
                        // value is passed as height but does not set the grid's height.
                        handlerFriendImages(friendsResult, dip2px(80), dip2px(85));
                    } else {
                        mLayoutFriend.setVisibility(View.GONE);
                    }
                    // The recommendation grid is filled whether or not the user has friends; an
                    // empty recommend list leaves that grid as it was.
                    handlerFriendFindImages(friendsResult, dip2px(80), dip2px(85));
                }
            });

        } else if (friendsResult.getResult().equals("INVALID")) {
            GameAuxiliaryUtils.login(mContext, mHandler);
        } else {
            showError();
        }
    }

    // 按好友数量设置GridView的宽度和列数，横向排列好友
    private void handlerFriendImages(GameFriends friendsResult, int height, int width) {

        final ArrayList<GameFriends.Data> friends = friendsResult.getData();
        if (friends != null && friends.size() != 0) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mGridView.getLayoutParams();
            linearParams.height = LayoutParams.MATCH_PARENT;
            // Width grows with the count so each friend gets a fixed-width column in one row: e.g.
            // 4 friends at 85 dp on a density 2.0 screen give 170 px columns and a 680 px wide
            // grid.
            linearParams.width = width * friends.size();
            mGridView.setLayoutParams(linearParams);

            // 设置有几列GridView
            mGridView.setNumColumns(friends.size());
            // 每列的寬度
            mGridView.setColumnWidth(width);
            // 拉伸模式
            mGridView.setStretchMode(GridView.NO_STRETCH);

            // A new adapter is built on each successful load, replacing the previous one together
            // with its click listener.
            mAdapter = new GameFriendAdapter(mContext, friends);
            mGridView.setAdapter(mAdapter);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    if (mListener != null) {
                        // friends is the same list handed to the adapter, so the grid position
                        // indexes it directly.
                        mListener.onChoose(friends.get(position).getId());
                    }
                }
            });
        }
    }

    private void handlerFriendFindImages(GameFriends friendsResult, int height, int width) {
        // Same sizing as the friends grid, applied to the recommend list of the same response.
        final ArrayList<GameFriends.Data> recommends = friendsResult.getRecommend();

        if (recommends != null && recommends.size() != 0) {
            System.out.println(height + "-" + width);

            LinearLayout.LayoutParams linearParams_find = (LinearLayout.LayoutParams) mGridViewFind.getLayoutParams();
            // E.g. 3 recommendations at 85 dp on density 1.5: dip2px gives 128 px, so the grid is
            // 384 px wide with 3 columns.
            linearParams_find.width = width * recommends.size();
            linearParams_find.height = LayoutParams.MATCH_PARENT;
            mGridViewFind.setLayoutParams(linearParams_find);

            // 设置有几列GridView
            mGridViewFind.setNumColumns(recommends.size());
            // 每列的寬度
            mGridViewFind.setColumnWidth(width);
            // 拉伸模式
            mGridViewFind.setStretchMode(GridView.NO_STRETCH);

            mAdapterFind = new GameFriendAdapter(mContext, recommends);
            mGridViewFind.setAdapter(mAdapterFind);
            mGridViewFind.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    if (mListener != null) {
                        // Recommendations report through the same choose listener as friends, so
                        // the receiver gets only an id and not which grid it came from.
                        mListener.onChoose(recommends.get(position).getId());
                    }
                }
            });
        }

    }

    /**
     * Handler passed to login: what 0 reloads with the newly stored user, what 1 shows the error
     * panel, and other messages are ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    initData();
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

    private void showError() {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                // Hides the scroll area and both sections, leaving only the error panel, which can
                // be tapped to retry.
                mScrollView.setVisibility(View.GONE);
                mLayoutFriend.setVisibility(View.GONE);
                mLayoutFriendFind.setVisibility(View.GONE);
                mLayoutProgress.setVisibility(View.GONE);
                mLayoutError.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showProgress(final boolean isLoading) {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                // Hidden first, then shown again when loading finishes; when isLoading is true it
                // stays hidden along with everything but the progress panel.
                mLayoutFriendFind.setVisibility(View.GONE);
                if (!isLoading) {
                    mScrollView.setVisibility(View.VISIBLE);
                    mLayoutFriend.setVisibility(View.VISIBLE);
                    mLayoutFriendFind.setVisibility(View.VISIBLE);
                    mLayoutProgress.setVisibility(View.GONE);
                    mLayoutError.setVisibility(View.GONE);
                } else {
                    mScrollView.setVisibility(View.GONE);
                    mLayoutFriend.setVisibility(View.GONE);
                    mLayoutFriendFind.setVisibility(View.GONE);
                    mLayoutProgress.setVisibility(View.VISIBLE);
                    mLayoutError.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ids are compared against names resolved on each click; the more link defers to the show
        // listener and does not reload.
        if (v.getId() == GameMResource.getIdByName(mContext, "id", "game_friend_tv_more")) {
            if (mListenerShow != null) {
                mListenerShow.onShow();
            }
        } else if (v.getId() == GameMResource.getIdByName(mContext, "id", "game_friend_tv_refresh")) {
            // Refresh and the error panel take the same path: show the progress panel, then rerun
            // initData from the user check.
            showProgress(true);
            initData();
        } else if (v.getId() == GameMResource.getIdByName(mContext, "id", "game_friend_layout_error")) {
            showProgress(true);
            initData();
        }
    }

}
