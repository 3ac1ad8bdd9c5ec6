/*
 * Declares the store app's Koin graph and starts Koin with it. Each single is built on first
 * request and then shared. View models come from Koin's viewModel DSL, which resolves their
 * constructor arguments by type from these singles. initKoin has to run before any koinInject or
 * koinViewModel lookup, because Koin refuses a second start. Inside initKoin, the caller's
 * declaration runs before the module list is added, so platform setup such as an Android context
 * can be given first.
 */
package com.cytavia.store.di

import com.cytavia.store.model.install.StoreDownloadTracker
import com.cytavia.store.platform.AndroidStoreInstallRunner
import com.cytavia.store.platform.AppInstaller
import com.cytavia.store.platform.InstalledPackageLookup
import com.cytavia.store.platform.StoreInstallRunner
import com.cytavia.store.platform.createAppInstaller
import com.cytavia.store.platform.createInstalledPackageLookup
import com.cytavia.store.services.DataStoreService
import com.cytavia.store.services.KtorService
import com.cytavia.store.services.SessionAuthService
import com.cytavia.store.services.SessionAuthServiceImpl
import com.cytavia.store.services.StoreApiService
import com.cytavia.store.services.StoreApiServiceImpl
import com.cytavia.store.view.model.detail.AppDetailVm
import com.cytavia.store.view.model.home.HomeVm
import com.cytavia.store.view.model.session.SessionBootstrapVm
import com.cytavia.store.view.model.settings.SettingsVm
import com.cytavia.store.view.model.signin.SignInVm
import com.cytavia.store.view.model.signin.SignUpVm
import com.cytavia.store.view.model.terms.TermsVm
import org.koin.core.context.startKoin
import org.koin.core.module.dsl.viewModel
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.KoinAppDeclaration
import org.koin.dsl.module

object StoreKoin {
    /**
     * get() resolves by type, so the order of these definitions does not matter.
     */
    val storeModule = module {
        single { KtorService() }
        single { DataStoreService() }
        single { StoreDownloadTracker() }
        // Bound under the interface type, so consumers must ask for SessionAuthService, not the
        // Impl class.
        single<SessionAuthService> { SessionAuthServiceImpl(get(), get()) }
        single<StoreApiService> { StoreApiServiceImpl(get(), get()) }
        single<StoreInstallRunner> { AndroidStoreInstallRunner(get()) }
        // The instance each factory function returns is kept for the life of the Koin context.
        single<AppInstaller> { createAppInstaller() }
        single<InstalledPackageLookup> { createInstalledPackageLookup() }

        // viewModelOf resolves every constructor parameter from this module, so adding a parameter
        // needs a matching definition here.
        viewModelOf(::SessionBootstrapVm)
        viewModelOf(::TermsVm)
        viewModelOf(::HomeVm)
        viewModelOf(::SettingsVm)
        viewModelOf(::SignUpVm)
        viewModelOf(::SignInVm)
        // The first argument is not in the graph. It comes from parameters passed at the
        // koinViewModel call, and the other five are resolved by type.
        viewModel { params -> AppDetailVm(params.get(), get(), get(), get(), get(), get()) }
    }

    fun initKoin(appDeclaration: KoinAppDeclaration = {}) {
        startKoin {
            appDeclaration()
            modules(storeModule)
        }
    }
}
