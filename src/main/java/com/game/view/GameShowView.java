/*
 * Shows a paged list of posts with a count header, a load-more footer and a button for writing a
 * new post. initData checks for a stored user and network, then POSTs page mPage with pageSize 10.
 * Each SUCCESS reply is appended to mPosts, which a single adapter shows, and the footer is
 * removed once mPage reaches the reported page count. The more button raises mPage before calling
 * initData, while the error panel and login callbacks call initData with the current mPage, so a
 * failed page is asked for again. Row taps and the send button go to the two listener interfaces,
 * and the scroll state decides when the send button hides.
 */
package com.game.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.adapter.GameShowAdapter;
import com.game.base.GameMResource;
import com.game.bean.GamePosts;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * 游戏秀
 * 
 */
public class GameShowView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener
{
    private static final String TAG = "ShowView";
    private GameShowAdapter mAdapter;
    private Activity mContext;
    private View view;
    private ListView mListView;
    private LinearLayout mLayoutProgress;
    private LinearLayout mLayoutError;
    private LinearLayout mLayoutFoot;
    private TextView mTvPostCount;
    private LinearLayout mLayoutLoadMoreProgress;
    private Button mBtnMore;
    private RelativeLayout mLayoutContent;
    private Button mBtnSend;
    /**
     * All posts loaded so far across pages; replies are appended and never cleared, and both the
     * adapter and onItemClick read this list.
     */
    private ArrayList<GamePosts.Data> mPosts = new ArrayList<GamePosts.Data>();
    private GameUser mUser;
    /**
     * Page to request next; it starts at 1 and only the more button raises it, so retries reuse
     * the same number.
     */
    private int mPage = 1;
    /**
     * Set once the last page has loaded; after that the footer is gone and onScrollStateChanged
     * keeps the send button visible.
     */
    private boolean isEnd = false;
    private onOpenPostDetailListener mListener;
    private onOpenPostSendListener mListenerSend;

    public GameShowView(Activity context)
    {
        super(context);
        initView(context);
    }

