/*
 * Declares the string resources shared by all platforms, each with a default entry and a Brazilian
 * Portuguese entry. Every `init_` function builds a `StringResource` from an id, a key and two
 * `ResourceItem`s. Each item points at a byte range inside a compiled strings file for one locale.
 * Each `Res.string` getter hands out the instance held by `CommonMainString0` rather than building
 * a new one. The collect function registers those same instances under their keys, so a lookup by
 * key and a lookup through a getter give the same object.
 */
package com.cytavia.store.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.LanguageQualifier
import org.jetbrains.compose.resources.RegionQualifier
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Fills a caller-supplied map with all fifteen strings declared here, keyed by the same text
 * passed as each resource's key argument. A map that already holds one of these keys has its value
 * replaced, because `put` overwrites.
 */
@InternalResourceApi
internal fun _collectCommonMainString0Resources(map: MutableMap<String, StringResource>) {
  // Keys are put in alphabetical order, which is not the order of the entries inside the strings
  // files.
  map.put("back", CommonMainString0.back)
  map.put("downloading", CommonMainString0.downloading)
  map.put("downloading_percent", CommonMainString0.downloading_percent)
  map.put("failed_to_load_app", CommonMainString0.failed_to_load_app)
  map.put("install", CommonMainString0.install)
  map.put("install_failed", CommonMainString0.install_failed)
  map.put("install_tutorial_body", CommonMainString0.install_tutorial_body)
  map.put("install_tutorial_file_suffix", CommonMainString0.install_tutorial_file_suffix)
  map.put("install_tutorial_title", CommonMainString0.install_tutorial_title)
  map.put("installing", CommonMainString0.installing)
  map.put("no_version_for_platform", CommonMainString0.no_version_for_platform)
  map.put("ok", CommonMainString0.ok)
  map.put("saving_to_downloads", CommonMainString0.saving_to_downloads)
  map.put("up_to_date", CommonMainString0.up_to_date)
  map.put("update", CommonMainString0.update)
}

/**
 * Getters like this one are the typed way to reach a string and return the `CommonMainString0`
 * member rather than calling the matching `init_` function.
 */
public val Res.string.back: StringResource
  get() = CommonMainString0.back

/**
 * The environment's language and region are matched against each item's qualifiers. The item with
 * an empty qualifier set is the fallback when nothing more specific matches. The two trailing
 * numbers are the offset and size within the file. Here both files place this entry at offset 10
 * with size 20, so it ends at 30 and the next entry starts at 31.
 */
internal fun init_back(): StringResource = StringResource(
  "string:back", "back", setOf(
    ResourceItem(setOf(LanguageQualifier("pt"), RegionQualifier("BR")),
      "composeResources/com.cytavia.store.generated.resources/values-pt-rBR/strings.commonMain.cvr", 10, 20),
    ResourceItem(emptySet(),
      "composeResources/com.cytavia.store.generated.resources/values/strings.commonMain.cvr", 10, 20),
    )
  )

public val Res.string.downloading: StringResource
  get() = CommonMainString0.downloading

/**
 * Offsets differ between the two files because translations of earlier entries differ in length.
 * In the default file this entry starts at 83, one byte after the entry at 31 with size 51 ends at
 * 82.
 */
internal fun init_downloading(): StringResource = StringResource(
  "string:downloading", "downloading", setOf(
    ResourceItem(setOf(LanguageQualifier("pt"), RegionQualifier("BR")),
      "composeResources/com.cytavia.store.generated.resources/values-pt-rBR/strings.commonMain.cvr", 79, 35),
    ResourceItem(emptySet(),
      "composeResources/com.cytavia.store.generated.resources/values/strings.commonMain.cvr", 83, 39),
    )
  )

public val Res.string.downloading_percent: StringResource
  get() = CommonMainString0.downloading_percent

/**
 * In both files this entry comes before the plain "downloading" entry. It starts at 31 in each,
 * but its size is 47 in Portuguese and 51 in the default file.
 */
internal fun init_downloading_percent(): StringResource = StringResource(
  "string:downloading_percent", "downloading_percent", setOf(
    ResourceItem(setOf(LanguageQualifier("pt"), RegionQualifier("BR")),
      "composeResources/com.cytavia.store.generated.resources/values-pt-rBR/strings.commonMain.cvr", 31, 47),
    ResourceItem(emptySet(),
      "composeResources/com.cytavia.store.generated.resources/values/strings.commonMain.cvr", 31, 51),
    )
  )

