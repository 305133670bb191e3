/*
 * Signs and sends image-processing requests for the API at visual.volcengineapi.com, then passes
 * the result string back through a VolcengineCallBack. loadHS stores the inputs and runs initData,
 * which picks the action, URL-encodes the image, hashes the form body, fills credentials, metaData
 * and httpRequestInfo, builds the HMAC-SHA256 Authorization header and enqueues an OkHttp POST.
 * Every step reads fields written by an earlier step, so the order inside initData matters. The
 * fields hold the state of one request, and the next loadHS call replaces them. Results arrive
 * through finish or error, called from OkHttp's callback thread.
 */
package com.galrilor.camera.jiaoshe.tools.utils

import android.text.TextUtils
import android.util.Log
import com.galrilor.camera.jiaoshe.api.ServerRedirectInterceptor
import java.io.IOException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * 火山引擎API工具类
 * 用于实现火山引擎图片处理服务的调用，包括AI卡通化、风格转换、发型处理等
 */
class VolcengineUtil {
    // 回调接口
    private var callback: VolcengineCallBack? = null
    
    // API密钥信息
    private var accessKey = "YOUR_ACCESS_KEY"
    private var secretKey = "YOUR_SECRET_KEY"
    
    // 服务相关对象
    private val credentials = Credentials()
    /**
     * Its algorithm, signed-header list, short date and credential scope are reused by
     * getCanonicalRequest, getStringToSign, getSignature and the Authorization header.
     */
    private val metaData = MetaData()
    /**
     * Method, URI, query string and lowercase header map for the canonical request; headers needs
     * bodyHash to be computed first.
     */
    private val httpRequestInfo = HttpRequestInfo()
    
    // 图片相关数据
    private var urlEncodedImage = ""
    /**
     * Selects the action in setActionAndVersion, the hashed string, the form fields and which JSON
     * key processResponse reads.
     */
    private var displayType = 1                 // 当前功能类型
    private var base64Image = ""                // Base64编码后的图片
    /**
     * Hex SHA-256 of the form body; it is both signed and sent as X-Content-Sha256, so the two
     * copies must stay equal.
     */
    private var bodyHash = ""                   // 请求体的SHA256哈希值
    /**
     * Sent as hair_type, cartoon_type or type depending on displayType; unused for 4, 9 and 10.
     */
    private var defaultType = ""                // 默认处理类型（如卡通类型）
    
    // API请求参数
    private var action = "JPCartoon"           // API动作名称
    /**
     * Also part of the query string that is signed, so the URL in callWebAPI and
     * strCanonicalQueryString must use the same values.
     */
    private var version = "2020-08-26"         // API版本号
    private var contentType = "application/x-www-form-urlencoded"  // 内容类型
    
    companion object {
        private const val TAG = "VolcengineUtil:"
        private const val API_BASE_URL = "https://visual.volcengineapi.com"
    }
    
    /**
     * 加载处理服务
     * @param displayType 功能类型：1-发型处理，2-AI卡通化，3-人像特效，4-照片转换，5-风格转换，9-图片转视频，10-天空分割
     * @param imageBase64 Base64编码的图片数据
     * @param type 处理类型参数
     * @param callback 处理结果回调
     */
    fun loadHS(displayType: Int, imageBase64: String, type: String, callback: VolcengineCallBack) {
        // Stores all inputs before initData runs, because every later step reads these fields
        // rather than parameters.
        this.displayType = displayType
        base64Image = imageBase64
        defaultType = type
        this.callback = callback
        initData()
    }
    
    /**
     * 初始化数据和配置
     */
    private fun initData() {
        // Order: urlEncodeImage before calculateBodyHash (hash input), bodyHash before
        // initCredentialsData (header map), credentials before getAuthorization (date and scope).
        try {
            // 设置API参数
            setActionAndVersion()
            
            // 处理图片
            urlEncodeImage()
            
            // 计算请求体哈希
            calculateBodyHash()
            
            // 初始化认证信息
            initCredentialsData()
            
            // 生成授权信息
            val authorization = getAuthorization()
            
            // 调用API
            callWebAPI(base64Image, authorization)
        } catch (e: Exception) {
            // Any exception while signing or building the request ends here as error(), with no
            // network call made.
            callback?.error()
        }
    }
    
