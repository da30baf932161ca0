/*
 * Holds name, number, type, id and path, plus isChoose and state, which start as false and 0 and
 * are not constructor parameters.
 */
package com.yj.led.bean

class ShowListBean(
    var name: String?,
    var number: String?,
    var type: Int?,
    var id: Long?,
    var path: String
) {
    var isChoose = false
    var state = 0
    /**
     * Lists every property, and quotes only path.
     */
    override fun toString(): String {
        return "ShowListBean(name=$name, number=$number, type=$type, id=$id, path='$path', isChoose=$isChoose, state=$state)"
    }
}
