/*
 * Builds the Retrofit client for the server API, whose base URL comes from PreferenceStore under
 * "SERVER_URL", with a built-in default when unset.
 */
package app.otp.util

import app.sync.prefs.PreferenceStore
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitFactory {
/**
 * A null or empty stored value falls back to the default URL.
 */
fun getServerUrl(prefMan: PreferenceStore): String {
    return prefMan.getString("SERVER_URL")
            .takeIf { !it.isNullOrEmpty() }
            ?: "https://lock.auth.example"
}

/**
 * The base URL is read once, at build time, so setServerUrl affects only Retrofit instances
 * created later.
 */
fun createRetrofit(prefMan: PreferenceStore): Retrofit =
        OkHttpClient.Builder()
                .connectTimeout(180L, TimeUnit.SECONDS)
                .readTimeout(180L, TimeUnit.SECONDS)
                .writeTimeout(180L, TimeUnit.SECONDS)
                .build()
                .let {
                    Retrofit.Builder()
                            .baseUrl(getServerUrl(prefMan))
                            .addConverterFactory(GsonConverterFactory.create())
                            .client(it)
                            .build()
                }

fun setServerUrl(prefMan: PreferenceStore,
                 newUrl: String) {
    // An empty URL removes the key, so getServerUrl returns the default again.
    if (newUrl.isEmpty()) {
        prefMan.removeKey("SERVER_URL")
    } else {
        prefMan.putString("SERVER_URL", newUrl)
    }
}
}