public val Res.string.failed_to_load_app: StringResource
  get() = CommonMainString0.failed_to_load_app

/**
 * The default entry starts at 123, which follows from 83 plus 39 ending at 122. In the Portuguese
 * file it starts at 115, after 79 plus 35 ends at 114.
 */
internal fun init_failed_to_load_app(): StringResource = StringResource(
  "string:failed_to_load_app", "failed_to_load_app", setOf(
    ResourceItem(setOf(LanguageQualifier("pt"), RegionQualifier("BR")),
      "composeResources/com.cytavia.store.generated.resources/values-pt-rBR/strings.commonMain.cvr", 115, 66),
    ResourceItem(emptySet(),
      "composeResources/com.cytavia.store.generated.resources/values/strings.commonMain.cvr", 123, 50),
    )
  )

public val Res.string.install: StringResource
  get() = CommonMainString0.install

/**
 * This entry sits after "installing" in each file. For example, in the default file 643 plus 38
 * ends at 681, so this one starts at 682.
 */
internal fun init_install(): StringResource = StringResource(
  "string:install", "install", setOf(
    ResourceItem(setOf(LanguageQualifier("pt"), RegionQualifier("BR")),
      "composeResources/com.cytavia.store.generated.resources/values-pt-rBR/strings.commonMain.cvr", 730, 27),
    ResourceItem(emptySet(),
      "composeResources/com.cytavia.store.generated.resources/values/strings.commonMain.cvr", 682, 27),
    )
  )

public val Res.string.install_failed: StringResource
  get() = CommonMainString0.install_failed

internal fun init_install_failed(): StringResource = StringResource(
  "string:install_failed", "install_failed", setOf(
    ResourceItem(setOf(LanguageQualifier("pt"), RegionQualifier("BR")),
      "composeResources/com.cytavia.store.generated.resources/values-pt-rBR/strings.commonMain.cvr", 182, 50),
    ResourceItem(emptySet(),
      "composeResources/com.cytavia.store.generated.resources/values/strings.commonMain.cvr", 174, 42),
    )
  )

public val Res.string.install_tutorial_body: StringResource
  get() = CommonMainString0.install_tutorial_body

/**
 * This is the largest entry in each file, at 357 bytes in Portuguese and 325 in the default file.
 * A change to its text moves the offsets of every entry after it in that file.
 */
internal fun init_install_tutorial_body(): StringResource = StringResource(
  "string:install_tutorial_body", "install_tutorial_body", setOf(
    ResourceItem(setOf(LanguageQualifier("pt"), RegionQualifier("BR")),
      "composeResources/com.cytavia.store.generated.resources/values-pt-rBR/strings.commonMain.cvr", 233, 357),
    ResourceItem(emptySet(),
      "composeResources/com.cytavia.store.generated.resources/values/strings.commonMain.cvr", 217, 325),
    )
  )

public val Res.string.install_tutorial_file_suffix: StringResource
  get() = CommonMainString0.install_tutorial_file_suffix

/**
 * The default entry starts at 543 because the previous entry at 217 with size 325 ends at 542.
 */
internal fun init_install_tutorial_file_suffix(): StringResource = StringResource(
  "string:install_tutorial_file_suffix", "install_tutorial_file_suffix", setOf(
    ResourceItem(setOf(LanguageQualifier("pt"), RegionQualifier("BR")),
      "composeResources/com.cytavia.store.generated.resources/values-pt-rBR/strings.commonMain.cvr", 591, 48),
    ResourceItem(emptySet(),
      "composeResources/com.cytavia.store.generated.resources/values/strings.commonMain.cvr", 543, 48),
    )
  )

public val Res.string.install_tutorial_title: StringResource
  get() = CommonMainString0.install_tutorial_title

internal fun init_install_tutorial_title(): StringResource = StringResource(
  "string:install_tutorial_title", "install_tutorial_title", setOf(
    ResourceItem(setOf(LanguageQualifier("pt"), RegionQualifier("BR")),
      "composeResources/com.cytavia.store.generated.resources/values-pt-rBR/strings.commonMain.cvr", 640, 50),
    ResourceItem(emptySet(),
      "composeResources/com.cytavia.store.generated.resources/values/strings.commonMain.cvr", 592, 50),
    )
  )

