package ir.calrato.omidiptv.data.vod

import android.content.Context
import android.net.Uri
import androidx.preference.PreferenceManager
import com.android.volley.Request
import ir.calrato.omidiptv.data.iptv.HttpClient
import ir.calrato.omidiptv.data.vod.models.Artist
import ir.calrato.omidiptv.data.vod.models.Country
import ir.calrato.omidiptv.data.vod.models.Genre
import ir.calrato.omidiptv.data.vod.models.HomeItemGroup
import ir.calrato.omidiptv.data.vod.models.HomeItemGroupType
import ir.calrato.omidiptv.data.vod.models.Production
import ir.calrato.omidiptv.data.vod.models.Rating
import ir.calrato.omidiptv.data.vod.models.Role
import ir.calrato.omidiptv.data.vod.models.Serial
import ir.calrato.omidiptv.data.vod.models.Video
import ir.calrato.omidiptv.data.vod.models.VideoArtist
import org.json.JSONArray
import org.json.JSONObject

/**
 * The VOD part of the server's API. Every answer wraps its result in "data"; productions carry a
 * "type" of VIDEO or SERIAL that picks the model.
 */
class ApiClient private constructor() {

    private var serverAddress: String = ""

    fun setServerAddress(serverAddress: String) {
        this.serverAddress = serverAddress
    }

    val baseUrl: String
        get() = this.serverAddress + "/api/v1"

    /**
     * Any VolleyError is rethrown to the caller, a 422 as ValidationError. The stored token goes in
     * the Authorization header, as "Bearer " alone when there is none.
     */
    private suspend fun sendUrl(context: Context, method: Int, url: String): JSONObject {
        val token = PreferenceManager.getDefaultSharedPreferences(context).getString("access_token", null) ?: ""
        val headers = mapOf("Authorization" to "Bearer $token")
        // postUrl takes any method; with no params it sends no body.
        return JSONObject(HttpClient.INSTANCE.postUrl(context, this.baseUrl + url, method = method, headers = headers).first)
    }

    private suspend fun getUrl(context: Context, url: String): JSONObject =
        sendUrl(context, Request.Method.GET, url)

    suspend fun getHomeProductions(context: Context): List<HomeItemGroup> {
        val data = getUrl(context, "/vod/home").getJSONArray("data")
        return (0 until data.length()).map { index ->
            val groupJson = data.getJSONObject(index)
            HomeItemGroup(
                groupJson.getString("name"),
                parseProductions(groupJson.getJSONArray("items")),
                HomeItemGroupType.valueOf(groupJson.getString("type"))
            )
        }
    }

    suspend fun getGenres(context: Context): List<Genre> {
        val data = getUrl(context, "/vod/genres").getJSONArray("data")
        return (0 until data.length()).map { index -> parseGenre(data.getJSONObject(index)) }
    }

    suspend fun getProductionsByGenre(context: Context, genreId: Long): List<Production> =
        parseProductions(getUrl(context, "/vod/genres/$genreId/productions").getJSONArray("data"))

    suspend fun getProductionsByArtist(context: Context, artistId: Long): List<Production> =
        parseProductions(getUrl(context, "/vod/artists/$artistId/productions").getJSONArray("data"))

    /**
     * The server matches the phrase against the titles; no match gives an empty list.
     */
    suspend fun getProductionsBySearchPhrase(context: Context, phrase: String): List<Production> =
        parseProductions(getUrl(context, "/vod/search?phrase=${Uri.encode(phrase)}").getJSONArray("data"))

    suspend fun getVideoById(context: Context, videoId: Long): Video =
        parseVideo(getUrl(context, "/vod/videos/$videoId").getJSONObject("data"))

    suspend fun getSerialById(context: Context, serialId: Long): Serial =
        parseSerial(getUrl(context, "/vod/serials/$serialId").getJSONObject("data"))

    /**
     * The signed-in user's bookmarks, oldest first. Only videos can be bookmarked.
     */
    suspend fun getBookmarkedVideos(context: Context): List<Video> {
        val data = getUrl(context, "/vod/bookmarks").getJSONArray("data")
        return (0 until data.length()).map { index -> parseVideo(data.getJSONObject(index)) }
    }

