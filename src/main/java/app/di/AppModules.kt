/*
 * Registers the Koin bindings that map app interfaces to their implementations. Each binding
 * declared with single yields one instance shared by every caller, while the push server API
 * binding builds a new object on each lookup.
 */
package app.di

import app.otp.util.Logger2
import app.otp.util.NoOpLogger
import app.repository.SyncTokenRepository
import app.repository.SyncableTokenRepositoryImplementation
import app.sync.prefs.PreferenceStore
import app.sync.prefs.SharedPreferenceStore
import app.repository.realm.LocalTokenStore
import app.repository.realm.SyncableTokenDaoImplementation
import app.sync.remote.PushServerApi
import app.sync.remote.PushServerApiImpl
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

object AppModules {
val appModule = module {
    single<Logger2> { NoOpLogger() }

    single<PreferenceStore> {
        // androidContext() only works when Koin was started with an Android context, so this
        // binding cannot resolve without it.
        SharedPreferenceStore(context = androidContext())
    }

    single<SyncTokenRepository> {
        SyncableTokenRepositoryImplementation()
    }

    factory<PushServerApi> { PushServerApiImpl() }

    single<LocalTokenStore> { SyncableTokenDaoImplementation() }

}
}
