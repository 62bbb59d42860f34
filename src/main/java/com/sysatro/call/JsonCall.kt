/*
 * Hands a result whose json is of type T to the block, and keeps the Gson and target Type used to
 * parse it. At construction, initModelType fills a missing modelType from a subclass's generic
 * argument, or else from the Result<T> parameter of the block's class. callback forwards only a
 * single Result.
 */
package com.sysatro.call

import com.sysatro.box.BoxRequest
import com.google.gson.Gson
import okhttp3.Headers
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

open class JsonCall<T>(
    gson: Gson,
    modelType: Type?,
    private val block: (Result<T?>) -> Unit
) : Call() {

    var gson: Gson = gson
        private set

    var modelType: Type? = modelType
        private set

    /**
     * Creates a new Gson for each instance; a null type leaves detection to initModelType.
     */
    constructor(type: Type? = null, block: (Result<T?>) -> Unit) : this(Gson(), type, block)

    init {
        initModelType()
    }

    // Takes the model type from the subclass's generic argument, or else from the block's Result<T> parameter
    private fun initModelType() {
        if (modelType != null) return
        // Example: for class UserCall : JsonCall<User>, the loop does not run and User becomes the
        // model type.
        var clazz: Class<*> = javaClass
        while (clazz.superclass != JsonCall::class.java && clazz.superclass != Any::class.java) {
            clazz = clazz.superclass
        }
        var superClass: Type? = clazz.genericSuperclass
        if (superClass is ParameterizedType) {
            val typeArguments = superClass.actualTypeArguments
            if (typeArguments.isNotEmpty()) {
                modelType = typeArguments[0]
            }
        }
        if (modelType == null) {
            // Example: a block typed Function1<Result<User>, Unit> yields User.
            superClass = block.javaClass.genericInterfaces.firstOrNull()
            if (superClass is ParameterizedType) {
                val typeArguments = superClass.actualTypeArguments
                if (typeArguments.isNotEmpty()) {
                    superClass = typeArguments[0]
                    if (superClass is ParameterizedType && superClass.rawType == Result::class.java) {
                        val subTypeArguments = superClass.actualTypeArguments
                        if (subTypeArguments.isNotEmpty()) {
                            modelType = subTypeArguments[0]
                        }
                    }
                }
            }
        }
    }

    override fun callback(vararg obj: Any?) {
        if (obj.size != 1)
            return
        // Since T is erased, only the Result class is checked here, not the type of its json.
        block(obj[0] as? Result<T?> ?: return)
    }

    data class Result<T>(
            val url: String,
            override val headers: Headers?,
            override val from: BoxRequest.ResultFrom,
            val code: Int,
            val json: T?
    ) : ResultBase()
}
