/*
 * Shows a recommendation screen: a header with an auto-playing ad flow, a player count and comment
 * and like counts, above a list of recommended posts. Construction queues INIT_DATA on mHandler;
 * initData checks for a stored user and network, then POSTs to the recommend endpoint. A SUCCESS
 * reply refills mAds, rebuilds the ad flow and list adapter on the UI thread, and queues
 * GAMER_COUNT, which POSTs to the user-count endpoint. The list panel is revealed only from that
 * count request's path, so the progress panel stays up across both calls. An INVALID reply starts
 * a login that reports back to mHandler (recommend) or mGameCountHandler (count), and row taps go
 * to the onOpenPostDetailListener.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.game.adapter.GameImageAdapter;
import com.game.adapter.GameRecommendAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameRecommend;
import com.game.bean.GameUser;
import com.game.bean.GamerCount;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;
import com.game.widget.CircleFlowIndicator;
import com.game.widget.ViewFlow;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * 推荐
 * 
 */
public class GameRecommendView extends LinearLayout implements View.OnClickListener
{
    private static final String TAG = "RecommandView";
    private View view;
    private LinearLayout mLayoutHead;
    private ListView mLvRecommend;
    private Activity mContext;
    private GameUser mUser;
    private GameImageAdapter mGameImageAdapter;
    private LinearLayout mLayoutProgress;
    private LinearLayout mLayoutError;
    /**
     * Message codes for mHandler, kept distinct from the codes 0, 1 and 2 that the same handler
     * also switches on.
     */
    private static final int INIT_DATA = 100;
    private static final int GAMER_COUNT = 101;
    /**
     * Ad entries behind the header's ad flow; it is the list handed to GameImageAdapter, and each
     * SUCCESS reply clears and refills it in place rather than assigning a new list.
     */
    private ArrayList<GameRecommend.Ads> mAds = new ArrayList<GameRecommend.Ads>();
    /**
     * Header carousel; stays null until the first SUCCESS recommend reply runs initAdFlow.
     */
    private ViewFlow viewFlow;
    /**
     * Receives the tid of a tapped row; while it is null, taps do nothing.
     */
    private onOpenPostDetailListener mListener;

    public GameRecommendView(Activity context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public GameRecommendView(Activity context)
    {
        super(context);
        initView(context);

    }

    /**
     * Inflates the screen, looks each view up by resource name through GameMResource, and queues
     * the first load. It runs from the constructors after the field initializers, so mHandler and
     * mAds are already set when the adapter is built and the message is sent.
     */
    private void initView(Activity context)
    {
        mContext = context;
        view = LayoutInflater.from(mContext).inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_recommend"),
                null);
        this.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mLayoutProgress = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_recommend_layout_progress"));
        mLayoutError = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_recommend_layout_error"));
        mLayoutError.setOnClickListener(this);
        mLvRecommend = (ListView) findViewById(GameMResource.getIdByName(mContext, "id", "game_recommend_lv_recommend"));
        // The header is inflated on its own and added as a list header, which shifts every row
        // position by one; the item click listener subtracts that one.
        mLayoutHead = (LinearLayout) LayoutInflater.from(mContext).inflate(
                GameMResource.getIdByName(mContext, "layout", "game_layout_recommend_head"), null);
        mGameImageAdapter = new GameImageAdapter(mContext, mAds);
        mLvRecommend.addHeaderView(mLayoutHead);
        // The load is queued rather than called, so it runs on a later pass of the handler's
        // looper, after construction has finished.
        mHandler.sendEmptyMessage(INIT_DATA);
    }
    /**
     * Drives loading. It is also the handler passed to GameAuxiliaryUtils.login: codes 0 and 2
     * re-run initData (0 also shows the spinner), and 1 shows a toast and the error panel.
     * INIT_DATA and GAMER_COUNT are sent from this class.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                    showProgress(true);
                    initData();
                    break;
                case 1:
                    GameAuxiliaryUtils.toast(mContext, "数据获取失败");
                    showError();
                    break;
                case 2:
                    initData();
                    break;
                case INIT_DATA:
                    showProgress(true);
                    initData();
                    break;
                case GAMER_COUNT:
                    getGamerCount();
                    break;
            }
        };
    };

    /**
     * Second stage of a load, reached after a SUCCESS recommend reply or a login through
     * mGameCountHandler. With no stored user it does nothing; with no network it only opens
     * network settings, leaving the progress panel up, since only the count path reveals the list.
     */
    private void getGamerCount()
    {
        mUser = GameUserManager.getUserinfo(mContext);
        if (mUser != null)
        {
            System.out.println(TAG + "：initData 2");
            if (!GameAuxiliaryUtils.checkNetState(mContext))
            {
                GameAuxiliaryUtils.showNetSetting(mContext);
            }
            else
            {
                requestGamerCount();
            }
        }
    }

