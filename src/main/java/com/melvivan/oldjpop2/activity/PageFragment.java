/*
 * Base class for the main screen's tab pages. It runs a page's onLoad once two conditions hold:
 * the activity has been created and the page has been selected. The two booleans record which of
 * the two has happened, so either order works. After that, each activate runs onLoad again. A
 * message posted to handler triggers loadContent, and cancelPendingLoad drops queued messages.
 * getAct keeps working after detachment by remembering the last MainActivity. Subclasses override
 * onLoad, onDataReloadCompleted, doSelPlayReal and updateFavorite; the versions here do nothing.
 */
package com.melvivan.oldjpop2.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * 画面の切り替え
 */
public class PageFragment extends Fragment {
    /**
     * selected is set by activate; loaded is set once the activity exists or loadContent has run.
     */
    boolean selected = false;
    boolean loaded = false;

    /**
     * Last non-null activity, kept so getAct can still answer when getActivity returns null.
     */
    MainActivity lastActivity = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MainActivity act = (MainActivity) getActivity();
        if (act != null) lastActivity = act;
        // On the first call this marks the page loaded, but runs onLoad only if it was already
        // selected; otherwise a later activate runs it.
        if (!loaded) {
            cancelPendingLoad();
            loaded = true;
            if (selected) {
                onLoad();
            }
        }
    }


    /**
     * ロード
     */
    void loadContent() {
        // Drops any queued message first, then loads only the first time; later handler messages
        // do nothing.
        cancelPendingLoad();
        if (!loaded) {
            loaded = true;
            onLoad();
        }
    }

    /**
     * アクティブにする
     */
    void activate() {
        // Once loaded, every activate calls onLoad again, so returning to a tab rebuilds its list.
        // Before that, it only records the flag for onActivityCreated.
        selected = true;
        if (loaded) {
            onLoad();
        }
    }

    public MainActivity getAct() {
        MainActivity act = (MainActivity)super.getActivity();
        // Falls back to the activity seen in onActivityCreated; before that first call this
        // returns null.
        if (act == null) {
            return lastActivity;
        }
        return act;
    }

    /**
     * ロード
     */
    protected void onLoad() {
        // サブ画面でオーバーライドすること
    }
    /**
     * ロード済み
     */
    public void onDataReloadCompleted() {
        // サブ画面でオーバーライドすること
    }
    /**
     * 再生実行
     */
    public void doSelPlayReal(int sel) {
        // サブ画面でオーバーライドすること
    }
    /**
     * お気に入り更新の伝達
     */
    void updateFavorite(int linkId, boolean bFav, boolean force) {
        // サブ画面でオーバーライドすること
    }

    void cancelPendingLoad() {
        if (handler != null) {
            // Removes queued messages with what 0; handleMessage itself loads on any message.
            handler.removeMessages(0);
        }
    }
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * loads run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadContent();
        }
    };



    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }




    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


}