    /**
     * 设置API动作和版本号
     */
    private fun setActionAndVersion() {
        // An unlisted displayType matches no branch, so action, version and contentType keep their
        // previous values.
        when (displayType) {
            // 发型处理
            1 -> {
                action = "HairStyle"
                version = "2020-08-26"
                contentType = "application/x-www-form-urlencoded"
            }
            // AI卡通化
            2 -> {
                action = "JPCartoon"
                version = "2020-08-26"
                contentType = "application/x-www-form-urlencoded"
            }
            // 人像特效
            3 -> {
                action = "PotraitEffect"
                version = "2020-08-26"
                contentType = "application/x-www-form-urlencoded"
            }
            // 照片转换
            4 -> {
                action = "ConvertPhoto"
                version = "2020-08-26"
                contentType = "application/x-www-form-urlencoded"
            }
            // 图片风格转换
            5 -> {
                action = "ImageStyleConversion"
                version = "2020-08-26"
                contentType = "application/x-www-form-urlencoded"
            }
            // 图片转视频
            9 -> {
                action = "ImageFlow"
                version = "2020-08-26"
                contentType = "application/x-www-form-urlencoded"
            }
            // 天空分割
            10 -> {
                action = "SkySegment"
                version = "2020-08-26"
                contentType = "application/x-www-form-urlencoded"
            }
        }
    }
    
    /**
     * 计算请求体的SHA256哈希值
     * 根据不同的功能类型构建不同的请求体
     */
    private fun calculateBodyHash() {
        // Each string repeats the field names and order of createRequestBody for the same
        // displayType, so the hash describes the body that is actually sent.
        bodyHash = when (displayType) {
            1 -> EncryptUtils.shaEncrypt("image_base64=$urlEncodedImage&hair_type=$defaultType&do_risk=false")
            2 -> EncryptUtils.shaEncrypt("image_base64=$urlEncodedImage&cartoon_type=$defaultType")
            3 -> EncryptUtils.shaEncrypt("image_base64=$urlEncodedImage&type=$defaultType")
            // 4 and 9 send only the image; 10 below hashes the same single-field string.
            4, 9 -> EncryptUtils.shaEncrypt("image_base64=$urlEncodedImage")
            5 -> EncryptUtils.shaEncrypt("image_base64=$urlEncodedImage&type=$defaultType")
            10 -> EncryptUtils.shaEncrypt("image_base64=$urlEncodedImage")
            else -> ""
        }
    }
    
    /**
     * 对Base64图片字符串做URL编码
     */
    private fun urlEncodeImage() {
        try {
            // If encoding fails, urlEncodedImage keeps its previous value and hashing goes on with
            // it.
            urlEncodedImage = URLEncoder.encode(base64Image, "UTF-8")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    /**
     * 调用API接口
     * @param imageBase 图片Base64数据
     * @param authorization 授权信息
     */
    private fun callWebAPI(imageBase: String, authorization: String) {
        // A new client is built on each call, with ServerRedirectInterceptor in its chain.
        val client = OkHttpClient.Builder().addInterceptor(ServerRedirectInterceptor).build()
        
        // 构建请求体
        val body = createRequestBody(imageBase)
        
        // 创建请求
        val request = Request.Builder()
            .url("$API_BASE_URL/?Action=$action&Version=$version")
            .addHeader("Host", "visual.volcengineapi.com")
            .addHeader("User-Agent", "volc-sdk-android/v1.0.0")
            .addHeader("Content-Type", contentType)
            .addHeader("X-Date", credentials.date)
            .addHeader("X-Content-Sha256", bodyHash)
            .addHeader("Authorization", authorization)
            .post(body)
            .build()
        
        // 异步发送请求
        client.newCall(request).enqueue(object : Callback {
            // Network-level failures such as timeouts or unreachable host are reported only as
            // error(), with no details.
            override fun onFailure(call: Call, e: IOException) {
                callback?.error()
            }
            
            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    // string() reads the whole body; processResponse then parses it as JSON.
                    val responseText = response.body?.string()
                    processResponse(responseText)
                } else {
                    Log.e(TAG, "API响应失败: $response")
                    // Closing releases the connection, since the body is not read on this path.
                    response.close()
                    callback?.error()
                }
            }
        })
    }
    
