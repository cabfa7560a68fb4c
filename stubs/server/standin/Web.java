package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The file server the web pages link to (H5Activity's downloadFileByToken and fileDownload):
 * GET /eusp-file-center/file/download?id=... answers the file's bytes to a caller whose
 * Authorization header holds a live gateway token; a file with an owner goes to its owner only.
 * Files are seeded from web.json (id, name, owner or "", content as text).
 */
public class Web {

    public static final String DOWNLOAD = "/eusp-file-center/file/download";

    /** Every file by its id. */
    public final Map<String, JsonObject> files = new ConcurrentHashMap<>();

    Web(StandInServer server) {
        for (JsonElement element : StandInServer.seed("web.json").getAsJsonArray("files")) {
            JsonObject file = element.getAsJsonObject();
            files.put(Json.str(file, "id"), file);
        }
        server.route(DOWNLOAD, call -> {
            String name = server.accounts.sessions.get(call.header("Authorization"));
            if (name == null) {
                throw Call.status(HttpURLConnection.HTTP_UNAUTHORIZED, "登录已失效，请重新登录");
            }
            JsonObject file = files.get(call.param("id"));
            if (file == null) {
                throw Call.status(HttpURLConnection.HTTP_NOT_FOUND, "文件不存在");
            }
            String owner = Json.str(file, "owner");
            if (!owner.isEmpty() && !owner.equals(name)) {
                throw Call.status(HttpURLConnection.HTTP_FORBIDDEN, "无权下载该文件");
            }
            return Json.str(file, "content").getBytes(StandardCharsets.UTF_8);
        });
    }
}