    /**
     * Posts sid and gid with no cache. Any non-200 code still reveals the list, because the
     * recommend data is already in place, but the count is left unchanged. A 200 with an empty
     * body changes nothing and leaves the spinner up, and an empty sid only logs.
     */
    private void requestGamerCount()
    {
        String sid = mUser.getSid();
        if (!TextUtils.isEmpty(sid))
        {
            System.out.println(TAG + "：requestGamerCount");
            NetHttpHandler handler = new NetHttpHandler(mContext);
            handler.addPostParameter("sid", sid);
            handler.addPostParameter("gid", GameConfigs.gameId);
            handler.setCache(HttpHandler.CacheType.NOCACHE);
            handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener()
            {

                public void onResponse(int responseCode, String responseStatusLine, byte[] result)
                {
                    switch (responseCode)
                    {
                        case HttpURLConnection.HTTP_OK:
                            if (result != null && result.length != 0)
                            {
                                handlerGamerCountData(result);
                            }
                            break;
                        case HttpURLConnection.HTTP_UNAVAILABLE:
                            showProgress(false);
                            break;
                        default:
                            showProgress(false);
                            break;
                    }

                }
            });
            String url = "http://www.posthub.example:8091/account/usercount";
            handler.setRequest(url, HttpHandler.HttpRequestType.POST);
            handler.execute();
        }
        else
        {
            System.out.println(TAG + "：sid is null");
        }
    }

    /**
     * Parses the count reply with Gson. SUCCESS writes userCount into the header and then reveals
     * the list on the UI thread. INVALID logs in again with mGameCountHandler, so only the count
     * stage is retried. Any other result shows the error panel, hiding the list that was already
     * loaded.
     */
    private void handlerGamerCountData(byte[] result)
    {
        Gson gson = new Gson();
        final GamerCount count = gson.fromJson(new String(result), GamerCount.class);
        final TextView tv_count = (TextView) mLayoutHead
                .findViewById(GameMResource.getIdByName(mContext, "id", "game_recommend_head_tv_gamer_count"));
        if (count.getResult().equals("SUCCESS"))
        {
            mContext.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    tv_count.setText(String.valueOf(count.getUserCount()));
                    showProgress(false);
                }
            });

        }
        else if (count.getResult().equals("INVALID"))
        {
            GameAuxiliaryUtils.login(mContext, mGameCountHandler);
        }
        else
        {
            showError();
        }
    }

    /**
     * First stage of a load. Without a stored user it starts a login that reports to mHandler.
     * Without network it opens network settings and shows the error panel. Otherwise it requests
     * the recommend list. The user is re-read on each call, so a login finished in between is
     * picked up.
     */
    private void initData()
    {
        mUser = GameUserManager.getUserinfo(mContext);
        if (mUser != null)
        {
            System.out.println(TAG + "：initData 2");
            if (!GameAuxiliaryUtils.checkNetState(mContext))
            {
                GameAuxiliaryUtils.showNetSetting(mContext);
                showError();
            }
            else
            {
                requestRecommend();
            }
        }
        else
        {
            GameAuxiliaryUtils.login(mContext, mHandler);
        }
    }

    /**
     * Requests only pageNum 1 with pageSize 50; there is no paging here. Any non-200 code shows
     * the error panel, a 200 with an empty body leaves the spinner up, and the logged URL masks
     * the sid.
     */
    private void requestRecommend()
    {
        String sid = mUser.getSid();
        if (!TextUtils.isEmpty(sid))
        {
            NetHttpHandler handler = new NetHttpHandler(mContext);
            handler.addPostParameter("sid", sid);
            handler.addPostParameter("gid", GameConfigs.gameId);
            handler.addPostParameter("pageNum", "1");
            handler.addPostParameter("pageSize", "50");
            handler.setCache(HttpHandler.CacheType.NOCACHE);
            handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener()
            {

                public void onResponse(int responseCode, String responseStatusLine, byte[] result)
                {
                    switch (responseCode)
                    {
                        case HttpURLConnection.HTTP_OK:
                            if (result != null && result.length != 0)
                            {
                                handlerRecommendData(result);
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
            String url = "http://www.posthub.example:8091/ginfo/recommend";
            handler.setRequest(url, HttpHandler.HttpRequestType.POST);
            handler.execute();
            System.out.println(TAG + "：" + "http://www.posthub.example:8091/ginfo/recommend?sid=" + "***" + "&gid=" + GameConfigs.gameId);
        }
        else
        {
            System.out.println(TAG + "：sid is null");
        }
    }

    /**
     * Parses the reply and branches on its result string. runOnUiThread runs the update at once
     * when already on the UI thread and otherwise posts it. GAMER_COUNT is sent after that, so
     * when mHandler belongs to the main thread the count request follows the list update. INVALID
     * logs in again through mHandler, which repeats the whole load; other results show the error
     * panel.
     */
    private void handlerRecommendData(byte[] result)
    {
        Gson gson = new Gson();
        final GameRecommend recommend = gson.fromJson(new String(result), GameRecommend.class);
        System.out.println(TAG + ": handlerRecommendData : " + new String(result));
        if (recommend.getResult().equals("SUCCESS"))
        {
            mContext.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // Refilled in place before initAdFlow, so the ad adapter and the switch
                    // listener read the new entries.
                    mAds.clear();
                    mAds.addAll(recommend.getAds());
                    initAdFlow(mLayoutHead);
                    final ArrayList<GameRecommend.Content> contents = recommend.getContents();
                    // With no contents, the previous adapter and click listener stay, so a reload
                    // that returns none keeps the old rows.
                    if (contents != null && contents.size() != 0)
                    {
                        // Each SUCCESS reply gets a new adapter over the reply's own contents
                        // list, which the click listener below also indexes.
                        GameRecommendAdapter adapter = new GameRecommendAdapter(mContext, contents);
                        mLvRecommend.setAdapter(adapter);
                        mLvRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener()
                        {

                            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                            {
                                // position 0 is the header view
                                int index = position - 1;
                                // The bounds check drops taps on the header (index -1) and past
                                // the last row; with 5 contents, position 3 opens contents.get(2).
                                if (mListener != null && index >= 0 && index < contents.size())
                                {
                                    mListener.onOpenPost(contents.get(index).getTid());
                                }
                            }
                        });

                    }
                }
            });
            // Sent whether or not contents were empty, so every SUCCESS also refreshes the player
            // count and ends the spinner.
            mHandler.sendEmptyMessage(GAMER_COUNT);
        }
        else if (recommend.getResult().equals("INVALID"))
        {
            GameAuxiliaryUtils.login(mContext, mHandler);
        }
        else
        {
            showError();
        }

    }
    public void setOnOpenPostDetailListener(onOpenPostDetailListener lis)
    {
        this.mListener = lis;
    }
    /**
     * Switches to the error panel on the UI thread; tapping that panel retries through onClick.
     */
    private void showError()
    {
        mContext.runOnUiThread(new Runnable()
        {
            public void run()
            {
                mLvRecommend.setVisibility(View.GONE);
                mLayoutProgress.setVisibility(View.GONE);
                mLayoutError.setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * true shows only the progress panel and false only the list, with the error panel hidden
     * either way; the change is posted to the UI thread so network callbacks can call it.
     */
    private void showProgress(final boolean loading)
    {
        mContext.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (!loading)
                {
                    mLvRecommend.setVisibility(View.VISIBLE);
                    mLayoutProgress.setVisibility(View.GONE);
                    mLayoutError.setVisibility(View.GONE);
                }
                else
                {
                    mLvRecommend.setVisibility(View.GONE);
                    mLayoutProgress.setVisibility(View.VISIBLE);
                    mLayoutError.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Rebinds the header carousel on each SUCCESS reply: adapter, side buffer 5, indicator, a time
     * span of 5000, position 0, then auto play, so a reload starts again from the first ad.
     */
    private void initAdFlow(LinearLayout layout_head)
    {
        final TextView tv_comment_count = (TextView) layout_head.findViewById(GameMResource.getIdByName(mContext, "id",
                "game_recommend_head_tv_comment_count"));
        final TextView tv_like_count = (TextView) layout_head.findViewById(GameMResource.getIdByName(mContext, "id",
                "game_recommend_head_tv_like_count"));
        viewFlow = (ViewFlow) layout_head.findViewById(GameMResource.getIdByName(mContext, "id", "game_recommend_head_viewflow"));
        viewFlow.setAdapter(mGameImageAdapter);
        viewFlow.setmSideBuffer(5);
        CircleFlowIndicator indic = (CircleFlowIndicator) layout_head.findViewById(GameMResource.getIdByName(mContext, "id",
                "game_recommend_head_viewflowindic"));
        viewFlow.setFlowIndicator(indic);
        viewFlow.setTimeSpan(5000);
        viewFlow.setSelection(0); // 设置初始位置
        viewFlow.startAutoFlowTimer();//启动自动播放
        viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener()
        {
            public void onSwitched(View view, int position)
            {
                // The modulo maps the flow position onto mAds, so positions past the end wrap
                // around; with 3 ads, position 7 gives 7 % 3 = 1, the second ad, whose comment and
                // like counts fill the header.
                GameRecommend.Ads a = mAds.get(position % mAds.size());
                tv_comment_count.setText("评论(" + a.getCommentCount() + ")");
                tv_like_count.setText("赞(" + a.getLikeCount() + ")");
            }
        });

    }

    /**
     * Returns the carousel set up by initAdFlow, or null before the first SUCCESS recommend reply.
     */
    public ViewFlow getViewFlow()
    {
        return viewFlow;
    }
    public GameImageAdapter getGameImageAdapter()
    {
        return mGameImageAdapter;
    }
    /**
     * Handler given to login when the count call answers INVALID. Only code 0 is acted on, and it
     * re-runs just the count stage; any other code leaves the view as it is.
     */
    private Handler mGameCountHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                    getGamerCount();
                    break;
            }
        };
    };

    /**
     * Only the error panel is registered here, and its id is resolved by name in the same way as
     * in initView. A tap shows the spinner and queues a full reload from the recommend stage.
     */
    public void onClick(View v)
    {
        if (v.getId() == GameMResource.getIdByName(mContext, "id", "game_recommend_layout_error"))
        {
            showProgress(true);
            mHandler.sendEmptyMessage(INIT_DATA);
        }

    }
}
