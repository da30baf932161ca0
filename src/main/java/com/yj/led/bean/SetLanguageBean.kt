/*
 * Has the same shape as LanguageBean, but language is text: a language string, a choose flag and
 * an optional res.
 */
package com.yj.led.bean

class SetLanguageBean {
    /**
     * The empty default is replaced every time, since both constructors assign language.
     */
    var language: String? = ""
    var choose = false
    var res: String? = null

    constructor(language: String, choose: Boolean) {
        this.language = language
        this.choose = choose
    }

    constructor(language: String, choose: Boolean, res: String) {
        this.language = language
        this.choose = choose
        this.res = res
    }
}