    suspend fun checkIsBookmarkedVideo(context: Context, videoId: Long): Boolean =
        getUrl(context, "/vod/bookmarks/$videoId").getBoolean("data")

    /**
     * Adds the video to the bookmarks, or with bookmarked false takes it out.
     */
    suspend fun setVideoBookmarked(context: Context, videoId: Long, bookmarked: Boolean): Boolean {
        val method = if (bookmarked) Request.Method.POST else Request.Method.DELETE
        return sendUrl(context, method, "/vod/bookmarks/$videoId").getBoolean("data")
    }

    private fun parseProductions(array: JSONArray): List<Production> =
        (0 until array.length()).map { index -> parseProduction(array.getJSONObject(index)) }

    private fun parseProduction(json: JSONObject): Production =
        if (json.getString("type") == "SERIAL") parseSerial(json) else parseVideo(json)

    private fun parseGenre(json: JSONObject): Genre = Genre(
        json.getLong("id"),
        json.getString("name"),
        json.getString("originalName"),
        json.getString("imageUrl")
    )

    private fun parseVideo(json: JSONObject): Video = Video(
        json.getLong("id"),
        json.getString("translatedName"),
        json.getString("originalName"),
        json.getString("posterUrl"),
        json.getString("bannerUrl"),
        parseGenres(json),
        parseRating(json),
        parseCountry(json),
        json.getDouble("imdbScore").toFloat(),
        optString(json, "description"),
        json.getString("brief"),
        json.getString("playUrl"),
        optString(json, "trailerPlayUrl"),
        json.getInt("productionYear"),
        if (json.isNull("length")) null else json.getInt("length"),
        // Only the video's own page carries its credits and its serial.
        if (json.isNull("artists")) null else json.getJSONArray("artists").let { artists ->
            (0 until artists.length()).map { index ->
                val creditJson = artists.getJSONObject(index)
                val artistJson = creditJson.getJSONObject("artist")
                val roleJson = creditJson.getJSONObject("role")
                VideoArtist(
                    Artist(artistJson.getLong("id"), artistJson.getString("name"), artistJson.getString("imageUrl")),
                    Role(roleJson.getLong("id"), roleJson.getString("name"))
                )
            }
        },
        if (json.isNull("serial")) null else parseSerial(json.getJSONObject("serial"))
    )

    private fun parseSerial(json: JSONObject): Serial = Serial(
        json.getLong("id"),
        json.getString("translatedName"),
        json.getString("originalName"),
        json.getString("posterUrl"),
        json.getString("bannerUrl"),
        parseGenres(json),
        parseRating(json),
        parseCountry(json),
        json.getDouble("imdbScore").toFloat(),
        optString(json, "description"),
        // Seasons come in the server's order, and the map keeps it.
        if (json.isNull("seasons")) null else json.getJSONArray("seasons").let { seasons ->
            (0 until seasons.length()).associate { index ->
                val seasonJson = seasons.getJSONObject(index)
                val episodes = seasonJson.getJSONArray("episodes")
                seasonJson.getInt("number") to (0 until episodes.length()).map { episodeIndex ->
                    parseVideo(episodes.getJSONObject(episodeIndex))
                }
            }
        }
    )

    private fun parseGenres(json: JSONObject): List<Genre> {
        val genres = json.getJSONArray("genres")
        return (0 until genres.length()).map { index -> parseGenre(genres.getJSONObject(index)) }
    }

    private fun parseRating(json: JSONObject): Rating? =
        if (json.isNull("rating")) null else Rating(json.getJSONObject("rating").getString("name"))

    private fun parseCountry(json: JSONObject): Country? =
        if (json.isNull("country")) null else Country(json.getJSONObject("country").getString("name"))

    // isNull is true for a missing key too; getString would turn a JSON null into "null".
    private fun optString(json: JSONObject, name: String): String? =
        if (json.isNull(name)) null else json.getString(name)

    companion object {
        /**
         * The constructor is private, so this is the only instance.
         */
        val INSTANCE: ApiClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ApiClient()
        }
    }
}
