package com.cytavia.store.constants

import com.cytavia.store.debugApiBaseUrl
import com.cytavia.store.isDebugBuild

object ConstantsApi {
	private const val API_PROD_ENTRY_POINT = "https://api.appstore-backend.example"

	/**
	 * This is evaluated once, when ConstantsApi is first used, so a later change to the build or
	 * emulator state is not picked up. The system property store.api.url, when set, points the app
	 * at another server.
	 */
	val API_ENTRY_POINT =
		System.getProperty("store.api.url")?.takeIf { it.isNotBlank() }
			?: if (isDebugBuild()) debugApiBaseUrl() else API_PROD_ENTRY_POINT

	const val ROUTE_STORE_APPS = "/store/apps"
	const val ROUTE_AUTH_SIGN_IN = "/api/auth/sign-in/email"
	const val ROUTE_AUTH_SIGN_UP = "/api/auth/sign-up/email"
	const val ROUTE_AUTH_SIGN_OUT = "/api/auth/sign-out"
	const val ROUTE_AUTH_SESSION = "/api/auth/get-session"
	const val ROUTE_PRIVACY_POLICY = "/cytavia/terms/privacy-policy/json"
	const val ROUTE_TERMS_AND_CONDITIONS = "/cytavia/terms/terms-and-conditions/json"
}
