/*
 * Kotlin form of FileUriUtils.toFileUrl: "/sdcard/a.png".toFileUrl() gives "file:///sdcard/a.png".
 */
package com.fenvolia.common

fun String.toFileUrl(): String = FileUriUtils.toFileUrl(this)
