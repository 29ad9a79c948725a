/*
 * Searches the app's links by title, within one group or across all groups, and shows the matches
 * in a list whose rows can be selected, played together or added to favorites. onCreate reads the
 * group from the intent and fills allLinks from MyApp, leaving out the two ad play types and, for
 * a positive groupId, other groups' links. It then focuses the input and opens the keyboard. The
 * search button or the keyboard's search action calls performSearch, which calls search; search
 * copies matches into filteredLinks, the array the adapter shows and every selection action works
 * on. updateListVisibility shows either the list or a description text, and an ad banner receives
 * the pause, resume and destroy events.
 */
package com.melvivan.oldjpop2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.rdev.adfactory.AdsMgr;
import com.rdev.adfactory.AdsMobile;
import com.rdev.adfactory.Builder;
import com.rdev.adfactory.listener.BannerAdsListener;
import com.melvivan.oldjpop2.R;
import com.melvivan.oldjpop2.data.Const;
import com.melvivan.oldjpop2.data.Global;
import com.melvivan.oldjpop2.db.DbFavorite;
import com.melvivan.oldjpop2.db.TbGroupArray;
import com.melvivan.oldjpop2.db.TbLink;
import com.melvivan.oldjpop2.db.TbLinkArray;
import com.melvivan.oldjpop2.system.MyApp;
import com.melvivan.oldjpop2.system.StateReceiver;
import com.melvivan.oldjpop2.ui.LinkListAdapter;

import org.jetbrains.annotations.NotNull;

public class SearchActivity extends AppCompatActivity {

    // parameters
    public static final String EXTRA_GROUP_ID = "GROUP_ID";
    public static final String EXTRA_GROUP_NAME = "GROUP_NAME";

    // members
    // controls
    ListView listView;
    LinkListAdapter adapter;
    EditText searchInput;
    TextView descView;
    // data
    int groupId = 0;
    /**
     * Stays empty when no group is passed, so the description shows the all-groups string.
     */
    String groupName = "";

    /**
     * Filled once in onCreate and only read afterwards, by search.
     */
    TbLinkArray allLinks = new TbLinkArray();
    /**
     * Copies of the matches for the current query; the adapter is built over this instance, so it
     * is cleared and refilled, never reassigned.
     */
    TbLinkArray filteredLinks = new TbLinkArray();
    /**
     * Last query searched. Because it starts empty, an empty first search counts as unchanged and
     * only rechecks visibility.
     */
    String query = "";

    /**
     * Cached list visibility, so updateListVisibility touches the views only when it changes;
     * onCreate sets it to false to match the views it hides.
     */
    boolean listVisible = true;
    /**
     * True means the next Select All press selects the selectable matches; false means it clears
     * them.
     */
    boolean allSelected = true;

    /**
     * Stays null if the ad library has no manager to give, which is why each lifecycle hook checks
     * it.
     */
    private AdsMgr m_mgrAdsBanner = null;

