package com.cytavia.store.model.install

/** Действие по кнопке при скачивании APK из каталога (маркет). */
enum class StoreInstallAction {
    /**
     * The action is chosen by storeInstallAction from version comparison.
     */
    INSTALL,
    UPDATE,
    UP_TO_DATE,
}