    /**
     * 创建请求体
     * @param imageBase 图片Base64数据
     */
    private fun createRequestBody(imageBase: String): RequestBody {
        // The raw Base64 is added here and FormBody URL-encodes it when writing, which matches the
        // pre-encoded string that was hashed.
        return when (displayType) {
            1 -> FormBody.Builder()
                .add("image_base64", imageBase)
                .add("hair_type", defaultType)
                .add("do_risk", "false")
                .build()
            
            2 -> FormBody.Builder()
                .add("image_base64", imageBase)
                .add("cartoon_type", defaultType)
                .build()
            
            3 -> FormBody.Builder()
                .add("image_base64", imageBase)
                .add("type", defaultType)
                .build()
            
            // Image-only bodies; an unlisted type gets an empty form, matching the empty bodyHash.
            4, 9, 10 -> FormBody.Builder()
                .add("image_base64", imageBase)
                .build()
            
            5 -> FormBody.Builder()
                .add("image_base64", imageBase)
                .add("type", defaultType)
                .build()
            
            else -> FormBody.Builder().build()
        }
    }
    
    /**
     * 处理API响应结果
     * @param result API返回的JSON字符串
     */
    private fun processResponse(result: String?) {
        try {
            // Expected shape: {"code":10000,"data":"{...}"}; optString turns a numeric code into
            // "10000" too.
            val json = JSONObject(result)
            val code = json.optString("code", "error")
            val data = json.optString("data", "error")
            
            // Any other code, or a missing one (default "error"), is treated as failure.
            if (code == "10000") {
                when (displayType) {
                    
                    // data is parsed again as JSON; a missing key gives the literal "error" to
                    // finish() rather than calling error().
                    1,2, 3, 4, 5 -> { // 返回图片
                        val jsonData = JSONObject(data)
                        callback?.finish(jsonData.optString("image", "error"))
                    }
                    9->{
                        val jsonData = JSONObject(data)
                        callback?.finish(jsonData.optString("video", "error"))
                    }
                    10 -> { // 天空分割
                        val jsonData = JSONObject(data)
                        callback?.finish(jsonData.optString("mask", "error"))
                    }
                }
            } else {
                callback?.error()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            callback?.error()
        }
        
        // Logged after either outcome, including when parsing failed.
        Log.e(TAG, "API响应: $result")
    }
    
    /**
     * 初始化认证数据
     */
    private fun initCredentialsData() {
        // 设置凭证信息
        credentials.apply {
            accessKeyID = accessKey
            secretAccessKey = secretKey
            region = "cn-north-1"
            service = "cv"
            // This timestamp is signed, sent as X-Date and cut down to the scope date, so all
            // three share one value.
            date = EncryptUtils.getCurrentFormatDate()
        }
        
        // 设置元数据
        metaData.apply {
            algorithm = "HMAC-SHA256"
            signedHeaders = getSignedHeaders()
            // Short date taken from credentials.date; it begins the credential scope and is the
            // first HMAC input in getSignature.
            date = EncryptUtils.toDate(credentials.date)
            // E.g. "<date>/cn-north-1/cv/request"; the same "request" string closes the
            // signing-key chain.
            credentialScope = getCredentialScope("request")
        }
        
        // 设置HTTP请求信息
        httpRequestInfo.apply {
            strHTTPRequestMethod = "POST"
            strCanonicalURI = "/"
            strCanonicalQueryString = "Action=$action&Version=$version"
            // Needs bodyHash, which calculateBodyHash has already set.
            headers = getRequestHeaders(bodyHash)
        }
    }
    
    /**
     * 获取请求头映射
     * @param bodySha256 请求体的SHA256哈希值
     * @return 请求头映射表
     */
    private fun getRequestHeaders(bodySha256: String): Map<String, String> {
        // Keys are lowercase because getCanonicalRequest looks them up by the names in
        // signedHeaders.
        return mapOf(
            "content-type" to contentType,
            "host" to "visual.volcengineapi.com",
            "x-content-sha256" to bodySha256,
            "x-date" to credentials.date
        )
    }
    
    /**
     * 获取凭证范围
     * @param type 请求类型
     */
    private fun getCredentialScope(type: String): String {
        // Joins date, region, service and type with "/" in that fixed order.
        return TextUtils.join("/", arrayOf(metaData.date, credentials.region, credentials.service, type))
    }
    
    /**
     * 获取签名头
     */
    private fun getSignedHeaders(): String {
        // Sorting gives "content-type;host;x-content-sha256;x-date"; the canonical request follows
        // this order.
        return listOf("content-type", "host", "x-content-sha256", "x-date")
            .sorted()
            .joinToString(";")
    }
    
    /**
     * 获取授权信息
     * @return 授权字符串
     */
    private fun getAuthorization(): String {
        // Three steps: canonical request, then string to sign that holds its hash, then HMAC
        // signature over that string.
        val canonicalRequest = getCanonicalRequest()
        val stringToSign = getStringToSign(canonicalRequest)
        val signature = getSignature(stringToSign)
        val credentialScope = metaData.credentialScope
        
        Log.d(TAG, "规范请求: $canonicalRequest")
        Log.d(TAG, "待签字符串: $stringToSign")
        Log.d(TAG, "签名: $signature")
        
        // Result: "HMAC-SHA256 Credential=<key>/<scope>,
        // SignedHeaders=content-type;host;x-content-sha256;x-date, Signature=<hex>".
        return "${metaData.algorithm} Credential=$accessKey/$credentialScope, " +
               "SignedHeaders=${metaData.signedHeaders}, Signature=$signature"
    }
    
    /**
     * 获取规范请求
     * @return 规范请求字符串
     */
    private fun getCanonicalRequest(): String {
        // Headers are written in signedHeaders order, each as "name:value\n"; a name missing from
        // the map is skipped.
        val signedHeaders = metaData.signedHeaders.split(";")
        val builder = StringBuilder()
        val headers = httpRequestInfo.headers
        
        signedHeaders.forEach { header ->
            headers[header]?.let { value ->
                builder.append("$header:$value\n")
            }
        }
        
        // Six parts joined by "\n"; the header block already ends with "\n", which leaves an empty
        // line before the signed-header list.
        return listOf(
            httpRequestInfo.strHTTPRequestMethod,
            httpRequestInfo.strCanonicalURI,
            httpRequestInfo.strCanonicalQueryString,
            builder.toString(),
            metaData.signedHeaders,
            headers["x-content-sha256"] ?: ""
        ).joinToString("\n")
    }
    
    /**
     * 获取待签名字符串
     * @param canonicalRequest 规范请求字符串
     * @return 待签名字符串
     */
    private fun getStringToSign(canonicalRequest: String): String {
        // Algorithm, full timestamp, scope and hex SHA-256 of the canonical request, each on its
        // own line.
        return listOf(
            metaData.algorithm,
            credentials.date,
            metaData.credentialScope,
            EncryptUtils.shaEncrypt(canonicalRequest)
        ).joinToString("\n")
    }
    
    /**
     * 获取签名
     * @param stringToSign 待签名字符串
     * @return 签名字符串
     */
    private fun getSignature(stringToSign: String): String {
        // Stays empty if any HMAC step throws, so the header then carries an empty signature.
        var signature = ""
        try {
            // 生成签名密钥
            val signingKey = EncryptUtils.hmacSHA256(
                EncryptUtils.hmacSHA256(
                    EncryptUtils.hmacSHA256(
                        EncryptUtils.hmacSHA256(
                            secretKey.toByteArray(StandardCharsets.UTF_8),
                            metaData.date
                        ),
                        credentials.region
                    ),
                    credentials.service
                ),
                "request"
            )
            
            // 生成最终签名
            signature = EncryptUtils.bytes2Hex(EncryptUtils.hmacSHA256(signingKey, stringToSign))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        
        // Hex of HMAC(key, stringToSign), where the key is secretKey chained through HMAC with
        // date, region, service and "request" in that order.
        return signature
    }
}
