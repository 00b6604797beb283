/*
 * Supplies a ViewPager with pre-built page views, each showing one slide image whose name comes
 * from pptList at the same position. instantiateItem attaches the page and, when slide names
 * exist, loads the image from a folder under the external cache directory. If the image is not
 * cached, it is downloaded through the service, decoded and written into that cache. Loads run on
 * an IO thread, deliver to the main thread and end with the activity's lifecycle. Pages are only
 * added to and removed from the container, so the same views are reused each time a position comes
 * back.
 */
package com.brivanix.android.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivanix.android.BlnApp;
import com.brivanix.android.R;
import com.brivanix.android.model.BlnAgent;
import com.brivanix.android.model.FileHelper;
import com.brivanix.android.model.httpagent.BlnService;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PptPagerAdapter extends PagerAdapter {

    private BlnService blnService;

    /**
     * One view per page; its size sets the page count, so a non-empty pptList needs at least as
     * many names as there are views.
     */
    private List<View> viewList;

    private List<String> pptList;

    /**
     * Subfolder of the external cache directory that holds this deck's slides; it is also the
     * folder name passed to the download call.
     */
    private String pptFolder;

    private OnPptClickedListener onPptClickedListener;

    private RxAppCompatActivity life;

    public PptPagerAdapter(RxAppCompatActivity life, List<View> viewList, List<String> pptList, String pptFolder) {
        this.viewList = viewList;
        this.pptList = pptList;
        this.pptFolder = pptFolder;
        this.life = life;
        this.blnService = BlnAgent.getInstance().getBlnService();
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = (ImageView) viewList.get(position).findViewById(R.id.pptImg);
        imageView.setOnClickListener(v -> {
            if (onPptClickedListener != null) {
                onPptClickedListener.onPptClicked((ImageView) v, position);
            }
        });
        // An empty name list shows the same placeholder drawable on every page instead of loading
        // anything.
        if (pptList.size() > 0) {
            initRealPpt(imageView, position);
        } else {
            imageView.setImageResource(R.drawable.img_cpp_ppt);
        }
        container.addView(viewList.get(position));
        return viewList.get(position);
    }

    private void initRealPpt(ImageView imageView, int position) {
        getBitMapObservable(pptList.get(position))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(life.bindToLifecycle())
                .subscribe(imageView::setImageBitmap, Throwable::printStackTrace);
    }

    private Observable<Bitmap> getBitMapObservable(String file) {
        // This method runs on the caller's thread when the page is instantiated, so the folder
        // creation and the exists check below happen there. Only the stream reading, decoding and
        // writing inside the maps run on the IO scheduler.
        File parentFolder = new File(BlnApp.getContext().getExternalCacheDir(),
                File.separator + pptFolder + File.separator);
        if (!parentFolder.exists()) {
            parentFolder.mkdir();
        }
        File cacheFile = new File(BlnApp.getContext().getExternalCacheDir(),
                File.separator + pptFolder + File.separator + file);
        // Example: folder "a" and slide "1.png" resolve to a/1.png inside the external cache
        // directory. If that file exists it is decoded locally; otherwise it is fetched from the
        // server and then cached.
        return cacheFile.exists()
                ? Observable.just(cacheFile)
                .map(f -> {
                    FileInputStream inputStream = null;
                    try {
                        inputStream = new FileInputStream(f);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    return inputStream;
                })
                .map(inputStream -> {
                    try (FileInputStream closed = inputStream) {
                        return BitmapFactory.decodeStream(closed);
                    } catch (IOException e) {
                        // The close failure is wrapped in an unchecked exception because a map
                        // function cannot throw the checked IOException; wrapped, it reaches the
                        // subscriber's error callback.
                        throw new RuntimeException(e);
                    }
                })
                : blnService.getPptImg(pptFolder, file)
                .map(r -> {
                    // Closing the body after decoding releases the HTTP response even if decoding
                    // throws.
                    try (ResponseBody closed = r) {
                        return BitmapFactory.decodeStream(closed.byteStream());
                    }
                })
                .map(bitmap -> {
                    // A failed cache write is only logged and its partial file deleted, and the
                    // downloaded bitmap is still shown.
                    try {
                        cacheFile.createNewFile();
                        FileOutputStream fos = new FileOutputStream(cacheFile);
                        // Writes at quality 100 in the format picked from the file name. When
                        // compress reports failure the file is deleted, so the next load downloads
                        // the slide again.
                        boolean written = bitmap.compress(FileHelper.getCompressFormat(file), 100, fos);
                        fos.flush();
                        fos.close();
                        if (!written) {
                            cacheFile.delete();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        cacheFile.delete();
                    }
                    return bitmap;
                });

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is only detached; it stays in viewList and is added again by instantiateItem.
        container.removeView(viewList.get(position));
    }

    public void setOnPptClickedListener(OnPptClickedListener onPptClickedListener) {
        this.onPptClickedListener = onPptClickedListener;
    }

    public interface OnPptClickedListener {

        void onPptClicked(ImageView view, int position);

    }

}