    /**
     * Asks the ad library for a banner manager with a listener. On failure the listener hides the
     * container; on success it sets the container's height to wrap content and shows it. When
     * getAdsMgr returns null, no banner is requested.
     */
    private void loadBanner() {
        final ViewGroup bannerContainer = findViewById(R.id.llBanner);
        Builder builder = new Builder(this)
                .addXwLogMode(false)
                .addAdsBannerListener(new BannerAdsListener() {
                    @Override
                    public void onBannerFailToLoad(@NotNull String s) {
                        bannerContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onBannerLoaded() {
                        ViewGroup.LayoutParams params = bannerContainer.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        bannerContainer.setLayoutParams(params);
                        bannerContainer.setVisibility(View.VISIBLE);
                    }
                });
        AdsMobile ads = AdsMobile.INSTANCE;
        m_mgrAdsBanner = ads.getAdsMgr(builder);
        if(m_mgrAdsBanner == null) {
            // not ready
            return;
        }
        m_mgrAdsBanner.loadBanner(bannerContainer, ads.getETCBannerData());
    }

    /**
     * Clears selection on the current matches and returns the Select All button to its select-all
     * label.
     */
    void resetSelection() {
        for(int i = 0 ; i < filteredLinks.size() ; i ++) {
            TbLink oLink = filteredLinks.get(i);
            oLink.m_bSelected = false;
        }
        allSelected = true;
        Button btnSelAll = findViewById(R.id.btnSelAll);
        btnSelAll.setText(allSelected ? getResources().getString(R.string.btn_sel_all) :
                getResources().getString(R.string.btn_unsel_all));
    }

    /**
     * Finishes with the popup closing animation; both the layout's back button and the system back
     * press end here.
     */
    void closeScreen() {
        finish();
        Global.closePopupAnimation(this);
    }

    /**
     * Repeating the last query returns early, keeping the current matches and their selections.
     * Otherwise the matches are cleared, and an empty query leaves the list empty and hidden. A
     * non-empty query matches case-insensitively by substring: it is lowercased and tested against
     * each link's m_strLowerTitle, so "Love" finds a title stored as "first love". Each match is
     * copied into a new TbLink, the copies are renumbered, and a toast reports when nothing
     * matched.
     */
    void search(String query) {
        // check if equal
        if(this.query.equals(query)) {
            updateListVisibility();
            return;
        }
        String lowerQuery = query.toLowerCase();

        filteredLinks.clear();
        this.query = query;
        if(query.isEmpty()) {
            updateListVisibility();
            adapter.notifyDataSetChanged();
            return;
        }
        // start search
        TbLinkArray linkArray = allLinks;
        for(int i = 0 ; i < linkArray.size(); i ++) {
            TbLink oLink = linkArray.get(i);
            if(oLink.m_nPlayType == Const.PLAYTYPE_AD) continue;
            if(oLink.m_nPlayType == Const.PLAYTYPE_DYN_AD) continue;
            if(oLink.m_strLowerTitle.contains(lowerQuery) == true) {
                TbLink oAddLink = new TbLink();
                oAddLink.set(oLink);
                filteredLinks.add(oAddLink);
            }
        }
        // Called after the array is filled, because visibility depends on whether any match
        // exists.
        updateListVisibility();
        filteredLinks.renumber();

        adapter.notifyDataSetChanged();

        if(filteredLinks.size() == 0) Toast.makeText(SearchActivity.this, R.string.search_not_found, Toast.LENGTH_LONG).show();
    }
    /**
     * Collects the selected matches in list order and opens the player at the first. With none
     * selected it returns without a message, since playSelectionChecked already shows one. The
     * selection is cleared only after the player is asked to open.
     */
    void playSelected() {
        // get playable link array
        TbLinkArray oLinkArray = new TbLinkArray();
        for(int i = 0 ; i < filteredLinks.size() ; i ++) {
            TbLink oLink = filteredLinks.get(i);
            if(oLink.m_bSelected == true) oLinkArray.add(oLink);
        }
        if(oLinkArray.size() == 0) return;
        Global.openPlayActivity(this, oLinkArray, 0);
        resetSelection();
        adapter.notifyDataSetChanged();
    }
    int countSelected() {
        int ret = 0;
        for(int i = 0 ; i < filteredLinks.size() ; i ++)
            if(filteredLinks.get(i).m_bSelected == true) ret ++;
        return ret;
    }
    /**
     * Counts selected matches whose favorite flag equals fav; false gives the number of new
     * favorites a press would add.
     */
    int countSelectedByFav(boolean fav) {
        int ret = 0;
        for(int i = 0 ; i < filteredLinks.size() ; i ++) {
            TbLink oLink = filteredLinks.get(i);
            if(oLink.m_bSelected == true && oLink.m_bFav == fav) ret ++;
        }
        return ret;
    }

    /**
     * Uses the same 100-item limit and broadcast order as RecoFragment. Each newly favorited match
     * is saved and announced with rebuild false, then one id-0 broadcast with rebuild true follows
     * if any were added. Favorite flags change only on the copies in filteredLinks. Selected rows
     * are unselected, but the Select All label is left as it was.
     */
    void addSelectedToFavorites() {
        if(countSelectedByFav(false) > 100) {
            String strMsg = getResources().getString(R.string.fav_add_excess);
            strMsg = String.format(strMsg, 100);
            Toast.makeText(this, strMsg, Toast.LENGTH_LONG).show();
            return;
        }
        boolean bAdded = false;
        boolean bRet = false;
        for(int i = 0 ; i < filteredLinks.size() ; i ++) {
            TbLink oLink = filteredLinks.get(i);
            if(oLink.m_bSelected) {
                if(oLink.m_bFav == false) {
                    oLink.m_bFav = true;
                    DbFavorite.setFavorite(this, oLink.m_nAppLinkId, true);
                    StateReceiver.sendFavorite(this,oLink.m_nAppLinkId, oLink.m_bFav, false);
                    bAdded = true;
                }
                oLink.m_bSelected = false;
                bRet = true;
            }
        }
        if(bAdded) StateReceiver.sendFavorite(this, 0, false, true);
        if(bRet) adapter.notifyDataSetChanged();
        else Toast.makeText(this, getResources().getText(R.string.select_added_link), Toast.LENGTH_LONG).show();
    }
    // actions
    void performSearch() {
        // Reads the input at call time, then hides the soft keyboard before searching so the
        // results are not covered.
        String query = searchInput.getText().toString();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        search(query);
    }

    /**
     * Unlike RecoFragment, there is no empty-list guard, so with no matches the flag and the
     * button label still flip.
     */
    void toggleSelectAll() {
        for(int i = 0 ; i < filteredLinks.size() ; i ++) {
            TbLink oLink = filteredLinks.get(i);
            // play types 98 and 99 are never selectable
            if(oLink.m_nPlayType == Const.PLAYTYPE_DYN_AD) continue;
            if(oLink.m_nPlayType == Const.PLAYTYPE_AD) continue;
            if(allSelected == true) oLink.m_bSelected = true;
            else oLink.m_bSelected = false;
        }
        adapter.notifyDataSetChanged();
        allSelected = !allSelected;
        Button btnSelAll = findViewById(R.id.btnSelAll);
        btnSelAll.setText(allSelected ? getResources().getString(R.string.btn_sel_all) :
                getResources().getString(R.string.btn_unsel_all));
    }
    void playSelectionChecked() {
        // Shows a toast when nothing is selected, and stops silently when Global.checkYoutube
        // returns false.
        if(countSelected() == 0) {
            Toast.makeText(this, getResources().getText(R.string.select_play_link), Toast.LENGTH_LONG).show();
            return;
        }
        if(Global.checkYoutube(this) == false) return;
        playSelected();
    }

    void toggleItem(int pos) {
        // pos indexes filteredLinks in the order the adapter shows it.
        TbLink oLink = filteredLinks.get(pos);
        // play type 99 is opened as an external url
        if(oLink.m_nPlayType == Const.PLAYTYPE_AD) {
            Global.openUrl(this, oLink.m_strLink);
            return;
        }
        oLink.m_bSelected = !oLink.m_bSelected;
        adapter.notifyDataSetChanged();
    }
    // update control
    void updateListVisibility() {
        // The list shows only when at least one match exists, and the description shows otherwise;
        // the two are always set opposite.
        boolean bVisible = (filteredLinks.size() == 0) ? false : true;
        if(listVisible != bVisible) {
            listVisible = bVisible;
            listView.setVisibility(listVisible ? View.VISIBLE : View.INVISIBLE);
            descView.setVisibility(listVisible ? View.INVISIBLE : View.VISIBLE);
        }
    }
    // activity event
    void closeActivity() {
    }
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour so the closing animation runs.
        closeScreen();
    }
    // event
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            toggleItem(position);
        }
    };
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Routes the five buttons registered in onCreate; other ids do nothing.
            switch (v.getId()) {
                case R.id.btnSelPlay:
                    playSelectionChecked();
                    break;
                case R.id.btnSelAll:
                    toggleSelectAll();
                    break;
                case R.id.btnAddFav:
                    addSelectedToFavorites();
                    break;
                case R.id.btnSearch:
                    performSearch();
                    break;
                case R.id.btnBack:
                    closeScreen();
                    break;
            }
        }
    };
    TextWatcher textWatcher = new TextWatcher(){
        public void afterTextChanged(Editable s) {
        }
        public void  beforeTextChanged(CharSequence s, int start, int count, int after){
        }
        public void onTextChanged(CharSequence s, int start, int before, int count){
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        listView = findViewById(R.id.lvItem);
        // The adapter is bound to filteredLinks, so search must refill this same instance.
        adapter = new LinkListAdapter(SearchActivity.this, filteredLinks, 0, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        Button btnSelPlay = findViewById(R.id.btnSelPlay);
        btnSelPlay.setOnClickListener(buttonClickListener);
        Button btnselAll = findViewById(R.id.btnSelAll);
        btnselAll.setOnClickListener(buttonClickListener);
        Button btnAddFav = findViewById(R.id.btnAddFav);
        btnAddFav.setOnClickListener(buttonClickListener);
        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(buttonClickListener);
        Button btnSearch = findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(buttonClickListener);
        descView = findViewById(R.id.tvDesc);

        // search_input
        searchInput = findViewById(R.id.etSearch);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the keyboard's search action so it runs performSearch;
                // other actions return false and keep their default handling.
                if ( actionId == EditorInfo.IME_ACTION_SEARCH ) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(textWatcher);
        // get param
        Intent oIntent = getIntent();
        if(oIntent != null) {
            // groupId defaults to 0, meaning all groups, and the name is read only for a non-zero
            // id.
            groupId = oIntent.getIntExtra(EXTRA_GROUP_ID, 0);
            if(groupId != 0) groupName = oIntent.getStringExtra(EXTRA_GROUP_NAME);
        }
        // set
        String strDesc = groupName.isEmpty() ? getResources().getString(R.string.search_all_group) : groupName;
        descView.setText(strDesc);
        // The description starts visible and the list hidden, matching listVisible false, until a
        // search finds matches.
        descView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
        listVisible = false;

        // Called after setContentView because it looks up the llBanner container.
        loadBanner();

        // get links
        TbGroupArray oGroupArray = new TbGroupArray();
        TbLinkArray oLinkArray = new TbLinkArray();
        MyApp oMyApp = (MyApp) getApplication();
        oMyApp.getLink(oLinkArray);
        // With a positive groupId only that group's links are kept, otherwise all are; both
        // branches drop the two ad play types, so search never sees them.
        if(groupId > 0) {
            for(int i = 0 ; i < oLinkArray.size(); i++) {
                TbLink oLink = oLinkArray.get(i);
                if(oLink.m_nPlayType == Const.PLAYTYPE_AD || oLink.m_nPlayType == Const.PLAYTYPE_DYN_AD) continue;
                if(oLink.m_nGroupId == groupId) allLinks.add(oLink);
            }
        } else {
            for (int i = 0; i < oLinkArray.size(); i++) {
                TbLink oLink = oLinkArray.get(i);
                if (oLink.m_nPlayType == Const.PLAYTYPE_AD || oLink.m_nPlayType == Const.PLAYTYPE_DYN_AD)
                    continue;
                allLinks.add(oLink);
            }
        }
        // Focus is requested now, but the keyboard is shown from a Handler post 50 ms later, after
        // onCreate has returned, because a request made while the activity is still being created
        // may be ignored.
        searchInput.setFocusable(true);
        searchInput.requestFocus();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager mgr =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(searchInput, 0);
            }
        }, 50);
    }

    @Override
    public void onDestroy() {
        closeActivity();
        // Ad teardown runs before super.onDestroy and pause before super.onPause, while the
        // activity is still active; resume is forwarded after super.onResume.
        if(m_mgrAdsBanner != null) {
            m_mgrAdsBanner.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if(m_mgrAdsBanner != null) {
            m_mgrAdsBanner.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(m_mgrAdsBanner != null) {
            m_mgrAdsBanner.onResume();
        }
    }
}
