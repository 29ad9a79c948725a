/*
 * Loads a bitmap into an ImageView off the UI thread, from a cached file, by downloading to that
 * file, or by decoding straight from the network. download puts a transparent DownDrawable in the
 * view, and that drawable weakly points to the running DownTask. A later download on the same view
 * cancels that task and points the drawable at the new one. When a task finishes, onPostExecute
 * shows its bitmap only if the view's drawable still names that task, so a reused view never shows
 * a stale image, then reports to the optional callback.
 */
package com.melvivan.oldjpop2.xwlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class XwImageLoader {
    static String getTag() { return TAG; }
    private static final String TAG = XwImageLoader.class.getSimpleName();

    /**
     * Placeholder of colour 0, fully transparent, whose only job is to tie a view to its current
     * task; the reference is weak so the drawable does not keep a finished task alive.
     */
    class DownDrawable extends ColorDrawable{
        private WeakReference<DownTask> m_task;
        public DownDrawable(DownTask task) {
            super(0);
            m_task = new WeakReference<DownTask>(task);
        }
        public DownTask getTask(){ return m_task.get(); }
        public void setTask(DownTask value){ m_task = new WeakReference<DownTask>(value); }
    }

    public interface OnImageDownCompleted {
        void cmdDownloadCompleted(
                boolean           result,
                XwImageLoader     sender,
                Bitmap            bitmap,
                ImageView         view,
                String            strUrl,
                String            strPath
        );
    }

    public class DownTask extends AsyncTask<String, Void, Bitmap> {
        private String m_strUrl;
        private String m_strPath = "";

        private OnImageDownCompleted m_hCompleted = null;
        private final WeakReference<ImageView> m_imgView;

        public DownTask(ImageView imageView, OnImageDownCompleted complete){
            m_imgView = new WeakReference<ImageView>(imageView);
            m_hCompleted = complete;
        }
        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            if (params.length >= 2) {
                m_strPath = params[1];
                bitmap = XwGlobal.loadBitmapFromFile( m_strPath );
                if (bitmap != null) return bitmap;
            }
            m_strUrl = params[0];
            if (m_strPath.length() > 0) {
                // Download bitmap
                if (XwNet.httpDownloadFile(m_strUrl, m_strPath)) {
                    bitmap = XwGlobal.loadBitmapFromFile(m_strPath);
                }else {
                    bitmap = null;
                    Log.d(XwImageLoader.getTag(), "image download fail : " + m_strUrl);
                }
            }else{
                bitmap = XwNet.downloadBitmap(m_strUrl);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result){
            // A cancelled task neither shows its bitmap nor calls the callback.
            if (isCancelled()) result = null;

            boolean bSuccess = false;
            if (result != null) {
                if (m_imgView != null) {
                    ImageView imageView = m_imgView.get();
                    if (imageView != null) {
                        // The view may have been handed to a newer download since this task
                        // started, and only the task its placeholder still names may set the
                        // image. setImageBitmap replaces the placeholder, so the next download on
                        // this view takes the else branch of download.
                        DownTask task = findDownTask(imageView);
                        if (task != null) {
                            if (task == this) {
                                imageView.setImageBitmap(result);
                                bSuccess = true;
                            }
                        }
                    }
                }
            }
            if (!isCancelled() && m_hCompleted != null) {
                ImageView imageView = null;
                if (m_imgView != null) imageView = m_imgView.get();
                // bSuccess is false whenever the bitmap was not shown, even if one was decoded,
                // because the view was collected or claimed by another task; the bitmap is still
                // passed on.
                m_hCompleted.cmdDownloadCompleted(bSuccess, XwImageLoader.this, result, imageView, m_strUrl, m_strPath);
            }
        }
    }

    private static DownTask getDownTask(ImageView imageView){
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof DownDrawable) {
                DownDrawable downDrawable = (DownDrawable) drawable;
                return downDrawable.getTask();
            }
        }
        return null;
    }

    static DownTask findDownTask(ImageView imageView){
        return getDownTask(imageView);
    }

    public void cancelDownload(ImageView imageView){
        DownTask task = getDownTask(imageView);
        if (task != null) task.cancel(true);
    }

    public void download(Context context, ImageView imageView, String strUrl) {
        download(context, imageView, strUrl, "", null);
    }

    public void download(Context context, ImageView imageView, String strUrl, OnImageDownCompleted complete) {
        download(context, imageView, strUrl, "", complete);
    }

    public void download(Context context, ImageView imageView, String strUrl, String strPath){
        download(context, imageView, strUrl, strPath, null);
    }


    public void download(
            Context           context,
            ImageView         imageView,
            String            strUrl,
            String            strPath,
            OnImageDownCompleted complete
    ){
        // Must run on the UI thread, since it changes the view and starts an AsyncTask; imageView
        // must not be null.
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof DownDrawable) {
            DownDrawable hsd = (DownDrawable)drawable;
            DownTask oldTask = hsd.getTask();
            if (oldTask != null) oldTask.cancel(true);
            DownTask task = new DownTask(imageView, complete);
            hsd.setTask(task);
            task.execute(strUrl, strPath);
        }else {
            DownTask task = new DownTask(imageView, complete);
            DownDrawable hsd = new DownDrawable(task);
            imageView.setImageDrawable( hsd );
            // The placeholder has no intrinsic size, so the view is held at least 156 pixels high
            // while it waits.
            imageView.setMinimumHeight( 156 );
            task.execute(strUrl, strPath);
        }
    }
}
