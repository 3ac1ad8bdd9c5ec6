/*
 * Declares the app's string resources as StringResource values, one per key. Each is built by
 * calling its matching init_ function the first time it is read, and the same instance is returned
 * afterwards.
 */
package com.cytavia.store.generated.resources

import org.jetbrains.compose.resources.StringResource

/**
 * The object is created on first use. Even then each field stays unbuilt until it is read, so
 * touching one string does not create the others.
 */
internal object CommonMainString0 {
  public val back: StringResource by 
      lazy { init_back() }

  public val downloading: StringResource by 
      lazy { init_downloading() }

  public val downloading_percent: StringResource by 
      lazy { init_downloading_percent() }

  public val failed_to_load_app: StringResource by 
      lazy { init_failed_to_load_app() }

  public val install: StringResource by 
      lazy { init_install() }

  public val install_failed: StringResource by 
      lazy { init_install_failed() }

  public val install_tutorial_body: StringResource by 
      lazy { init_install_tutorial_body() }

  public val install_tutorial_file_suffix: StringResource by 
      lazy { init_install_tutorial_file_suffix() }

  public val install_tutorial_title: StringResource by 
      lazy { init_install_tutorial_title() }

  public val installing: StringResource by 
      lazy { init_installing() }

  public val no_version_for_platform: StringResource by 
      lazy { init_no_version_for_platform() }

  public val ok: StringResource by 
      lazy { init_ok() }

  public val saving_to_downloads: StringResource by 
      lazy { init_saving_to_downloads() }

  public val up_to_date: StringResource by 
      lazy { init_up_to_date() }

  public val update: StringResource by 
      lazy { init_update() }
}
