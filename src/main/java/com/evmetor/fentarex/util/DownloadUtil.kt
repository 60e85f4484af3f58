package com.evmetor.fentarex.util

import android.app.DownloadManager
import android.content.Context
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

/**
 * The one media cache of the process, in the app's cache folder, shared by playback and prefetch
 * (two SimpleCaches on one folder throw).
 */
object DownloadUtil {

    private const val MAX_CACHE_BYTES = 100L * 1024 * 1024

    private var cache: SimpleCache? = null
    private var cacheFolder: File? = null

    /** The DownloadManager status of download [id]; STATUS_FAILED when the download is gone. */
    @JvmStatic
    fun downloadStatus(context: Context, id: Long): Int {
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        manager.query(DownloadManager.Query().setFilterById(id))?.use { cursor ->
            if (cursor.moveToFirst()) return cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
        }
        return DownloadManager.STATUS_FAILED
    }

    @JvmStatic
    @Synchronized
    fun getCache(context: Context?): Cache {
        val appContext = context!!.applicationContext
        val folder = File(appContext.cacheDir, "media")
        // A new application object with another cache folder (as each Robolectric test makes)
        // gets a new cache; on a device the folder never changes.
        if (cache != null && folder != cacheFolder) {
            cache!!.release()
            cache = null
        }
        return cache ?: SimpleCache(
            folder,
            LeastRecentlyUsedCacheEvictor(MAX_CACHE_BYTES),
            ExoDatabaseProvider(appContext)
        ).also {
            cache = it
            cacheFolder = folder
        }
    }
}
