/*
 * Declares no members, so implementing it adds only a type tag.
 */
package com.teltevan.solar.callback

interface IPvSettingCallback
