/*
 * Carries an error code and a display message next to the usual message and cause; code starts at
 * 0, and msg and code can be overwritten after construction.
 */
package com.nordeza.aishufa.requestNet

class ApiException(message: String?,  throwable: Throwable?) : Exception(message,  throwable) {
    var code: Int? = 0
    var msg: String? = null
    var errorCause: Throwable? = null

    constructor(code: Int, message: String?, throwable: Throwable?) : this(message, throwable) {
        this.code = code
        this.msg = message
        this.errorCause = throwable
    }

    constructor(code:Int,msg:String) : this(code, msg,Throwable()) {
    }

    fun msg(msg: String){
        this.msg = msg
    }

    fun code(code:Int){
        this.code = code
    }
}
