package com.fenvolia.common.web

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon
import android.support.annotation.ColorRes
import android.widget.ImageView
import com.fenvolia.common.AppResources
import com.fenvolia.common.CommonApplication
import com.fenvolia.common.FileUriUtils
import com.fenvolia.common.Util
import com.fenvolia.common.UtilResources

/**
 * The callback runs only when the string is non-null and getImage returns a bitmap; otherwise
 * nothing happens.
 */
fun String?.withBitmap(doIfExists: (Bitmap) -> Unit) {
    if(this == null){
        return
    }
    ImageManager.getImage(CommonApplication.getInstance(), this)?.let { doIfExists(it)}
}

fun String?.getBitmap() = if (this != null) ImageManager.getImage(CommonApplication.getInstance(), this) else null
/**
 * Height defaults to width, so loadImage(width = 48) asks for 48x48, while passing only height
 * leaves width null and skips resizing.
 */
fun String?.loadImage(placeholder: Int = AppResources.ResourceDrawables.ic_launcher, view: ImageView? = null, width: Int? = null, height: Int? = width): Bitmap? {
    if (this == null || this.isEmpty()) return null
    val app = CommonApplication.getInstance()
    var bitmap:Bitmap? = null
    // A NameNotFoundException is reported and the code falls through to the Picasso path with
    // bitmap still null.
    if(this.startsWith("android.resource://")){
        try {
            bitmap = ImageManager.getAndroidResourceBitmap(app, this, width, height)
        }
        catch(e:PackageManager.NameNotFoundException){
            e.printStackTrace()
            Util.handleError(app, e)
        }
    }

    FileUriUtils.toFileUrlOrNull(this)
    // A resource bitmap is returned directly, without the placeholder or Picasso.
    if (bitmap != null) {
        if (view != null) view.setImageBitmap(bitmap)
        return bitmap
    }
    var request = ImageManager.getPicasso().load(FileUriUtils.toFileUrlOrNull(this))
    if (width != null && height != null) request = request.resize(width, height)
    // Without a view, get() loads synchronously and any failure yields null; with a view the load
    // goes into the view behind the placeholder and the function returns null.
    if (view == null) {
        bitmap = try {
            request.get()
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    } else {
        request.placeholder(placeholder).into(view)
    }

    return bitmap
}

/**
 * Uses loadImage without a view, so the bitmap is loaded on the calling thread; null when no
 * bitmap loads.
 */
fun String?.toIcon(width: Int? = null, height: Int? = width): Icon? {
    return loadImage(width = width, height = height)?.let { Icon.createWithBitmap(it) }
}

fun Drawable.tint(contextWithTheme: Context, @ColorRes colorId: Int): Drawable{
    return UtilResources.tintDrawable(contextWithTheme, this, colorId)
}
