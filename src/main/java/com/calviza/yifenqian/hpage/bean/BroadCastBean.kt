/*
 * Holds one broadcast message as a single mutable text field.
 */
package com.calviza.yifenqian.hpage.bean

data class BroadCastBean(var text: String)
