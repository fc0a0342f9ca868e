/*
 * Loads images with Glide into ImageViews, optionally as circles, and fetches bitmaps for listener
 * callbacks. Both displayImage overloads follow one flow: show the placeholder at once, also use
 * it as Glide's placeholder and error image, then load into the view. In round mode the image is
 * loaded as a bitmap and wrapped in a circular drawable. loadingImage waits on a worker thread and
 * replies through the shared main-thread handler.
 */
package com.evvivo.ds.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import kotlin.concurrent.thread

object BitmapHelp {
    /**
     * Bound to the main looper so that loadingImage can hand results from its worker thread back
     * to the UI thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    @JvmStatic fun displayImage(url: String?, imageView: ImageView?, placeholder: Int? = null, round: Boolean = false){
        // A null or empty url leaves the view untouched, so the image it already shows stays.
        if (TextUtils.isEmpty(url) || imageView == null) return;
        var options = RequestOptions()
        val res = imageView.resources;
        if (placeholder != null) {
            if (!round) {
                imageView.setImageResource(placeholder);
            } else {
                // Decodes the placeholder resource on the calling thread so that it shows as a
                // circle before Glide starts.
                val bitmapDrawable = RoundedBitmapDrawableFactory.create(res, BitmapFactory.decodeResource(res, placeholder))
                bitmapDrawable.setAntiAlias(true);
                //设置为圆形
                bitmapDrawable.isCircular = true;
                imageView.setImageDrawable(bitmapDrawable);
            }
            // The same resource is shown while loading and again if the load fails.
            options = options.placeholder(placeholder).error(placeholder);
        }
        if (round) {
            // Requesting a Bitmap instead of a Drawable lets setResource wrap it in a
            // RoundedBitmapDrawable.
            Glide.with(imageView).asBitmap().apply(options).load(url?.trim()).into(object: BitmapImageViewTarget(imageView) {
                override fun setResource(resource: Bitmap?) {
                   // A null resource keeps what is shown now, such as the circular placeholder.
                   if (resource != null) {
                       val bitmapDrawable = RoundedBitmapDrawableFactory.create(res, resource)
                       bitmapDrawable.setAntiAlias(true);
                       //设置为圆形
                       bitmapDrawable.isCircular = true;
                       view.setImageDrawable(bitmapDrawable);
                   }
                }
            })
        } else {
            Glide.with(imageView).load(url?.trim()).apply(options).into(imageView)
        }
    }

    /**
     * Works like the url overload but loads a drawable resource id, so the source has no empty
     * check.
     */
    @JvmStatic fun displayImage(url: Int, imageView: ImageView?, placeholder: Int? = null, round: Boolean = false){
        if (imageView == null) return;
        var options = RequestOptions()
        val res = imageView.resources;
        if (placeholder != null) {
            if (!round) {
                imageView.setImageResource(placeholder);
            } else {
                val bitmapDrawable = RoundedBitmapDrawableFactory.create(res, BitmapFactory.decodeResource(res, placeholder))
                bitmapDrawable.setAntiAlias(true);
                //设置为圆形
                bitmapDrawable.isCircular = true;
                imageView.setImageDrawable(bitmapDrawable);
            }
            options = options.placeholder(placeholder).error(placeholder);
        }
        if (round) {
            Glide.with(imageView).asBitmap().apply(options).load(url).into(object: BitmapImageViewTarget(imageView) {
                override fun setResource(resource: Bitmap?) {
                   if (resource != null) {
                       val bitmapDrawable = RoundedBitmapDrawableFactory.create(res, resource)
                       bitmapDrawable.setAntiAlias(true);
                       //设置为圆形
                       bitmapDrawable.isCircular = true;
                       view.setImageDrawable(bitmapDrawable);
                   }
                }
            })
        } else {
            Glide.with(imageView).load(url).apply(options).into(imageView)
        }
    }

    /**
     * Each call starts a new thread. Results reach the listener on the main thread, and an empty
     * url gives no callback at all.
     */
    fun loadingImage(context: Context, url: String, loadingListener: BitmapListener?){
        if (TextUtils.isEmpty(url)) return;
        thread {
            try {
                // submit().get() blocks this worker thread until Glide finishes or throws.
                val bitmap = Glide.with(context).asBitmap().load(url.trim()).submit().get();
                mHandler.post {
                    // Any exception thrown by the listener is swallowed here.
                    try {
                        if (bitmap != null){
                            loadingListener?.onSuccess(url, bitmap);
                        }else{
                            loadingListener?.onError(url);
                        }
                    }catch (e:Exception){}
                }
            }catch (e:Exception){
                // A failed load reaches the listener as onError.
                mHandler.post { loadingListener?.onError(url) }
            }
        }
    }

    /**
     * Cancels any pending Glide request for the view and frees its loaded resource.
     */
    fun cancel(imageView: ImageView){
        Glide.with(imageView).clear(imageView)
    }
}
