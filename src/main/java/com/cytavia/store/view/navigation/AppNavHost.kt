/*
 * Shows a spinner until the session bootstrap view model reports ready, then builds the app's
 * navigation graph starting at Home or SignIn. Each destination turns screen callbacks into
 * controller navigation. Route arguments carry the term type and the app image parameters between
 * screens. SignUp and Terms share term agreement results through the controller and the SignUp
 * back stack entry.
 */
package com.cytavia.store.view.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import com.cytavia.store.model.term.TermType
import com.cytavia.store.view.model.session.SessionBootstrapVm
import com.cytavia.store.view.screens.detail.AppDetailScreen
import com.cytavia.store.view.screens.detail.AppImageViewerScreen
import com.cytavia.store.view.screens.main.MainShellScreen
import com.cytavia.store.view.screens.settings.SettingsScreen
import com.cytavia.store.view.screens.signin.SignInScreen
import com.cytavia.store.view.screens.signin.SignUpScreen
import com.cytavia.store.view.screens.terms.TermsScreen
import org.koin.compose.viewmodel.koinViewModel

/**
 * 최상위 NavHost.
 *
 * - 부트스트랩([SessionBootstrapVm]) 동안은 로딩 화면 노출
 * - 준비되면 startAtHome 여부에 따라 Home 또는 SignIn 에서 시작
 *
 * Terms 화면의 약관 동의 결과는 [setTermAgreementResult] 로 전달하고,
 * SignUp 화면에서 [rememberTermAgreementResult] 로 수신한다.
 */
@Composable
fun AppNavHost(
    controller: NavHostController = rememberNavController(),
    vm: SessionBootstrapVm = koinViewModel(),
) {
    // Collecting as state recomposes this function on every bootstrap state change, so the spinner
    // branch is left as soon as isReady turns true.
    val uiState by vm.uiState.collectAsState()

    if (!uiState.isReady) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator()
        }
        // Returning early means the NavHost is only created once the bootstrap has decided
        // startAtHome.
        return
    }

    // For example, a ready state with startAtHome true starts at Home, and false starts at SignIn.
    val startDestination = if (uiState.startAtHome) AppRoutes.Home else AppRoutes.SignIn

    NavHost(
        navController = controller,
        startDestination = startDestination,
    ) {
        composable<AppRoutes.SignIn> {
            SignInScreen(
                onSignUp = { controller.navigate(AppRoutes.SignUp) },
                onSignIn = {
                    controller.navigate(AppRoutes.Home) {
                        // Removing SignIn inclusively leaves Home at the bottom of the stack, so
                        // back from Home does not return to the sign-in form.
                        popUpTo(AppRoutes.SignIn) { inclusive = true }
                    }
                },
            )
        }
        // The entry is passed so that the agreement result is read through this SignUp back stack
        // entry, where it is received on return from Terms.
        composable<AppRoutes.SignUp> { entry ->
            val agreement = entry.rememberTermAgreementResult()
            // Only termType.value goes into the Terms route, and the Terms destination rebuilds
            // the type with TermType.fromRoute.
            SignUpScreen(
                onBack = { controller.navigateUp() },
                onTermClick = { termType ->
                    controller.navigate(AppRoutes.Terms(termType.value))
                },
                agreement = agreement,
            )
        }
        composable<AppRoutes.Terms> { entry ->
            val route = entry.toRoute<AppRoutes.Terms>()
            val termType = TermType.fromRoute(route.termType)
            // onAgreement stores the agreement through the controller before navigateUp, so the result
            // is already set when SignUp becomes the current screen again.
            TermsScreen(
                termType = termType,
                onAgreement = { agreement ->
                    controller.setTermAgreementResult(agreement)
                    controller.navigateUp()
                },
                onNavigateBack = { controller.navigateUp() },
            )
        }
        composable<AppRoutes.Home> {
            MainShellScreen(
                onAppClick = { id -> controller.navigate(AppRoutes.AppDetail(id)) },
                onSettingsClick = { controller.navigate(AppRoutes.Settings) },
                onSignOut = {
                    // 로그아웃 후 스택을 비워 보호된 화면으로 되돌아오지 못하게 한다.
                    controller.navigate(AppRoutes.SignIn) {
                        popUpTo(0) { inclusive = true }
                    }
                },
            )
        }
        composable<AppRoutes.AppDetail> { entry ->
            val route = entry.toRoute<AppRoutes.AppDetail>()
            // The viewer route copies appId from this route and takes the clicked index, banner
            // flag and screenshot count from the detail screen. The viewer therefore gets all of
            // its inputs from route arguments.
            AppDetailScreen(
                appId = route.appId,
                onNavigateBack = { controller.navigateUp() },
                onOpenImageViewer = { index, hasBanner, screenshotCount ->
                    controller.navigate(
                        AppRoutes.AppImageViewer(
                            appId = route.appId,
                            startIndex = index,
                            hasBanner = hasBanner,
                            screenshotCount = screenshotCount,
                        ),
                    )
                },
            )
        }
        // Every viewer parameter is read back from the typed route, so the destination needs
        // nothing from the detail screen beyond its navigation arguments.
        composable<AppRoutes.AppImageViewer> { entry ->
            val route = entry.toRoute<AppRoutes.AppImageViewer>()
            AppImageViewerScreen(
                appId = route.appId,
                initialIndex = route.startIndex,
                hasBanner = route.hasBanner,
                screenshotCount = route.screenshotCount,
                onNavigateBack = { controller.navigateUp() },
            )
        }
        // Settings only pops itself, returning to whichever screen opened it, which is Home in
        // this graph.
        composable<AppRoutes.Settings> {
            SettingsScreen(onBack = { controller.navigateUp() })
        }
    }
}
