package com.brisarix.player.utils

import android.content.Context
import android.content.Intent
import android.util.Log
import android.webkit.CookieManager
import com.google.gson.Gson
import com.brisarix.player.data.api.RetrofitClient
import com.brisarix.player.data.models.M3ULink
import java.io.File
import kotlin.system.exitProcess

object StorageWipeUtils {
    private const val TAG = "StorageWipeUtils"

    /**
     * Wipes the app's cookies, SharedPreferences, databases, internal files and cache,
     * then restarts the app.
     */
    fun performDeepWipe(context: Context) {
        Log.w(TAG, "Starting Deep Wipe of application data...")
        try {
            // 1. Reset the network client
            RetrofitClient.reset()

            // 2. Clear web cookies (CookieManager)
            clearCookies()

            // 3. Clear all SharedPreferences
            clearAllSharedPreferences(context)

            // 4. Clear databases
            clearDatabases(context)

            // 5. Clear internal and cache files
            clearInternalFiles(context)
            clearCache(context)

            Log.w(TAG, "Deep Wipe completed. Restarting application...")

            // 6. Restart the application
            restartApp(context)
        } catch (e: Exception) {
            // On failure nothing restarts, and the app keeps running with whatever was already
            // cleared.
            Log.e(TAG, "Error during deep wipe: ${e.message}", e)
        }
    }

    /**
     * Performs the same wipe as [performDeepWipe], but restores the given playlists
     * and the new active playlist URL before restarting the app.
     */
    fun performAccountSwitchWipe(context: Context, playlistsToPreserve: List<M3ULink>, newActiveUrl: String) {
        Log.w(TAG, "Starting Account Switch Wipe...")
        try {
            // 1. Reset the network client
            RetrofitClient.reset()

            // 2. Clear web cookies
            clearCookies()

            // 3. Clear all SharedPreferences
            clearAllSharedPreferences(context)

            // 4. Clear databases
            clearDatabases(context)

            // 5. Clear internal and cache files
            clearInternalFiles(context)
            clearCache(context)

            // 6. Restore playlists list and the new active playlist URL
            val gson = Gson()
            
            // Restore playlist list in subscription manager
            val subPrefs = context.getSharedPreferences("subscription_prefs", Context.MODE_PRIVATE)
            // commit, like the URL below, so the list is on disk before restartApp ends the process.
            subPrefs.edit().putString("cached_playlists", gson.toJson(playlistsToPreserve)).commit()
            Log.d(TAG, "Restored ${playlistsToPreserve.size} playlists.")

            // Set the new active playlist URL synchronously so it is ready on restart
            val appPrefs = context.getSharedPreferences("prince_user_prefs", Context.MODE_PRIVATE)
            // commit writes synchronously, so the value is on disk before restartApp ends the
            // process with exitProcess.
            appPrefs.edit().putString("selected_playlist_url", newActiveUrl).commit()
            Log.d(TAG, "Set new active account: $newActiveUrl")

            Log.w(TAG, "Account Switch Wipe completed. Restarting application...")

            // 7. Restart the application
            restartApp(context)
        } catch (e: Exception) {
            // Unlike performDeepWipe, this path restarts even after an error, so any restore steps
            // that did not run are skipped.
            Log.e(TAG, "Error during account switch wipe: ${e.message}", e)
            // Fall back to a normal restart if error happens
            restartApp(context)
        }
    }

    private fun clearAllSharedPreferences(context: Context) {
        val sharedPrefsDir = File(context.applicationInfo.dataDir, "shared_prefs")
        if (sharedPrefsDir.exists() && sharedPrefsDir.isDirectory) {
            val fileNames = sharedPrefsDir.list()
            if (fileNames != null) {
                for (fileName in fileNames) {
                    // Cleared through the API rather than by deleting the file, so
                    // SharedPreferences instances already cached in memory also become empty.
                    val prefName = fileName.replace(".xml", "")
                    val prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
                    // Synchronous, so the clear is finished before the process is killed.
                    prefs.edit().clear().commit() // Ensure synchronous clearing
                    Log.d(TAG, "Cleared SharedPreferences: $prefName")
                }
            }
        }
    }

    private fun clearInternalFiles(context: Context) {
        // Clear all files in internal storage files dir
        val filesDir = context.filesDir
        // The filesDir directory itself is deleted too, not just its contents.
        deleteRecursive(filesDir)
        Log.d(TAG, "Cleared internal files directory")
    }

    private fun clearDatabases(context: Context) {
        val databasesDir = File(context.applicationInfo.dataDir, "databases")
        if (databasesDir.exists() && databasesDir.isDirectory) {
            deleteRecursive(databasesDir)
            Log.d(TAG, "Cleared databases directory")
        }
    }

    /**
     * CookieManager.getInstance can throw when no usable WebView is present. The failure is logged
     * here and the wipe continues.
     */
    private fun clearCookies() {
        try {
            val cookieManager = CookieManager.getInstance()
            // Removal is asynchronous, and flush pushes the cookie store to disk.
            cookieManager.removeAllCookies(null)
            cookieManager.flush()
            Log.d(TAG, "Cleared web cookies")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to clear cookies: ${e.message}")
        }
    }

    private fun clearCache(context: Context) {
        val cacheDir = context.cacheDir
        deleteRecursive(cacheDir)
        Log.d(TAG, "Cleared cache directory")
    }

    private fun deleteRecursive(fileOrDirectory: File) {
        // Children are deleted before their parent because File.delete fails on a non-empty
        // directory.
        if (fileOrDirectory.isDirectory) {
            // listFiles returns null on an I/O error, and then only the delete below is attempted.
            val children = fileOrDirectory.listFiles()
            if (children != null) {
                for (child in children) {
                    deleteRecursive(child)
                }
            }
        }
        // The boolean result is ignored, so files that cannot be deleted are skipped silently.
        fileOrDirectory.delete()
    }

    private fun restartApp(context: Context) {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        // Clears the existing task and relaunches the launcher activity.
        val restartIntent = Intent.makeRestartActivityTask(intent?.component)
        context.startActivity(restartIntent)
        // Kills the current process so in-memory singletons and caches start fresh in the
        // relaunched process.
        exitProcess(0)
    }
}