public val Res.string.installing: StringResource
  get() = CommonMainString0.installing

internal fun init_installing(): StringResource = StringResource(
  "string:installing", "installing", setOf(
    ResourceItem(setOf(LanguageQualifier("pt"), RegionQualifier("BR")),
      "composeResources/com.cytavia.store.generated.resources/values-pt-rBR/strings.commonMain.cvr", 691, 38),
    ResourceItem(emptySet(),
      "composeResources/com.cytavia.store.generated.resources/values/strings.commonMain.cvr", 643, 38),
    )
  )

public val Res.string.no_version_for_platform: StringResource
  get() = CommonMainString0.no_version_for_platform

/**
 * Each file keeps its own offsets, so the default entry at 710 with size 71 and the Portuguese
 * entry at 758 with size 79 are unrelated.
 */
internal fun init_no_version_for_platform(): StringResource = StringResource(
  "string:no_version_for_platform", "no_version_for_platform", setOf(
    ResourceItem(setOf(LanguageQualifier("pt"), RegionQualifier("BR")),
      "composeResources/com.cytavia.store.generated.resources/values-pt-rBR/strings.commonMain.cvr", 758, 79),
    ResourceItem(emptySet(),
      "composeResources/com.cytavia.store.generated.resources/values/strings.commonMain.cvr", 710, 71),
    )
  )

public val Res.string.ok: StringResource
  get() = CommonMainString0.ok

/**
 * Both items have the same size, 14, but start at different offsets because earlier Portuguese
 * entries are longer.
 */
internal fun init_ok(): StringResource = StringResource(
  "string:ok", "ok", setOf(
    ResourceItem(setOf(LanguageQualifier("pt"), RegionQualifier("BR")),
      "composeResources/com.cytavia.store.generated.resources/values-pt-rBR/strings.commonMain.cvr", 838, 14),
    ResourceItem(emptySet(),
      "composeResources/com.cytavia.store.generated.resources/values/strings.commonMain.cvr", 782, 14),
    )
  )

public val Res.string.saving_to_downloads: StringResource
  get() = CommonMainString0.saving_to_downloads

/**
 * The Portuguese entry starts at 853 because the entry at 838 with size 14 ends at 852. The
 * default entry starts at 797 because 782 plus 14 ends at 796.
 */
internal fun init_saving_to_downloads(): StringResource = StringResource(
  "string:saving_to_downloads", "saving_to_downloads", setOf(
    ResourceItem(setOf(LanguageQualifier("pt"), RegionQualifier("BR")),
      "composeResources/com.cytavia.store.generated.resources/values-pt-rBR/strings.commonMain.cvr", 853, 59),
    ResourceItem(emptySet(),
      "composeResources/com.cytavia.store.generated.resources/values/strings.commonMain.cvr", 797, 59),
    )
  )

public val Res.string.up_to_date: StringResource
  get() = CommonMainString0.up_to_date

/**
 * Both entries have size 34. The pattern still holds: 853 plus 59 ends at 912 in Portuguese, so
 * this one starts at 913.
 */
internal fun init_up_to_date(): StringResource = StringResource(
  "string:up_to_date", "up_to_date", setOf(
    ResourceItem(setOf(LanguageQualifier("pt"), RegionQualifier("BR")),
      "composeResources/com.cytavia.store.generated.resources/values-pt-rBR/strings.commonMain.cvr", 913, 34),
    ResourceItem(emptySet(),
      "composeResources/com.cytavia.store.generated.resources/values/strings.commonMain.cvr", 857, 34),
    )
  )

public val Res.string.update: StringResource
  get() = CommonMainString0.update

/**
 * This is the last entry in both files, ending at 973 in Portuguese and at 913 in the default
 * file. If a file is rebuilt, these offsets and sizes must match it, or the read returns the wrong
 * bytes.
 */
internal fun init_update(): StringResource = StringResource(
  "string:update", "update", setOf(
    ResourceItem(setOf(LanguageQualifier("pt"), RegionQualifier("BR")),
      "composeResources/com.cytavia.store.generated.resources/values-pt-rBR/strings.commonMain.cvr", 948, 26),
    ResourceItem(emptySet(),
      "composeResources/com.cytavia.store.generated.resources/values/strings.commonMain.cvr", 892, 22),
    )
  )
