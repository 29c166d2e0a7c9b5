/*
 * Runs the home screen of a doll-catching app: it builds a tabbed list of doll rooms, refreshes
 * the first tab, and wires buttons to the chat, mall, recharge and profile screens.
 * onActivityReady is the entry point: it binds click handlers and calls loadTopTags, whose reply
 * fills tabTitles and channels and then calls setupViewPager to create one DollListPageFragment
 * per tab. refreshData depends on that fragment list, and findCachedView backs most view lookups.
 * The same startup step also fires several config requests whose replies are written into
 * ResetApplication config or UserManager, in whatever order they arrive.
 */
package com.calviza.yifenqian.hpage;

import kotlin.collections.CollectionsKt;

import kotlin.ranges.IntRange;

import kotlin.text.StringsKt;

import adapter.TabPagerAdapter;

import permission.PermissionHelper;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.activity.base.BaseActivity;

import app.util.DensityUtils;
import app.util.LoginHelper;
import util.SpHelper;
import app.util.ToastUtils;
import app.util.UserManager;

import com.calviza.yifenqian.R;
import com.calviza.yifenqian.ResetApplication;
import com.calviza.yifenqian.bean.DollBean;
import com.calviza.yifenqian.bean.DollRoomBean;
import com.calviza.yifenqian.http.RetrofitService;
import com.calviza.yifenqian.http.response.HttpResult;
import com.calviza.yifenqian.http.response.MyCallback;
import com.calviza.yifenqian.hpage.bean.PersonalBean;
import com.calviza.yifenqian.me.ChatActivity;
import com.calviza.yifenqian.me.MeActivity;
import com.calviza.yifenqian.me.RechargeActivity;
import com.calviza.yifenqian.me.bean.PicExchangeRoleBean;
import com.calviza.yifenqian.me.bean.PicOfflineMachineBean;
import com.calviza.yifenqian.me.bean.PlayingNoteBean;
import com.calviza.yifenqian.me.bean.SignDtlBean;
import com.calviza.yifenqian.me.bean.ToptagBean;
import com.calviza.yifenqian.me.bean.WechatBean;
import com.calviza.yifenqian.util.TabPageIndicator;
import com.calviza.yifenqian.widget.VerticalSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MainActivity extends BaseActivity {
   private VerticalSwipeRefreshLayout swipeRefresh;
   private ArrayList<SignDtlBean.SignDtl> signDtlList;
   private long lastBackPressTime;
   private TabPagerAdapter pagerAdapter;
   /**
    * findCachedView fills this map lazily by view id, and a view that is not found is not stored,
    * so a later lookup tries findViewById again.
    */
   public Map<Integer, View> viewCache = new LinkedHashMap<Integer, View>();
   /**
    * Matched against requestCode in onRequestPermissionsResult; results for any other code go to
    * the superclass.
    */
   private final int permissionRequestCode = 1;
   private ArrayList<String> tabTitles = new ArrayList<String>();
   private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
   private final int tabLimit = 6;
   private final int pageSizeA = 9;
   /**
    * Page size passed to both room-list endpoints in refreshData.
    */
   private final int pageSizeB = 10;
   private final int requestCodeBase = 100;
   private final int requestCodeAlt = 101;
   private final int requestCodeDefault = 102;
   private boolean isFirstLoad = true;
   private int lastPosition = -1;
   /**
    * Holds 102 until loadTopTags records the real layout height of the search bar just before
    * collapsing it; setSearchVisible(1) restores the bar to this value.
    */
   private int searchBarHeight = 102;
   private String keyword = "";
   /**
    * Replaced by the comma-split server value in loadTopTags; setupViewPager turns entry k into
    * the fragment at index k+1, after the fixed "一元" tab at 0.
    */
   private ArrayList<String> channels;

   public MainActivity() {
      this.channels = new ArrayList<String>();
   }

   /**
    * Static entry used by InitDialogCallback.onAutoLogin; it dereferences the activity at once, so
    * a null argument throws.
    */
   public static final void reLogin(MainActivity activity) {
      activity.autoLogin();
   }

   /**
    * The session has expired: as the app's other 401 handlers do, clears the user and opens the
    * login screen.
    */
   public final void autoLogin() {
      LoginHelper.reLogin(this);
   }

   /**
    * Pull-to-refresh handler. It reloads the first page of the "一元" tab into fragments.get(0);
    * before setupViewPager has run (tags not loaded, failed or empty) it only ends. The endpoint is
    * chosen by the StringsKt.contains check together with the "oppo_open_pianyi_yykj" config, which
    * defaults to "0".
    */
   private static final void refreshData(final MainActivity activity) {
      // fragments stays empty until setupViewPager runs, so the spinner is stopped here; otherwise
      // the get(0) calls below would throw.
      if (activity.fragments.isEmpty()) {
         activity.swipeRefresh.setRefreshing(false);
         return;
      }
      // The reply is page 1, so the first tab must take it as page 1 after a load-more.
      ((DollListPageFragment)activity.fragments.get(0)).page = 1;
      // Both strings are literals and the first does not contain "988994", so isAdKey is false and
      // the else branch with getRoomList always runs.
      boolean isAdKey = StringsKt.contains("front/member/tabdot?dotid=988988", "988994", false);
      if (isAdKey && "0".equals(ResetApplication.getConfig("oppo_open_pianyi_yykj", "0"))) {
         RetrofitService.INSTANCE.createAPINoCache().getRoomListyykj(0, "", "一元", 0, activity.pageSizeB).enqueue(new MyCallback<DollRoomBean, HttpResult<DollRoomBean>>() {
            public void onSuccess(DollRoomBean resultData) {
               activity.swipeRefresh.setRefreshing(false);
               DollListPageFragment fragment = (DollListPageFragment)activity.fragments.get(0);
               fragment.totalPages = resultData.getTotalPages();
               ArrayList<DollBean> list = resultData.getVoList();
               // An empty voList shows the no-more state instead of an empty list.
               if (list.size() > 0) {
                  fragment.showDolls(list);
               } else {
                  fragment.showNoMore();
               }

            }

            // Session expiry is ignored in this callback: unlike InitDialogCallback it does not
            // call reLogin.
            public void onAutoLogin() {
            }

            // A failure stops the spinner and marks the first tab as failed; the toast appears
            // only when the server gave a message.
            public void onFailed(HttpResult.ErrorCtx errorCtx) {
               activity.swipeRefresh.setRefreshing(false);
               ((DollListPageFragment)activity.fragments.get(0)).showLoadFailed();
               if (errorCtx != null && errorCtx.getErrorMsg() != null) {
                  ToastUtils.show(errorCtx.getErrorMsg());
               }

            }
         });
      } else {
         RetrofitService.INSTANCE.createAPINoCache().getRoomList(0, "", "一元", 1, activity.pageSizeB).enqueue(new MyCallback<DollRoomBean, HttpResult<DollRoomBean>>() {
            public void onSuccess(DollRoomBean resultData) {
               activity.swipeRefresh.setRefreshing(false);
               DollListPageFragment fragment = (DollListPageFragment)activity.fragments.get(0);
               fragment.totalPages = resultData.getTotalPages();
               ArrayList<DollBean> list = resultData.getVoList();
               if (list.size() > 0) {
                  fragment.showDolls(list);
               } else {
                  fragment.showNoMore();
               }

            }

            public void onAutoLogin() {
            }

            public void onFailed(HttpResult.ErrorCtx errorCtx) {
               activity.swipeRefresh.setRefreshing(false);
               ((DollListPageFragment)activity.fragments.get(0)).showLoadFailed();
               if (errorCtx != null && errorCtx.getErrorMsg() != null) {
                  ToastUtils.show(errorCtx.getErrorMsg());
               }

            }
         });
      }

      // These two calls run as soon as the request is queued, before any reply, so the search bar
      // collapses and tab 0 is selected right away.
      activity.setSearchVisible(0);
      activity.setCurrentTab(0);
   }

   /**
    * Clicks on img_head go through onMeClick to MeActivity.
    */
   private final void initHeadClick() {
      ((Button)this.findCachedView(R.id.img_head)).setOnClickListener((b) -> {
         onMeClick(this, b);
      });
   }

   private static final void onExchangeMallClick(MainActivity activity, View v) {
      activity.startActivity(new Intent(activity, MallActivity.class));
   }

   private static final void onKefuClick(MainActivity activity, View v) {
      activity.startActivity(new Intent(activity, ChatActivity.class));
   }

   // A second back press within two seconds closes the activity
   private final void exitOnDoubleBack() {
      if (System.currentTimeMillis() - this.lastBackPressTime > 2000) {
         Toast.makeText(this, "再按一次退出！", Toast.LENGTH_SHORT).show();
         this.lastBackPressTime = System.currentTimeMillis();
      } else {
         this.finish();
      }

   }

   /**
    * Posted from onActivityReady with a 100 ms delay; the body is empty.
    */
   private static final void noOp() {
   }

   private static final void onRechargeClick(MainActivity activity, View view) {
      activity.startActivity(new Intent(activity, RechargeActivity.class));
   }

   private final void loadTopTags() {
      // The fixed first title is added before the request, so its index 0 matches the first
      // fragment created in setupViewPager.
      this.tabTitles.add("一元");
      RetrofitService.INSTANCE.createAPI().getTopTag().enqueue(new MyCallback<ToptagBean, HttpResult<ToptagBean>>() {
         public void onSuccess(ToptagBean bean) {
            if (bean == null) {
               return;
            }

            CharSequence value = bean.getValue();
            // A null or empty value returns early, so no tabs or pager are set up and refreshData
            // only ends the spinner.
            if (value != null && value.length() != 0) {
               // For example, "a,b" gives channels [a, b] and tabTitles [一元, a, b], so
               // setupViewPager later makes three fragments.
               MainActivity.this.setChannels((ArrayList<String>)StringsKt.split(value, new String[]{","}, false, 0));
               if (MainActivity.this.getChannels() != null && MainActivity.this.getChannels().size() >= 1) {
                  for (String channel : MainActivity.this.getChannels()) {
                     MainActivity.this.tabTitles.add(channel);
                  }

                  ((TabPageIndicator)MainActivity.this.findCachedView(R.id.tabLayout)).setTab(MainActivity.this.tabTitles);
                  ((TabPageIndicator)MainActivity.this.findCachedView(R.id.tabLayout)).setViewPager((ViewPager)MainActivity.this.findCachedView(R.id.hp_page));
                  ((ViewPager)MainActivity.this.findCachedView(R.id.hp_page)).setOffscreenPageLimit(MainActivity.this.tabTitles.size());
                  ((TabPageIndicator)MainActivity.this.findCachedView(R.id.tabLayout)).setSliderColor(MainActivity.this.getResources().getColor(R.color.yygreenyy));
                  ((TabPageIndicator)MainActivity.this.findCachedView(R.id.tabLayout)).setSliderSize(DensityUtils.dp2px(MainActivity.this, 20.0F), DensityUtils.dp2px(MainActivity.this, 8.0F));
                  ((TabPageIndicator)MainActivity.this.findCachedView(R.id.tabLayout)).setTextSize(15.0F);
                  ((TabPageIndicator)MainActivity.this.findCachedView(R.id.tabLayout)).setSelectTextSize(17.0F);
                  ((TabPageIndicator)MainActivity.this.findCachedView(R.id.tabLayout)).setSelectTextColor(MainActivity.this.getResources().getColor(R.color.yyblackyy));
                  ((TabPageIndicator)MainActivity.this.findCachedView(R.id.tabLayout)).setUnSelectTextColor(MainActivity.this.getResources().getColor(R.color.yyblackyy));
                  // The LayoutParams object is changed in place: its height is saved, then set to
                  // 0 to collapse the search bar.
                  ViewGroup.LayoutParams searchLayoutParams = ((LinearLayout)MainActivity.this.findCachedView(R.id.line_sousuo)).getLayoutParams();
                  // Remember the search bar height before hiding it
                  MainActivity.this.setSearchBarHeight(searchLayoutParams.height);
                  searchLayoutParams.height = 0;
                  // Runs only after the titles and indicator are set, so the adapter gets the full
                  // title list.
                  MainActivity.this.setupViewPager();
               }
            }

         }

         public void onAutoLogin() {
         }

         // With a null error context nothing is changed; otherwise the progress bar is hidden and
         // any message is shown.
         public void onFailed(HttpResult.ErrorCtx ctx) {
            if (ctx == null) {
               return;
            }

            MainActivity.this.getProgressBar().setVisibility(View.GONE);
            if (ctx.getErrorMsg() != null) {
               ToastUtils.show(ctx.getErrorMsg());
            }

         }
      });
   }

   /**
    * Fragment k gets index k and the title at the same position in tabTitles, so both lists must
    * stay the same length and order.
    */
   private final void setupViewPager() {
      this.fragments.add(DollListPageFragment.newInstance(0, "一元"));
      int i = 1;

      for (String tabChannel : this.channels) {
         this.fragments.add(DollListPageFragment.newInstance(i, tabChannel));
         ++i;
      }

      FragmentManager fragmentManager = this.getSupportFragmentManager();
      // The adapter shares the fragments and tabTitles lists rather than separate ones.
      this.pagerAdapter = new TabPagerAdapter(fragmentManager, this.fragments, this.tabTitles);
      ((ViewPager)this.findCachedView(R.id.hp_page)).setAdapter(this.pagerAdapter);
      ((ViewPager)this.findCachedView(R.id.hp_page)).setOffscreenPageLimit(3);
   }

   private static final void onMeClick(MainActivity activity, View view) {
      activity.launchActivity(activity, MeActivity.class);
   }

   public final ArrayList<String> getChannels() {
      return this.channels;
   }

   /**
    * Only 1 shows the bar, restoring the saved height and setting the isAskWritePermission flag;
    * every other value collapses it.
    */
   public final void setSearchVisible(int isShowSearch) {
      ViewGroup.LayoutParams searchLayoutParams = ((LinearLayout)this.findCachedView(R.id.line_sousuo)).getLayoutParams();
      if (isShowSearch == 1) {
         searchLayoutParams.height = this.searchBarHeight;
         SpHelper.putBoolean("isAskWritePermission", true);
      } else {
         searchLayoutParams.height = 0;
      }

   }

   /**
    * Moves the tab indicator, which loadTopTags linked to the hp_page ViewPager.
    */
   public final void setCurrentTab(int index) {
      ((TabPageIndicator)this.findCachedView(R.id.tabLayout)).setCurrentPosition(index);
   }

   /**
    * The remaining requests are fired together and their callbacks arrive in any order; each
    * writes only its own config key or user record.
    */
   public void onActivityReady() {
      super.onActivityReady();
      this.signDtlList = new ArrayList<SignDtlBean.SignDtl>();
      this.initHeadClick();
      this.loadTopTags();
      // Looked up without the cache, and the null check means a layout without R.id.refresh simply
      // has no pull-to-refresh.
      this.swipeRefresh = (VerticalSwipeRefreshLayout)this.findViewById(R.id.refresh);
      if (this.swipeRefresh != null) {
         this.swipeRefresh.setOnRefreshListener(() -> {
            refreshData(this);
         });
      }

      ((Button)this.findViewById(R.id.btnkefu)).setOnClickListener((b) -> {
         onKefuClick(this, b);
      });
      ((Button)this.findViewById(R.id.btnExchangMall)).setOnClickListener((b) -> {
         onExchangeMallClick(this, b);
      });
      ((Button)this.findViewById(R.id.img_chongzhi)).setOnClickListener((b) -> {
         onRechargeClick(this, b);
      });
      RetrofitService.INSTANCE.createAPI().getWechat().enqueue(new MyCallback<WechatBean, HttpResult<WechatBean>>() {
         public void onSuccess(WechatBean entity) {
            // Fallback account id, kept only when the reply entity is null.
            String envtype = "demo_official01";
            if (entity == null) {
               return;
            }

            // Splitting a string always yields at least one element, even for "", so whenever
            // getValue returns a string the check below passes and replaces the fallback.
            List whats = StringsKt.split(entity.getValue(), new char[]{','}, false, 0);
            if (whats.size() > 0) {
               // Pick a random account from the comma-separated list
               IntRange range = new IntRange(1, whats.size());
               // Shuffling 1..n and taking the first gives a uniform t in 1..n; for example n = 3
               // and shuffle [2, 3, 1] gives t = 2, which selects whats[1].
               int t = ((Number)CollectionsKt.first(CollectionsKt.shuffled(range))).intValue();
               envtype = (String)whats.get(t - 1);
            }

            ResetApplication.putConfig("wechat_official", envtype);
         }

         public void onAutoLogin() {
         }

         public void onFailed(HttpResult.ErrorCtx errorCtx) {
         }
      });
      RetrofitService.INSTANCE.createAPI().getPlayingNote().enqueue(new MyCallback<PlayingNoteBean, HttpResult<PlayingNoteBean>>() {
         public void onSuccess(PlayingNoteBean entity) {
            if (entity == null) {
               return;
            }

            ResetApplication.putConfig("playing_note", entity.getValue());
         }

         public void onAutoLogin() {
         }

         public void onFailed(HttpResult.ErrorCtx errorCtx) {
         }
      });
      RetrofitService.INSTANCE.createAPI().getPicExchangeRole().enqueue(new MyCallback<PicExchangeRoleBean, HttpResult<PicExchangeRoleBean>>() {
         public void onSuccess(PicExchangeRoleBean entity) {
            // Only a non-empty value is stored, so an empty reply keeps the previous
            // pic_exchange_role config.
            if (entity != null && entity.getValue() != null && entity.getValue().length() >= 1) {
               ResetApplication.putConfig("pic_exchange_role", entity.getValue());
            }
         }

         public void onAutoLogin() {
         }

         public void onFailed(HttpResult.ErrorCtx errorCtx) {
         }
      });
      RetrofitService.INSTANCE.createAPI().getPicOfflineMachine().enqueue(new MyCallback<PicOfflineMachineBean, HttpResult<PicOfflineMachineBean>>() {
         public void onSuccess(PicOfflineMachineBean entity) {
            // Same rule as above: an empty reply keeps the previous pic_offline_machine value.
            if (entity != null && entity.getValue() != null && entity.getValue().length() >= 1) {
               ResetApplication.putConfig("pic_offline_machine", entity.getValue());
            }
         }

         public void onAutoLogin() {
         }

         public void onFailed(HttpResult.ErrorCtx errorCtx) {
         }
      });
      RetrofitService.INSTANCE.createAPI().getPersonalInfo().enqueue(new MyCallback<PersonalBean, HttpResult<PersonalBean>>() {
         public void onSuccess(PersonalBean resultData) {
            // The fetched profile is stored through UserManager; a failed fetch clears the stored
            // user instead.
            UserManager.Companion.savePersonalInfo(resultData);
         }

         public void onAutoLogin() {
         }

         public void onFailed(HttpResult.ErrorCtx ctx) {
            UserManager.Companion.clearUser();
         }
      });
      (new Handler()).postDelayed(MainActivity::noOp, 100L);
   }

   public final void setSearchBarHeight(int searchBarHeight) {
      this.searchBarHeight = searchBarHeight;
   }

   public final void setChannels(ArrayList<String> channels) {
      this.channels = channels;
   }

   /**
    * Returns null when the id is missing from the layout; callers cast the result and use it
    * directly.
    */
   public View findCachedView(int id) {
      Map<Integer, View> cache = this.viewCache;
      View view = cache.get(id);
      if (view == null) {
         view = this.findViewById(id);
         if (view != null) {
            cache.put(id, view);
         }
      }

      return view;
   }

   public void initData() {
      // Gives BaseActivity the layout resource; the view ids used elsewhere in this class must
      // exist in activity_main.
      this.setContentLayoutId(R.layout.activity_main);
   }

   /**
    * Only forwards to the superclass; no request code is handled here.
    */
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   /**
    * Returning true consumes the back key, so the default back behaviour never runs and
    * exitOnDoubleBack decides whether to finish.
    */
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Requiring a repeat count of 0 keeps a held back key from counting as the second press.
      if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
         this.exitOnDoubleBack();
         return true;
      } else {
         return super.onKeyDown(keyCode, event);
      }
   }

   /**
    * Only forwards to the superclass; the new intent is not read.
    */
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
   }

   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // An empty result array, as with a cancelled request, returns before the request code is
      // checked, so the superclass is not called in that case either.
      if (grantResults.length < 1) {
         return;
      }

      if (requestCode == this.permissionRequestCode) {
         // Any first result other than PERMISSION_GRANTED is treated as a denial.
         if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // Only a denial of the storage read permission is reported to PermissionHelper; a
            // grant needs no further step here.
            PermissionHelper.onDenied(this, "android.permission.READ_EXTERNAL_STORAGE");
         }
      } else {
         super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
   }
}
