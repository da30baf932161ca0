/*
 * Holds an integer language, a choose flag and an optional res string.
 */
package com.yj.led.bean

class LanguageBean {
    var language = 0
    var choose = false
    var res: String? = null

    /**
     * res stays null when this constructor is used.
     */
    constructor(language: Int, choose: Boolean) {
        this.language = language
        this.choose = choose
    }

    constructor(language: Int, choose: Boolean, res: String) {
        this.language = language
        this.choose = choose
        this.res = res
    }
}
