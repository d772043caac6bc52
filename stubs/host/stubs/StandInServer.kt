// Stand-in for the maker's OCR and translation server, which is not to be had here: a small HTTP
// server on 127.0.0.1 that checks the app key and the request's signature, reads text with Debian's
// tesseract and translates it with Debian's apertium. A language or pair that they lack is an error.
package stubs

import com.cylerex.translate.ocr.datasource.TranslateServer
import com.cylerex.translate.photo.utils.nonFreeOcrLanguages
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Locale
import java.util.concurrent.TimeUnit

class StandInServer(private val appKey: String, private val appSecret: String, port: Int = 8765) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        server.createContext("/") { exchange ->
            val answer = try {
                answer(exchange)
            } catch (e: Exception) {
                error(500, e.message ?: e.toString())
            }
            val bytes = answer.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(if (answer.getInt("code") == 0) 200 else answer.getInt("code"), bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange): JSONObject {
        val body = exchange.requestBody.readBytes()
        val uri = exchange.requestURI
        if (exchange.requestHeaders.getFirst("X-App-Key") != appKey) return error(401, "Unknown app key")
        val signature = TranslateServer.sign(appSecret, "${uri.rawPath}?${uri.rawQuery}", body)
        if (exchange.requestHeaders.getFirst("X-Sign") != signature) return error(401, "Bad signature")
        val query = uri.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        return when (uri.path) {
            "/ocr" -> ocr(body, query["lang"].orEmpty(), query["engine"].orEmpty())
            "/translate" -> translate(String(body), query["from"].orEmpty(), query["to"].orEmpty())
            else -> error(404, "No such service")
        }
    }

    private fun ocr(image: ByteArray, language: String, engine: String): JSONObject {
        if (engine != "google" && language in nonFreeOcrLanguages) return error(400, "The $engine engine cannot read $language")
        val tesseractLanguage = tesseractCode(language)
        if (tesseractLanguage !in run("tesseract", "--list-langs").lines().drop(1)) {
            return error(400, "OCR of $language is not available")
        }
        val file = File.createTempFile("ocr", ".img")
        try {
            file.writeBytes(image)
            val lines = run("tesseract", file.path, "stdout", "-l", tesseractLanguage).lines().map { it.trim() }.filter { it.isNotEmpty() }
            return JSONObject().put("code", 0).put("msg", "success").put("lines", JSONArray(lines))
        } finally {
            file.delete()
        }
    }

    /** A line all of whose words apertium does not know (marked *) comes back as null. */
    private fun translate(text: String, from: String, to: String): JSONObject {
        val pair = "${Locale(from).isO3Language}-${Locale(to).isO3Language}"
        if (pair !in run("apertium", "-l").lines().map { it.trim() }) return error(400, "Translation $from-$to is not available")
        val lines = text.lines()
        val translated = run("apertium", pair, input = text).trimEnd('\n').lines()
        val texts = JSONArray()
        lines.indices.forEach { i ->
            val words = translated.getOrElse(i) { "" }.split(" ").filter { it.isNotEmpty() }
            texts.put(if (words.all { it.startsWith("*") }) JSONObject.NULL else words.joinToString(" ") { it.trimStart('*', '#', '@') })
        }
        return JSONObject().put("code", 0).put("msg", "success").put("texts", texts)
    }

    private fun tesseractCode(language: String) = when (language) {
        "zh" -> "chi_sim"
        else -> Locale(language).isO3Language
    }

    private fun run(vararg command: String, input: String = ""): String {
        val process = ProcessBuilder(*command).redirectError(ProcessBuilder.Redirect.DISCARD).start()
        process.outputStream.use { it.write(input.toByteArray()) }
        val output = process.inputStream.bufferedReader().readText()
        check(process.waitFor(60, TimeUnit.SECONDS) && process.exitValue() == 0) { "${command[0]} failed" }
        return output
    }

    private fun error(code: Int, message: String) = JSONObject().put("code", code).put("msg", message)
}
