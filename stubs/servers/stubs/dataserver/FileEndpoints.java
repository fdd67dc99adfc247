/*
 * Data-server stand-in: file uploads (FileService, v1/upload/save{Image,Video,Voice}File): the
 * multipart file part is kept under the name the client gives it (pictureName, videoName or
 * voiceName; else the part's file name) and the reply's message is the URL it is served back under.
 */
package stubs.dataserver;

import java.util.Map;

final class FileEndpoints {

    private FileEndpoints() {
    }

    static void register(DataServer s) {
        String[][] kinds = {{"saveImageFile", "pictureName"}, {"saveVideoFile", "videoName"}, {"saveVoiceFile", "voiceName"}};
        for (String[] k : kinds) {
            s.on("v1/upload/" + k[0], r -> {
                if (r.files.isEmpty()) return DataServer.result("1", "上传文件失败");
                Map.Entry<String, byte[]> f = r.files.entrySet().iterator().next();
                String name = r.get(k[1]) == null || r.get(k[1]).trim().isEmpty() ? r.fileNames.get(f.getKey()) : r.get(k[1]).trim();
                // the URL path keeps only the last part of the name
                name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
                return DataServer.result("0", s.store(name, f.getValue()));
            });
        }
    }
}