    public GameShowView(Activity context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public void setOnOpenPostSendListener(onOpenPostSendListener lis)
    {
       this.mListenerSend = lis;
    }
    /**
     * Inflates the screen, adds the count header and the load-more footer to the list, wires the
     * click, item and scroll listeners, and starts the first load directly, not through the
     * handler. Header and footer are added before any adapter is set.
     */
    private void initView(Activity context)
    {
        mContext = context;
        view = LayoutInflater.from(mContext).inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_show"), null);
        this.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mListView = (ListView) findViewById(GameMResource.getIdByName(mContext, "id", "game_show_lv_show"));
        mListView.setOnScrollListener(this);
        // The root of the head layout is cast and used as the text view itself, so that layout's
        // root must be a TextView.
        mTvPostCount = (TextView) LayoutInflater.from(mContext).inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_show_head"), null);
        mListView.addHeaderView(mTvPostCount);
        // The footer reuses the rank screen's foot layout for its more button and spinner.
        mLayoutFoot = (LinearLayout) LayoutInflater.from(mContext).inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_rank_foot"),
                null);
        mLayoutLoadMoreProgress = (LinearLayout) mLayoutFoot.findViewById(GameMResource.getIdByName(mContext, "id",
                "game_rank_foot_layout_load_more_progress"));
        mBtnMore = (Button) mLayoutFoot.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_foot_btn_more"));
        mBtnMore.setOnClickListener(this);
        mListView.addFooterView(mLayoutFoot);
        mListView.setOnItemClickListener(this);
        mLayoutContent = (RelativeLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_show_layout_content"));
        mBtnSend = (Button) findViewById(GameMResource.getIdByName(mContext, "id", "game_show_btn_send_new"));
        mBtnSend.setOnClickListener(this);
        mLayoutProgress = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_show_layout_progress"));
        mLayoutError = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_show_layout_error"));
        mLayoutError.setOnClickListener(this);
        initData();
    }

    /**
     * Without a stored user it starts a login that reports to mHandler. Without network it opens
     * network settings and shows the error panel. Otherwise it requests page mPage.
     */
    private void initData()
    {
        System.out.println(TAG + "：initData 1");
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
                requestShowData();
            }
        }
        else
        {
            GameAuxiliaryUtils.login(mContext, mHandler);
        }
    }
    /**
     * Any non-200 code shows the error panel, which hides the whole content and not just the
     * footer. A 200 with an empty body does nothing, so the footer spinner stays up, and an empty
     * sid only logs.
     */
    private void requestShowData()
    {
        String sid = mUser.getSid();
        if (!TextUtils.isEmpty(sid))
        {
            System.out.println(TAG + "：requestShowData");
            NetHttpHandler handler = new NetHttpHandler(mContext);
            handler.addPostParameter("sid", sid);
            handler.addPostParameter("pageNum", mPage + "");
            handler.addPostParameter("pageSize", "10");
            handler.addPostParameter("gid", GameConfigs.gameId);
            handler.setCache(HttpHandler.CacheType.NOCACHE);
            handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener()
            {

                public void onResponse(int responseCode, String responseStatusLine, byte[] result)
                {
                    if (result != null)
                    {
                        System.out.println(TAG + "：" + new String(result));
                    }
                    switch (responseCode)
                    {
                        case HttpURLConnection.HTTP_OK:
                            if (result != null && result.length != 0)
                            {
                                handlerShowData(result);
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
            String url = "http://www.posthub.example:8091/post/list";
            handler.setRequest(url, HttpHandler.HttpRequestType.POST);
            handler.execute();
            System.out.println(TAG + "：" + "http://www.posthub.example:8091/post/list?sid=" + " " + "***");
        }
        else
        {
            System.out.println(TAG + "：sid is null");
        }
    }

    /**
     * SUCCESS is applied on the UI thread: the page is appended, the adapter is created on the
     * first page and notified after that, and the header shows the total. INVALID logs in again
     * through mHandler, which reloads the same page; other results show the error panel.
     */
    private void handlerShowData(byte[] result)
    {
        Gson gson = new Gson();
        final GamePosts post = gson.fromJson(new String(result), GamePosts.class);
        if (post.getResult().equals("SUCCESS"))
        {
            mContext.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    mPosts.addAll(post.getData());
                    if (mAdapter == null)
                    {
                        mAdapter = new GameShowAdapter(mContext, mPosts, 1021);
                        mListView.setAdapter(mAdapter);
                    }
                    else
                    {
                        mAdapter.notifyDataSetChanged();
                    }
                    mTvPostCount.setText("今日新帖总数：" + post.getTotal() + "条");
                    int count = post.getPageCount();
                    // With pageCount 3, pages 1 and 2 keep the footer and page 3 removes it; a
                    // pageCount of 0 removes it after the first reply.
                    if (mPage >= count)
                    {
                        isEnd = true;
                        mListView.removeFooterView(mLayoutFoot);
                    }
                    // Also turns the footer back from spinner to more button, ready for the next
                    // page.
                    showProgress(false);
                }
            });

        }
        else if (post.getResult().equals("INVALID"))
        {
            GameAuxiliaryUtils.login(mContext, mHandler);
        }
        else
        {
            showError();
        }
    }
    /**
     * Hides the whole content area, including rows already loaded, and shows the error panel,
     * whose tap retries the current page.
     */
    private void showError()
    {
        mContext.runOnUiThread(new Runnable()
        {
            public void run()
            {
                mLayoutContent.setVisibility(View.GONE);
                mLayoutProgress.setVisibility(View.GONE);
                mLayoutError.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * false shows the content and the more button and hides the footer spinner; true shows only
     * the full-screen progress panel and leaves the footer as it is.
     */
    private void showProgress(final boolean loading)
    {
        mContext.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (!loading)
                {
                    mBtnMore.setVisibility(View.VISIBLE);
                    mLayoutLoadMoreProgress.setVisibility(View.GONE);
                    mLayoutContent.setVisibility(View.VISIBLE);
                    mLayoutProgress.setVisibility(View.GONE);
                    mLayoutError.setVisibility(View.GONE);
                }
                else
                {
                    mLayoutContent.setVisibility(View.GONE);
                    mLayoutProgress.setVisibility(View.VISIBLE);
                    mLayoutError.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The three clickable views are told apart by ids resolved by name: the send button, the error
     * panel and the footer's more button.
     */
    public void onClick(View v)
    {
        if (v.getId() == GameMResource.getIdByName(mContext, "id", "game_show_btn_send_new"))
        {
            if (mListenerSend != null)
            {
                mListenerSend.onOpenSend();
            }
        }
        else if (v.getId() == GameMResource.getIdByName(mContext, "id", "game_show_layout_error"))
        {
            showProgress(true);
            initData();
        }
        else if (v.getId() == GameMResource.getIdByName(mContext, "id", "game_rank_foot_btn_more"))
        {
            // Swapping the button for the spinner stops repeat taps while the page loads, since
            // only showProgress(false) makes the button visible again.
            mBtnMore.setVisibility(View.GONE);
            mLayoutLoadMoreProgress.setVisibility(View.VISIBLE);
            // The page number is raised before the request and not rolled back on failure, so the
            // error panel's retry asks for this same page.
            mPage++;
            initData();
        }

    }
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // position 0 is the header view, the last one may be the footer
        int index = position - 1;
        // With 10 posts the footer sits at position 11, giving index 10, which the upper bound
        // rejects; the header gives -1.
        if (mListener != null && mPosts != null && mPosts.size() != 0 && index >= 0 && index < mPosts.size())
        {
            mListener.onOpenPost(mPosts.get(index).getTid());
        }
    }
    public void setOnOpenPostDetailListener(onOpenPostDetailListener lis)
    {
        this.mListener = lis;
    }
    /**
     * Passed to GameAuxiliaryUtils.login: code 0 reloads the current page and 1 shows the error
     * panel; other codes are ignored.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                    initData();
                    break;
                case 1:
                    showError();
                    break;
            }
        };
    };

    /**
     * Nothing is done per scroll frame; the send button is updated only when the scroll state
     * changes.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }

    /**
     * getCount includes the header and footer, so while the footer is attached the last position
     * is the footer row. While more pages remain, the send button hides when that row is the last
     * visible one and shows otherwise; once isEnd is set it always shows.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        if (isEnd)
        {
            mBtnSend.setVisibility(View.VISIBLE);
        }
        else
        {
            if (view.getLastVisiblePosition() == view.getCount() - 1)
            {
                mBtnSend.setVisibility(View.GONE);
            }
            else
            {
                mBtnSend.setVisibility(View.VISIBLE);
            }
        }
    }
}
