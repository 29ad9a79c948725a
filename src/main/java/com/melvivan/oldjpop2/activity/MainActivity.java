/*
 * Runs the app's main screen. Link, group and special-list data come from arrays held by the
 * application object, or from the database when those are empty; a background task loads them and
 * builds derived lists, which the tab fragments in a ViewPager then show. A one-line notice is
 * fetched over HTTP. Favorite changes arrive through a StateReceiver and are passed to every page.
 * Play requests from the pages go through doSelPlay, which may show an interstitial first and
 * resume playback once it closes; the stored last-popup time limits how often that happens.
 */
package com.melvivan.oldjpop2.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.rdev.adfactory.AdsMgr;
import com.rdev.adfactory.AdsMobile;
import com.rdev.adfactory.Builder;
import com.rdev.adfactory.listener.BannerAdsListener;
import com.rdev.adfactory.listener.InterstitialAdsListener;
import com.melvivan.oldjpop2.R;
import com.melvivan.oldjpop2.data.AdPrefs;
import com.melvivan.oldjpop2.data.AppPrefs;
import com.melvivan.oldjpop2.data.Const;
import com.melvivan.oldjpop2.data.Global;
import com.melvivan.oldjpop2.data.ResLineNotice;
import com.melvivan.oldjpop2.db.DbFavorite;
import com.melvivan.oldjpop2.db.DbGroup;
import com.melvivan.oldjpop2.db.DbLink;
import com.melvivan.oldjpop2.db.DbSpc;
import com.melvivan.oldjpop2.db.TbGroupArray;
import com.melvivan.oldjpop2.db.TbLink;
import com.melvivan.oldjpop2.db.TbLinkArray;
import com.melvivan.oldjpop2.db.TbSpc;
import com.melvivan.oldjpop2.db.TbSpcArray;
import com.melvivan.oldjpop2.dialog.BaseDialog;
import com.melvivan.oldjpop2.dialog.ExitDialog2;
import com.melvivan.oldjpop2.dialog.ReviewDialog;
import com.melvivan.oldjpop2.dialog.SetPlayerDialog;
import com.melvivan.oldjpop2.net.HttpTask;
import com.melvivan.oldjpop2.net.HttpTaskMgr;
import com.melvivan.oldjpop2.system.MyApp;
import com.melvivan.oldjpop2.system.StateReceiver;
import com.melvivan.oldjpop2.ui.WaitDialogMgr;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
    public static String TAG = "MainActivity";
    /**
     * Read from preferences in onCreate before setupTabs, where it picks four tabs (with a genre
     * page) or three. It is static, so every instance of this activity sees the same value.
     */
    public static boolean m_bUseGroup = false;
    public static int PERMISSION_REQUEST = 101;
    /**
     * After loadData runs, this field refers to the application's own link array rather than a
     * private one. Clearing it therefore also empties the application's array.
     */
    public TbLinkArray m_arLink = new TbLinkArray();
    /**
     * Sorted by app link id so that getLinkBinSearch can look up special-list entries; reloadData
     * clears it before each load.
     */
    public TbLinkArray m_arLinkById = new TbLinkArray();
    /**
     * Each entry in the hit, reco and new lists is a new TbLink filled by set. Writes to these
     * entries never reach the objects in m_arLink.
     */
    public TbLinkArray m_arLinkHit = new TbLinkArray();
    public TbLinkArray m_arLinkReco = new TbLinkArray();
    public TbLinkArray m_arLinkNew = new TbLinkArray();
    public TbGroupArray m_arGroup = new TbGroupArray();
    HttpTaskMgr httpTaskMgr;
    WaitDialogMgr waitDialogMgr;
    StateReceiver stateReceiver;
    TbSpcArray spcArray = new TbSpcArray();
    ViewPager pager;
    PagerAdapter pagerAdapter;
    PageFragment[] pageFragments;
    TextView noticeView;
    Button[] tabButtons;
    ReviewDialog reviewDialog = null;
    SetPlayerDialog setPlayerDialog;
    ExitDialog2 exitDialog;
    /**
     * Updated only by updateTabHighlight. selectTab compares against it, and doSelPlay copies it
     * into playTab.
     */
    int currentTab = 0;
    String noticeText = "";
    String noticeLink = "";
    boolean loadingList;
    /**
     * Set to 3 or 4 by setupTabs. It sizes pageFragments and tabButtons, bounds every per-page
     * loop, and is the adapter's page count.
     */
    int tabCount = 3;
    /**
     * playTab and playPosition remember the page and row of the last play request.
     * resumePlayAfterAd can then start playback after an interstitial closes.
     */
    int playTab = 0;
    int playPosition = 0;
    /**
     * False until the first list load finishes. The first completion calls activate on each page;
     * later completions call onDataReloadCompleted instead.
     */
    boolean dataLoaded = false;

    private AdsMgr m_mgrAdsMainPopup = null;   // 메인 팝업용
    private AdsMgr m_mgrAdsPlayPopup = null;   // 플레이 팝업용
    private AdsMgr m_mgrAdsBanner = null;
    /**
     * Set true only by onInterstitialLoaded and cleared by close, failure or a refused show.
     * doSelPlay shows the play ad only while it is true.
     */
    private boolean m_bPlayPopupReady = false;
    /**
     * Listener for the start-up interstitial. Each ending callback (close, the Cauly callback,
     * either failure) destroys and nulls the manager and hides the wait dialog that
     * loadPopupMainAd opened. A successful load shows the ad at once.
     */
    private InterstitialAdsListener m_hOnMainPopupListener = new InterstitialAdsListener() {
        @Override public void onInterstitialOpend() { }
        @Override public void onInterstitialCauly() {
            AdPrefs.writeLastPopupTime(MainActivity.this, Global.getCurrentTime());  // 마지막 팝업 광고 시간 기록 (Start 팝업 광고 후에도 interval 적용)
            if(m_mgrAdsMainPopup != null) { m_mgrAdsMainPopup.onDestroy(); m_mgrAdsMainPopup = null; }
            waitDialogMgr.hide();
        }
        @Override public void onInterstitialClose() {
            AdPrefs.writeLastPopupTime(MainActivity.this, Global.getCurrentTime());  // 마지막 팝업 광고 시간 기록 (Start 팝업 광고 후에도 interval 적용)
            if(m_mgrAdsMainPopup != null) { m_mgrAdsMainPopup.onDestroy(); m_mgrAdsMainPopup = null; }
            waitDialogMgr.hide();
        }
        @Override public void onInterstitialFailToLoad(@NotNull String error_msg) {
            if(m_mgrAdsMainPopup != null) { m_mgrAdsMainPopup.onDestroy(); m_mgrAdsMainPopup = null; }
            waitDialogMgr.hide();
        }
        @Override public void onInterstitialFailToShow(@NonNull String error_msg) {
            if(m_mgrAdsMainPopup != null) { m_mgrAdsMainPopup.onDestroy(); m_mgrAdsMainPopup = null; }
            waitDialogMgr.hide();
        }
        @Override public void onInterstitialLoaded(String mediaName) {
            if(m_mgrAdsMainPopup != null) m_mgrAdsMainPopup.showInterstitial();
        }
    };
    /**
     * Listener for the play interstitial. Unlike the main listener, it keeps the manager alive for
     * reuse. Only the close path resumes the deferred playback.
     */
    private InterstitialAdsListener m_hOnPlayPopupListener = new InterstitialAdsListener() {
        @Override public void onInterstitialOpend() { }
        @Override public void onInterstitialCauly() {
            AdPrefs.writeLastPopupTime(MainActivity.this, Global.getCurrentTime());  // 마지막 팝업 광고 시간 기록
            m_bPlayPopupReady = false;
        }
        @Override public void onInterstitialClose() { 
            AdPrefs.writeLastPopupTime(MainActivity.this, Global.getCurrentTime());  // 마지막 팝업 광고 시간 기록
            // Playback was held back in doSelPlay when the ad was shown, so it restarts here using
            // the saved playTab and playPosition.
            resumePlayAfterAd();
            m_bPlayPopupReady = false;
            // Close 후 즉시 다음 광고 로드
            loadPlayAdFor(MainActivity.this); 
        }
        @Override public void onInterstitialFailToLoad(@NotNull String error_msg) {
            m_bPlayPopupReady = false;
        }
        @Override public void onInterstitialFailToShow(@NonNull String error_msg) {
             m_bPlayPopupReady = false;
        }
        @Override public void onInterstitialLoaded(String mediaName) {
            // 광고 로딩 완료 → 재생 대기 팝업 표시 가능
            m_bPlayPopupReady = true;
        }
    };
    /**
     * One listener shared by the tab buttons, the favorites and search areas, the drawer button
     * and the notice view, dispatched by view id.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() { @Override public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btnTab1:          selectTab(0);            break;
            case R.id.btnTab2:          selectTab(1);            break;
            case R.id.btnTab3:          selectTab(2);            break;
            case R.id.btnTab4:          selectTab(3);            break;
            case R.id.llFav:            openFavActivity();       break;
            case R.id.llSearch:         openSearch();            break;
            case R.id.btnOpenDrawer:    toggleDrawer();          break;
            // The notice opens a URL only when handleLineNotice received a non-empty link.
            case R.id.tvNotice:         if(noticeLink.length() > 0) Global.openUrl(MainActivity.this, noticeLink); break;
        }
    }};
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
        @Override public void onPageScrollStateChanged(int state) { }
        // Keeps the tab highlight and currentTab in step when the user swipes pages instead of
        // tapping a tab.
        @Override public void onPageSelected(int position) { onPageChanged(position); }
    };
    /**
     * Forwards favorite changes broadcast to this activity into applyFavoriteChange.
     */
    StateReceiver.Callback stateCallback = new StateReceiver.Callback() { @Override public void onFavoriteChanged(int linkId, boolean isFav, boolean isSync) { applyFavoriteChange(linkId, isFav, isSync);    }};
    // 명령 3: 라인 공지사항 응답
    HttpTask.OnCmdHandler noticeHandler = new HttpTask.OnCmdHandler() { @Override public void cmdHandler(HttpTask task, int cmd, String result) { if(cmd == HttpTask.CMD_LINE_NOTICE) handleLineNotice(result); }};

    /**
     * The order of steps matters. m_bUseGroup must be read before setupTabs, and setupTabs must
     * run before the pager adapter is set and before updateTabHighlight, because both read
     * tabCount, pageFragments and tabButtons. No data is loaded here; onResume finds the lists
     * empty and starts reloadData.
     */
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 공통 데이터
        waitDialogMgr = new WaitDialogMgr();
        httpTaskMgr = new HttpTaskMgr(this);
        exitDialog = new ExitDialog2(this);

        // 정보
        m_bUseGroup = AppPrefs.readUseGroup(this);

        // 작업 큐 적용
        Global.checkJobSchedule(this);

        // 프래그먼트 초기화
        removeAllFragments();

        // 지난 관련 정보 삭제
        int nAppVersion = Global.getAppVersionNo(this);
        // Runs once per change of app version code. It clears the stored live-TV update key and
        // records the current version, so later starts skip this block.
        if(nAppVersion != AppPrefs.readInitAppVersionCode(this)) {
            AppPrefs.writeLiveTvUpdateKey(this, "");
            AppPrefs.writeInitAppVersionCode(this, nAppVersion);
        }

        // 상단 알림
        noticeView = findViewById(R.id.tvNotice);
        // Hidden until showNotice receives non-empty text.
        noticeView.setVisibility(View.GONE);

        // 드로우어
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle is registered as the drawer listener and synced so the drawer state and the
        // toggle agree from the start.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // 네비게이션뷰
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Menu navMenu = navigationView.getMenu();
        // These two items are removed from the menu at run time, so they never appear in the
        // drawer.
        navMenu.removeItem(R.id.nav_katalk);
        navMenu.removeItem(R.id.nav_set_player);

        // 탭
        setupTabs();

        // 프래그먼트를 띄우는 뷰페이저
        pager = findViewById(R.id.pager);
        pager.addOnPageChangeListener(pageChangeListener);
        // A limit of 10 exceeds the three or four pages, so the pager keeps every fragment alive
        // and none is recreated when swiped away.
        pager.setOffscreenPageLimit(10);

        // 페이저 어댑터
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        // 상태 수신
        stateReceiver = new StateReceiver();
        // Registered here and unregistered in closeActivity or onDestroy, whichever runs first;
        // both null the field so it is unregistered only once.
        stateReceiver.registerReceiver(this);
        stateReceiver.setCallback(stateCallback);

        // 개별 클릭 핸들러
        Button btnDrawer = findViewById(R.id.btnOpenDrawer);
        btnDrawer.setOnClickListener(tabClickListener);
        findViewById(R.id.llFav).setOnClickListener(tabClickListener);
        findViewById(R.id.llSearch).setOnClickListener(tabClickListener);

        // 탭 강조
        updateTabHighlight(0);

        // 라인 공지사항 받기
        fetchLineNotice();

        // Unlike the play ad, the banner is requested on every create, with no interval check.
        loadBanner();

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so the request
        // is skipped on older systems.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onCheckPermission();
        }
    }
    /**
     * Releases all three ad managers, hides every wait dialog and cancels pending HTTP tasks. The
     * receiver check is needed because closeActivity may have already unregistered it and set it
     * to null.
     */
    @Override public void onDestroy() {
        if(m_mgrAdsBanner != null) { m_mgrAdsBanner.onDestroy(); m_mgrAdsBanner = null; }
        if(m_mgrAdsPlayPopup != null) { m_mgrAdsPlayPopup.onDestroy(); m_mgrAdsPlayPopup = null; }
        if(m_mgrAdsMainPopup != null) { m_mgrAdsMainPopup.onDestroy(); m_mgrAdsMainPopup = null; }
        waitDialogMgr.hideAll();
        httpTaskMgr.cancelAll();

        if(stateReceiver != null)
        {
            stateReceiver.unregisterReceiver(this);
            stateReceiver = null;
        }
        super.onDestroy();
    }
    /**
     * If any of the links, groups or special entries is empty, the whole data set is reloaded.
     * This is also the path that loads data on first start, since onCreate leaves all three empty.
     */
    @Override public void onResume() {
        super.onResume();
        if(m_mgrAdsBanner != null) m_mgrAdsBanner.onResume();

        // 리스트가 비어 있으면 다시 읽는다.
        if(m_arLink.size() == 0 || m_arGroup.size() == 0 || spcArray.size() == 0)
            reloadData();
    }
    @Override public void onPause() {
        if(m_mgrAdsBanner != null) m_mgrAdsBanner.onPause();
        super.onPause();
    }

    /**
     * When the drawer is open, back only closes it; otherwise it starts the review-or-exit flow.
     */
    @Override public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START))
        {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }
        handleExitRequest();
    }
    /**
     * Whichever item is chosen, the drawer is closed afterwards and the selection is reported as
     * handled.
     */
    @Override public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int nMenuItemId = item.getItemId();
        switch(nMenuItemId) {
            case R.id.nav_katalk:       Global.sendToKakaoTalk(this);   break;
            case R.id.nav_set_player:   openSetPlayerDialog();          break;
            case R.id.nav_share:        Global.openShareActivity(this); break;
            case R.id.nav_rating:
                Global.openMarketUrl(this, String.format("market://details?id=%s", "com.melvivan.oldjpop2"));
                break;
            case R.id.nav_help:         startActivity(new Intent(this, WebActivity.class)); Global.openPopupAnimation(this); break;
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Requests the permission only while it is not granted; the result comes back under
     * PERMISSION_REQUEST.
     */
    private void onCheckPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            String[] PERMISSIONS = {Manifest.permission.POST_NOTIFICATIONS};
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST);
        }
    }

    /**
     * Runs on the AsyncTask background thread through loadData. m_arLinkById is appended to, not
     * cleared here, so callers must clear it first, as reloadData does, or every link would be
     * added twice.
     */
    private void initData()
    {
        // 그룹 정보 동기화
        for(int i = 0; i < m_arLink.size(); i++)
        {
            TbLink tbLink = m_arLink.get(i);
            // Looks up each link's group name by its group id, so the lists show the name without
            // a join.
            tbLink.m_strGroupName = m_arGroup.getName(tbLink.m_nGroupId);
        }
        m_arLink.renumber();     // 검색 시에 m_arLink를 카피하고 그것만 있으면 된다. 따라서 no는 항상 갱신 되어 있어야 함

        // 번호, 이름 정렬 (이름 검색 시 바이너리 서치, 초성 검색 접두)
        for(int i = 0; i < m_arLink.size(); i ++)
        {
            TbLink tbLink = m_arLink.get(i);
            // The same TbLink objects are added here. They are then re-sorted by id, while
            // m_arLink keeps its own order.
            m_arLinkById.add(tbLink);
        }
        // getLinkBinSearch below depends on this sort, so sortByAppLinkId has to run after
        // m_arLinkById is filled and before the special lists are built.
        m_arLinkById.sortByAppLinkId();

        // 특수목록 정리하기 - 히트 라디오 추천
        for(int i = 0; i < spcArray.size(); i ++)
        {
            TbSpc tbSpc = spcArray.get(i);
            // Looks up the link named by each special entry. Entries whose link is absent are
            // skipped, so a special list can be shorter than its entries in spcArray.
            TbLink tbLink = m_arLinkById.getLinkBinSearch(tbSpc.m_nAppLinkId);
            TbLink tbLink2;
            if(tbLink == null) continue;
            tbLink2 = new TbLink();
            tbLink2.set(tbLink);
            // Special types other than hit, reco and new are ignored.
            if(tbSpc.m_nSpcType == Const.SPCTYPE_HIT)       m_arLinkHit.add(tbLink2);
            else if(tbSpc.m_nSpcType == Const.SPCTYPE_RECO)  m_arLinkReco.add(tbLink2);
            else if(tbSpc.m_nSpcType == Const.SPCTYPE_NEW)  m_arLinkNew.add(tbLink2);
        }
        // Each special list is renumbered on its own, so every list has its own numbering.
        m_arLinkHit.renumber();
        m_arLinkReco.renumber();
        m_arLinkNew.renumber();

        // Applied only to the recommendation list.
        m_arLinkReco.setAdTop();
    }

    private void initRecvData()
    {
        // 즐겨찾기 정보 읽기
        DbFavorite.readFavorite(this, m_arLink);

        // 텍스트 디코드
        for(int i = 0; i < m_arLink.size(); i++)
        {
            TbLink tbLink = m_arLink.get(i);
            tbLink.m_strIcon = Global.decodeText2(tbLink.m_strIcon);
            tbLink.m_strLink = Global.decodeText2(tbLink.m_strLink);
        }

        initData();
    }
    private void loadBanner()
    {
        // The banner container is hidden if loading fails. On load, its height is switched to wrap
        // content and it is made visible.
        final ViewGroup bannerView = findViewById(R.id.llBanner);

        AdsMobile adsMobile = AdsMobile.INSTANCE;
        Builder adsBuilder = new Builder(this)
                .addXwLogMode(false)
                .addAdsBannerListener(new BannerAdsListener() {
                    @Override public void onBannerFailToLoad(@NotNull String error_msg) { bannerView.setVisibility(View.GONE); }
                    @Override public void onBannerLoaded() {
                        ViewGroup.LayoutParams layoutParams = bannerView.getLayoutParams();
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        bannerView.setLayoutParams(layoutParams);
                        bannerView.setVisibility(View.VISIBLE);
                    }
                });
        m_mgrAdsBanner = adsMobile.getAdsMgr(adsBuilder);
        // getAdsMgr may return null, in which case no banner is requested and the container keeps
        // its layout state.
        if(m_mgrAdsBanner != null) m_mgrAdsBanner.loadBanner(bannerView, adsMobile.getMainBannerData());
    }
    private void loadPopupMainAd() {
        AdsMobile adsMobile = AdsMobile.INSTANCE;

        // The start popup is loaded only when the ad settings place it on the main screen. The
        // wait dialog shown here is hidden by m_hOnMainPopupListener.
        if (adsMobile.getSpLocation() == Const.STARTPOPUP_MAIN)  {
            waitDialogMgr.show(this);

            Builder adsBuilder = new Builder(this)
                    .addXwLogMode(false)
                    .addAdsPopupListener(m_hOnMainPopupListener);
            m_mgrAdsMainPopup = adsMobile.getAdsMgr(adsBuilder);
            if(m_mgrAdsMainPopup != null) m_mgrAdsMainPopup.loadInterstitial(adsMobile.getStartPopupData());
        }
    }
    private void loadPopupPlayAd() {
        AdsMobile adsMobile = AdsMobile.INSTANCE;
        
        // SP에서 관리되는 interval (초 단위)을 밀리초로 변환
        int interval = adsMobile.getSpInterval() * 1000;
        long lastTime = AdPrefs.readLastPopupTime(this);
        long curTime = Global.getCurrentTime();
        
        // interval이 지난 경우에만 로드
        if (!Global.isExpired(curTime, lastTime, interval)) return;

        Builder adsBuilder = new Builder(this)
                .addXwLogMode(false)
                .addAdsPopupListener(m_hOnPlayPopupListener);

        // 기존 mgr는 정리하고 새로 생성
        if(m_mgrAdsPlayPopup != null) { m_mgrAdsPlayPopup.onDestroy(); m_mgrAdsPlayPopup = null; }
        m_mgrAdsPlayPopup = adsMobile.getAdsMgr(adsBuilder);

        if(m_mgrAdsPlayPopup != null) {
            m_mgrAdsPlayPopup.loadInterstitial(adsMobile.getPlayPopupData());
        }
    }

    /**
     * Reuses the existing exitDialog. Cancelling creates a fresh ExitDialog2 because
     * dismissExitDialog destroys and nulls the field; without that, the next back press would find
     * exitDialog null.
     */
    private void openExitDialog() {
        BaseDialog.OnDialogResult hOnResult = new BaseDialog.OnDialogResult() { @Override public void onDialogResult(BaseDialog dialog, int code, int param)
        {
            dismissExitDialog();
            // OK ends the activity through closeActivity, which also does the cleanup.
            if(code == BaseDialog.RES_OK)   closeActivity();
            else exitDialog = new ExitDialog2(MainActivity.this);
        }};
        exitDialog.setOnDialogResult(hOnResult);
        exitDialog.showDialog();
    }
    /**
     * OK closes the app. Choosing review opens the stored market URL and records the click, so
     * handleExitRequest never offers the review dialog again.
     */
    private void openReviewDialog() {
        dismissReviewDialog();
        BaseDialog.OnDialogResult hOnResult = new BaseDialog.OnDialogResult() { @Override public void onDialogResult(BaseDialog dialog, int code, int param)
        {
            dismissReviewDialog();
            if(code == BaseDialog.RES_OK)   closeActivity();
            else if(code == BaseDialog.RES_REVIEW)
            {
                Global.openUrl(MainActivity.this, AppPrefs.readMarketUrl(MainActivity.this));
                AppPrefs.writeReviewClicked(MainActivity.this, true);
            }
        }};
        reviewDialog = new ReviewDialog(this);
        reviewDialog.setOnDialogResult(hOnResult);
        reviewDialog.show();

        // The popup time is stored when the dialog opens, whatever the user picks, so the waiting
        // period restarts from this showing.
        AppPrefs.writeLastReviewPopupTime(this, Global.getCurrentTime());
    }
    /**
     * The dialog is rebuilt on each open, and any earlier instance is dismissed first.
     */
    private void openSetPlayerDialog() {
        dismissSetPlayerDialog();
        BaseDialog.OnDialogResult hOnResult = new BaseDialog.OnDialogResult() { @Override public void onDialogResult(BaseDialog dialog, int code, int param)
        {
            dismissSetPlayerDialog();
        }};
        setPlayerDialog = new SetPlayerDialog(this);
        setPlayerDialog.setOnDialogResult(hOnResult);
        setPlayerDialog.show();
    }
    /**
     * Does the same non-ad cleanup as onDestroy before finish. Nulling stateReceiver makes the
     * later onDestroy skip a second unregister.
     */
    void closeActivity()
    {
        waitDialogMgr.hideAll();
        httpTaskMgr.cancelAll();

        if(stateReceiver != null)
        {
            stateReceiver.unregisterReceiver(this);
            stateReceiver = null;
        }
        finish();
    }
    /**
     * Decides whether a play request shows the play interstitial first. Example with a 300-second
     * interval: if the last popup was 100 s ago, playback starts at once. If it was 400 s ago and
     * an ad is ready and shows, playback waits for onInterstitialClose. If no ad is ready,
     * playback starts now and a new ad is requested.
     */
    public void doSelPlay(int nPosition)
    {
        // The tab is taken at request time, so playback after the ad goes to the page that asked,
        // even if the user swipes during the ad.
        playTab = currentTab;
        playPosition = nPosition;
        
        // 광고 간격이 0 이하이면 바로 재생
        int interval = AdsMobile.INSTANCE.getSpInterval() * 1000;
        // An interval of zero or less turns the play popup off, and no ad is ever loaded from this
        // path.
        if (interval <= 0) {
            doSelPlayReal(nPosition);
            return;
        }

        long lastTime = AdPrefs.readLastPopupTime(this);
        long curTime = Global.getCurrentTime();

        // interval이 안 지났으면 그냥 재생
        if (!Global.isExpired(curTime, lastTime, interval)) {
            doSelPlayReal(nPosition);
            return;
        }

        // 여기까지 왔다면 interval이 지난 경우
        if (m_mgrAdsPlayPopup != null && m_bPlayPopupReady) {
            // A false return means the ad could not be shown. The ready flag is then cleared so
            // the code below plays at once and requests a new ad.
            if (m_mgrAdsPlayPopup.showInterstitial()) {
                // 재생은 광고가 닫힌 뒤 onInterstitialClose에서 진행
                return;
            } else {
                // 호출 실패
                m_bPlayPopupReady = false; 
            }
        }

        // 광고를 보여줄 수 없는 상황이면 바로 재생
        doSelPlayReal(nPosition);
        
        // 다음을 위해 새로 로드
        if (!m_bPlayPopupReady) {
            loadPopupPlayAd();
        }
    }
    public void doSelPlayReal(int nPosition)
    {
        // Guards the array index, since playTab comes from currentTab and may be set outside
        // 0..tabCount-1.
        if(playTab >= 0 && playTab < tabCount)
            pageFragments[playTab].doSelPlayReal(nPosition);
    }
    /**
     * Removes any fragments the fragment manager holds, such as ones restored from saved state, so
     * only the pages setupTabs creates stay in the pager.
     */
    void removeAllFragments()
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        Fragment fragment;
        for(int i = 0; i < fragments.size(); i++)
        {
            fragment = fragments.get(i);
            ft.remove(fragment);
        }
        ft.commit();
    }
    void dismissExitDialog()
    {
        // The dialog is destroyed and dismissed with any exception swallowed, and the field is
        // nulled in every case.
        if(exitDialog != null)
        {
            try {
                exitDialog.onDestroy();
                exitDialog.dismiss();
            } catch(Exception e) {}
            exitDialog = null;
        }
    }
    void dismissReviewDialog()
    {
        if(reviewDialog != null)
        {
            try { reviewDialog.dismiss(); }
            catch(Exception e) {}
            reviewDialog = null;
        }
    }
    void dismissSetPlayerDialog()
    {
        if(setPlayerDialog != null)
        {
            try { setPlayerDialog.dismiss(); } catch(Exception e) {}
            setPlayerDialog = null;
        }
    }
    /**
     * Hides the wait dialog shown by fetchLineNotice. A null parse or a non-zero result code ends
     * here. Otherwise the text is stored even when empty, but the notice bar is shown only for
     * non-empty text.
     */
    void handleLineNotice(String result)
    {
        waitDialogMgr.hide();
        ResLineNotice resLineNotice = ResLineNotice.parse(result);
        if(resLineNotice == null) return;
        if(resLineNotice.m_nResCode != 0) return;
        AppPrefs.writeLineNoticeText(this, resLineNotice.m_strText);
        if(resLineNotice.m_strText.length() > 0) showNotice(resLineNotice.m_strText, resLineNotice.m_strLink);
    }
    /**
     * The pages are activated only when the task reports success.
     */
    void handleDbLoaded(boolean bEnd)
    {
        waitDialogMgr.hide();
        if(bEnd)
            for(int i = 0; i < tabCount; i ++) pageFragments[i].activate();
    }
    void handleExitRequest()
    {
        // The review dialog appears only when it is enabled, has never been clicked, and the last
        // review popup is old enough; in every other case the exit dialog opens.
        if(AppPrefs.readEnableReviewPopup(this) && !AppPrefs.readReviewClicked(this) &&  // 리뷰 팝업 활성화 / 리뷰 미클릭
                Global.isExpired(this, AppPrefs.readLastReviewPopupTime(this), 864000000L)) { // 10일 지남
            openReviewDialog();
        } else {
            AdPrefs.readExitAdType(this);
            openExitDialog();
        }
    }
    /**
     * Every page updates its own copy first. Then the matching link in the master list has its
     * flag set; an unknown id leaves the list unchanged.
     */
    void applyFavoriteChange(int nLinkId, boolean bFav, boolean bSync)
    {
        for(int i = 0; i < tabCount; i ++) pageFragments[i].updateFavorite(nLinkId, bFav, bSync);
        TbLink tbLink = m_arLink.getLinkFromId(nLinkId);
        if(tbLink != null) tbLink.m_bFav = bFav;
    }
    /**
     * Runs on the main thread after LoadListTask. The first completed load activates the pages and
     * later loads tell them to refresh; either way dataLoaded ends true.
     */
    void onListLoaded(boolean bEnd)
    {
        waitDialogMgr.hide();
        if(bEnd)
            for(int i = 0; i < tabCount; i ++)
            {
                if(dataLoaded) pageFragments[i].onDataReloadCompleted();
                else pageFragments[i].activate();
            }
        dataLoaded = true;
    }
    void resumePlayAfterAd()
    {
        // Only the lower bound is checked here; doSelPlayReal checks the upper bound.
        if(playTab >= 0) doSelPlayReal(playPosition);
    }
    /**
     * Calls loadPopupPlayAd on the given activity; the play listener passes MainActivity.this
     * after a close.
     */
    static void loadPlayAdFor(MainActivity activity) {
        activity.loadPopupPlayAd();
    }
    /**
     * Serves the fragments prebuilt by setupTabs, one per tab. destroyItem only removes the view
     * from the container and does not call the base class, so the fragment is not detached there.
     */
    public class PagerAdapter extends FragmentPagerAdapter
    {
        public PagerAdapter(FragmentManager fm)
        {
            super(fm);
        }
        @Override public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }
        @Override public Fragment getItem(int position)
        {
            return pageFragments[position];
        }
        @Override public int getCount()
        {
            return tabCount;
        }
    }
    /**
     * Runs loadData off the main thread and then reports to handleDbLoaded on it. The constructor
     * ignores its context.
     */
    public class LoadDbTask extends AsyncTask<Void, Void, Boolean>
    {
        public LoadDbTask(Context context)
        {
        }
        @Override protected Boolean doInBackground(Void... voids)
        {
            loadData();
            return(true);
        }
        @Override protected void onPostExecute(Boolean aBoolean)
        {
            handleDbLoaded(aBoolean);
        }
    }
    /**
     * Same background loadData as LoadDbTask, but it reports to onListLoaded. loadingList is set
     * on the worker thread and cleared on the main thread after the pages are told.
     */
    public class LoadListTask extends AsyncTask<Void, Void, Boolean>
    {
        public LoadListTask(Context context)
        {
        }
        @Override protected Boolean doInBackground(Void... voids)
        {
            loadingList = true;
            loadData();
            return(true);
        }
        @Override protected void onPostExecute(Boolean aBoolean)
        {
            onListLoaded(aBoolean);
            loadingList = false;
        }
    }
    /**
     * All four button labels are read before the tab layout is chosen. In three-tab mode,
     * favorites sit at index 2, so the third button takes the fourth button's label and the fourth
     * button is hidden.
     */
    void setupTabs()
    {
        // 사용자 정의 탭 문자열 사용
        if(m_bUseGroup) this.tabCount = 4;
        else            this.tabCount = 3;

        String[] strData = {
                ((Button)findViewById(R.id.btnTab1)).getText().toString(),
                ((Button)findViewById(R.id.btnTab2)).getText().toString(),
                ((Button)findViewById(R.id.btnTab3)).getText().toString(),
                ((Button)findViewById(R.id.btnTab4)).getText().toString()
        };

        this.pageFragments = new PageFragment[tabCount];

        this.tabButtons = new Button[tabCount];
        tabButtons[0] = findViewById(R.id.btnTab1);
        tabButtons[0].setOnClickListener(tabClickListener);
        tabButtons[1] = findViewById(R.id.btnTab2);
        tabButtons[1].setOnClickListener(tabClickListener);
        tabButtons[2] = findViewById(R.id.btnTab3);
        tabButtons[2].setOnClickListener(tabClickListener);
        if(m_bUseGroup)
        {
            tabButtons[3] = findViewById(R.id.btnTab4);
            tabButtons[3].setOnClickListener(tabClickListener);
        }

        Button btn = findViewById(R.id.btnTab4);
        if(m_bUseGroup)
        {
            tabButtons[3] = findViewById(R.id.btnTab4);
            tabButtons[3].setOnClickListener(tabClickListener);
            pageFragments[0] = HitFragment.create(this);
            pageFragments[1] = RecoFragment.create(this);
            pageFragments[2] = GenreFragment.create(this);
            pageFragments[3] = FavFragment.create(this);
        }
        else
        {
            pageFragments[0] = HitFragment.create(this);
            pageFragments[1] = RecoFragment.create(this);
            pageFragments[2] = FavFragment.create(this);
            tabButtons[2].setText(strData[3]);
            btn.setVisibility(View.GONE);
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        getSupportFragmentManager();

        for(int i = 0; i < pageFragments.length; i++)
        {
        }
        ft.commit();
    }
    /**
     * Runs on the AsyncTask thread. The fields are switched to the application's arrays, and the
     * database is read only for those still empty. Example: after reloadData has emptied the
     * shared arrays, all three are read again from the database.
     */
    void loadData()
    {
        MyApp app = (MyApp)getApplication();
        m_arGroup.clear();
        spcArray.clear();
        m_arLink.clear();

        m_arLink = app.mainLinkArr;
        m_arGroup = app.mainGroupArr;
        spcArray = app.mainSpcArr;

        if(m_arLink.size() == 0) DbLink.getLinkAll(this, m_arLink);
        if(m_arGroup.size() == 0) DbGroup.getGroupAll(this, m_arGroup);
        if(spcArray.size() == 0) DbSpc.getSpcAll(this, spcArray);
        initData();
    }
    void reloadData()
    {
        // Because m_arLink, m_arGroup and spcArray share the application's arrays after a load,
        // clearing them here also empties those arrays, so the next loadData reads the database.
        m_arLink.clear();
        m_arLinkById.clear();
        m_arLinkHit.clear();
        m_arLinkReco.clear();
        m_arLinkNew.clear();
        m_arGroup.clear();
        spcArray.clear();

        LoadListTask loadListTask = new LoadListTask(this);
        loadListTask.execute();
        // Hidden again in onListLoaded when the task finishes.
        waitDialogMgr.show(this);
    }
    void openFavActivity()
    {
        Intent intent = new Intent(this, FavActivity.class);
        startActivity(intent);
        Global.openPopupAnimation(this);
    }
    /**
     * Only opens the drawer; closing is left to the back button or a menu selection.
     */
    void toggleDrawer()
    {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START))   return;
        drawer.openDrawer(GravityCompat.START);
    }
    void openSearch()
    {
        Intent intent = new Intent(this, SearchActivity.class);
        MyApp app = (MyApp)getApplication();
        // The search screen gets the current master list through the application object before it
        // starts.
        app.setLink(m_arLink);
        startActivity(intent);
        Global.openPopupAnimation(this);
    }
    void selectTab(int nTab)
    {
        // Tapping the tab that is already current does nothing.
        if(currentTab == nTab) return;
        this.pager.setCurrentItem(nTab);
        updateTabHighlight(nTab);
    }
    void onPageChanged(int nTab) { updateTabHighlight(nTab); }
    void updateTabHighlight(int nTab)
    {
        getResources().getDimension(R.dimen.tab_button_padding);
        getResources().getDimension(R.dimen.tab_button_padding_bottom);
        // Exactly one button gets the selected background, and currentTab is updated to the given
        // tab.
        for(int i = 0; i < tabButtons.length; i ++)
        {
            if(i == nTab)
                tabButtons[i].setBackgroundResource(R.drawable.tab_button_sel);
            else
                tabButtons[i].setBackgroundResource(R.drawable.tab_button);
        }
        currentTab = nTab;
    }
    void fetchLineNotice()
    {
        // The response is handled by noticeHandler, whose handleLineNotice hides the wait dialog
        // shown here.
        httpTaskMgr.createTask(HttpTask.CMD_LINE_NOTICE, noticeHandler).execute();
        waitDialogMgr.show(this);
    }
    void showNotice(String strNotice, String strLink)
    {
        noticeText = strNotice;
        noticeLink = strLink;
        noticeView.setSingleLine(true);
        // Marquee scrolling needs single-line text and a selected view, so both are set before the
        // text.
        noticeView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        noticeView.setSelected(true);
        if(noticeText.length() > 0)
        {
            noticeView.setText(noticeText);
            noticeView.setVisibility(View.VISIBLE);
            // The click listener is attached only when the notice is visible; tapping then opens
            // noticeLink if it is non-empty.
            noticeView.setOnClickListener(tabClickListener);
        }
        else
            noticeView.setVisibility(View.GONE);
    }
}
