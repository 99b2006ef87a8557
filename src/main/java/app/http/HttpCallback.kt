/*
 * Works as an RxJava observer that decodes each string response with a custom Base64. Unless
 * parseEntity is false, it then parses the text with Gson into BaseEntity of the subclass's type
 * argument. A parsed result with code 0 and a non-null body goes to onSuccess(T); every other
 * outcome goes to onResponseError, with code 1, 2 or 3 or with the server's own code and message.
 * Transport errors start a domain health check. Subclasses must name a concrete class as the type
 * argument, because it is read through reflection on the generic superclass.
 */
package app.http

import app.proxy.codec.CustomBase64
import com.free.vpn.proxy.hotspot.snapvpn.http.entity.BaseEntity
import com.google.gson.Gson
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import io.reactivex.disposables.Disposable
import mvp.http.exception.ApiException
import mvp.http.observer.BaseObserver

abstract class HttpCallback<T>(val parseEntity: Boolean = true): BaseObserver<String>() {

    private val tag = "HttpCallBack"

    override fun onComplete() {

    }

    override fun onSubscribe(b: Disposable) {

    }
    open fun onSuccess(data: String) {
        //do nothing
    }

    abstract fun onSuccess(data: T)

    override fun onNext(response: String) {

        // An empty response is reported as code 1.
        if (response.isNullOrEmpty()) {
            onResponseError(1, ErrorMessages.errorMessage(1))
            return
        }
        val dec = CustomBase64.decodeCustom(response)
        val message = "Http Response: $dec"

        // With parseEntity false, the decoded text goes to onSuccess(String) and none of the
        // entity checks run.
        if (!parseEntity) {
            onSuccess(dec)
            return
        }
        var result: BaseEntity<T>?
        try {
            // The direct superclass must carry a plain Class argument; HttpCallback<List<X>>, or a
            // subclass of a subclass, throws a cast exception here, which is caught below.
            result = Gson().fromJson<BaseEntity<T>>(dec, EntityType(
                ((javaClass
                    .genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>)
            ))
        } catch (ignore: Exception) {
            // After code 3 is reported, result is null, so the check below also reports code 1.
            onResponseError(3, ErrorMessages.errorMessage(3))
            result = null
        }

        if (null == result) {
            onResponseError(1, ErrorMessages.errorMessage(1))
            return
        }
        // A non-zero ccc is passed on with the server's msg; a zero ccc with a null body gives
        // code 2.
        if (0 != result.ccc) {
            onResponseError(result.ccc, result.msg)
        } else {
            if (null != result.body) {
                onSuccess(result.body!!)
            } else {
                onResponseError(2, ErrorMessages.errorMessage(2))
            }
        }
    }

    override fun onError(error: ApiException?) {
        val message = "Error Code:${error?.code}" +
                " Message:${error?.message}"
        // Every transport error starts an inspection, but the inspector ignores calls while a
        // check is already running.
        HttpQualityInspector.inspect()
        //check http quality
    }

    open fun onResponseError(errCode: Int, errMsg: String?) {
        val message = "onResponseError:$errMsg"
    }

    /**
     * Builds the type BaseEntity<type> for Gson at runtime, because T is erased.
     */
    class EntityType(private val type: Type) : ParameterizedType {
        override fun getActualTypeArguments(): Array<Type> {
            val types = arrayOfNulls<Type>(1)
            types[0] = type
            return types as Array<Type>
        }
        override fun getOwnerType(): Type? {
            return null
        }
        override fun getRawType(): Type {
            return BaseEntity::class.java
        }
    }

}
