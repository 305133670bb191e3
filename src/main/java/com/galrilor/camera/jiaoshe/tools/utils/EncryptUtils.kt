/*
 * Stateless helpers for hex conversion, SHA-256, HMAC-SHA256 and MD5 digests, and timestamp
 * formatting. They also read assets, bitmaps and files into Base64 and copy an asset to app
 * storage. The only shared values are the two date patterns and the UTC zone. Most failures are
 * caught and become an empty string or null. hmacSHA256 instead rethrows with a wrapped message.
 */
package com.galrilor.camera.jiaoshe.tools.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object EncryptUtils {

    /**
     * Eight date digits, a literal T, six time digits and a literal Z.
     */
    private const val TIME_FORMAT_V4 = "yyyyMMdd'T'HHmmss'Z'"
    private const val TIME_FORMAT_V4_1 = "yyyyMMdd"
    private val timeZone = TimeZone.getTimeZone("UTC")

    fun hexToByteArray(inHex: String): ByteArray {
        var hex = inHex
        var hexlen = hex.length
        // Odd-length input gets a leading zero so it splits into pairs: "abc" becomes "0abc" and
        // decodes to 0x0A, 0xBC.
        val result: ByteArray = if (hexlen % 2 == 1) {
            hexlen++
            ByteArray(hexlen / 2).apply {
                hex = "0$hex"
            }
        } else {
            ByteArray(hexlen / 2)
        }

        var j = 0
        for (i in 0 until hexlen step 2) {
            result[j++] = hexToByte(hex.substring(i, i + 2))
        }
        return result
    }

    /**
     * "ff" parses to 255, which narrows to -1 as a Byte; non-hex characters throw
     * NumberFormatException.
     */
    fun hexToByte(inHex: String): Byte = Integer.parseInt(inHex, 16).toByte()

    fun shaEncrypt(strSrc: String): String {
        val bytes = strSrc.toByteArray()
        var result = ""
        try {
            // Gives 64 lowercase hex characters, or "" if SHA-256 is unavailable; the input uses
            // the platform default charset.
            val md = MessageDigest.getInstance("SHA-256")
            md.update(bytes)
            result = bytes2Hex(md.digest())
        } catch (e: NoSuchAlgorithmException) {
            return result
        }
        return result
    }

    fun bytes2Hex(bts: ByteArray): String {
        var des = ""
        for (bt in bts) {
            // Masking with 0xFF avoids sign extension, and the padding keeps two digits per byte,
            // so 0x0A becomes "0a"; an empty array gives "".
            var tmp = Integer.toHexString(0xFF and bt.toInt())
            if (tmp.length == 1) {
                des += "0"
            }
            des += tmp
        }
        return des
    }

    @Throws(Exception::class)
    fun hmacSHA256(key: ByteArray, content: String): ByteArray {
        try {
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(key, "HmacSHA256"))
            return mac.doFinal(content.toByteArray())
        } catch (e: Exception) {
            // Every failure, such as a key SecretKeySpec rejects, surfaces as a plain Exception
            // wrapping the cause.
            throw Exception("Unable to calculate a request signature: ${e.message}", e)
        }
    }

    fun getCurrentFormatDate(): String {
        val df = SimpleDateFormat(TIME_FORMAT_V4, Locale.getDefault())
        // Formatting in UTC keeps the stamp independent of the device zone.
        df.timeZone = timeZone
        return df.format(Date())
    }

    fun toDate(timestamp: String): String {
        // Neither formatter here sets a zone, so the day is parsed and written in the same default
        // zone. Unparseable input returns "".
        val df = SimpleDateFormat(TIME_FORMAT_V4, Locale.getDefault())
        var date: Date? = null
        try {
            date = df.parse(timestamp)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        var currentDate = ""
        if (date != null) {
            val dayFormat = SimpleDateFormat(TIME_FORMAT_V4_1, Locale.getDefault())
            currentDate = dayFormat.format(date) ?: ""
        }
        return currentDate
    }

    fun getImageFromAssetsFile(context: Context, fileName: String): Bitmap? {
        var image: Bitmap? = null
        val am = context.resources.assets
        try {
            val inputStream: InputStream = am.open(fileName)
            // Null when the asset cannot be opened or decoded.
            image = BitmapFactory.decodeStream(inputStream)
            inputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return image
    }

    fun bitmapToBase64(bitmap: Bitmap?): String? {
        if (bitmap == null) return null
        var baos: ByteArrayOutputStream? = null
        var result: String? = null
        try {
            baos = ByteArrayOutputStream()
            // PNG is lossless, so the quality argument has no effect. Closing a
            // ByteArrayOutputStream keeps its buffer, so toByteArray still works after close.
            // Base64.DEFAULT adds line breaks, unlike the NO_WRAP used by the two other encoders.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
            baos.flush()
            baos.close()
            result = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                baos?.flush()
                baos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return result
    }

    @Throws(IOException::class)
    fun imageToBase64(context: Context, filename: String): String? {
        if (TextUtils.isEmpty(filename)) return null
        var inputStream: InputStream? = null
        var result: String? = null
        try {
            inputStream = context.resources.assets.open(filename)
            // Null for an empty name or any caught failure. The buffer is sized by available() and
            // filled by a single read call.
            val bytes = ByteArray(inputStream.available())
            inputStream.read(bytes)
            result = Base64.encodeToString(bytes, Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            inputStream?.close()
        }
        return result
    }

    @Throws(IOException::class)
    fun fileToBase64(file: File): String? {
        var result: String? = null
        var input: FileInputStream? = null
        try {
            input = FileInputStream(file)
            val bytes = ByteArray(input.available())
            val length = input.read(bytes)
            // Only the bytes actually read are encoded, so an empty file yields "".
            result = Base64.encodeToString(bytes, 0, length, Base64.NO_WRAP)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            input?.close()
        }
        return result
    }

    fun getFileMD5(file: File): String? {
        var digest: MessageDigest? = null
        // Null for directories or missing paths, and for any read failure.
        if (!file.isFile) return null
        var input: FileInputStream? = null
        val buffer = ByteArray(1024)
        var len: Int
        return try {
            digest = MessageDigest.getInstance("MD5")
            input = FileInputStream(file)
            while (input.read(buffer, 0, 1024).also { len = it } != -1) {
                digest.update(buffer, 0, len)
            }
            input.close()
            // BigInteger drops leading zeros, so a digest starting with a zero nibble gives fewer
            // than 32 characters, unlike bytes2Hex.
            BigInteger(1, digest.digest()).toString(16)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun copyAssetsFile2Phone(context: Context, fileName: String) {
        try {
            context.assets.open(fileName).use { inputStream: InputStream ->
                val file = File(context.getExternalFilesDir(null), fileName)
                // Copies into the external files directory only when the target is missing or
                // empty. A non-empty existing file is kept even if its content differs.
                if (!file.exists() || file.length() == 0L) {
                    FileOutputStream(file).use { fos ->
                        val buffer = ByteArray(1024)
                        var byteCount: Int
                        while (inputStream.read(buffer).also { byteCount = it } != -1) {
                            fos.write(buffer, 0, byteCount)
                        }
                        fos.flush()
                    }
                    Log.e("Utils", "复制成功")
                } else {
                    Log.e("Utils", "文件已存在")
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
