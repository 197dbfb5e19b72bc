/*
 * Exercises the file endpoints end to end: uploads over the SDK and token paths, lookups,
 * download, display, signed group URLs, deletion, the health check and the DfsClient SDK. Results
 * are checked against dfs_file through JdbcTemplate and, for stored bytes, against the FdfsStandIn
 * HTTP server on port 8888.
 */
package com.tormeria.dfs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.dfs.client.DfsClient;
import com.tormeria.dfs.common.HttpProfile;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

class FileJobsTest extends DfsTestSupport {

    private JSONObject uploaded(String content) {
        // Uploads one file under the SDK headers and fails with the whole response unless the code
        // is 200. The returned data holds fileId, url and createTime.
        JSONObject response = upload("/file/v1/upload/default", sdk(), "file", null, content);
        assertEquals("200", response.getString("code"), response.toJSONString());
        return response.getJSONObject("data");
    }

    private String groupOf(String fileId) {
        // A fileId is the view_id column of dfs_file.
        return jdbc.queryForObject("SELECT group_name FROM dfs_file WHERE view_id = ?", String.class, fileId);
    }

    /** The timestamp segment of an upload's url, .../{ts}/{fileId}.{ext} */
    private static String tsOf(String url) {
        // For '.../123/abc.txt' the split ends in '123', 'abc.txt', so index length-2 gives '123'.
        String[] segments = url.split("/");
        return segments[segments.length - 2];
    }

    private ResponseEntity<byte[]> fetch(String url) {
        return rest.exchange(url, HttpMethod.GET, new HttpEntity<>(sdk()), byte[].class);
    }

    @Test
    void uploadToDefaultGroupAndRefuseEmptyFile() {
        JSONObject file = uploaded("default bytes");
        // With no busiCode the file goes to group1, the group of the is_default row. The url ends
        // in the fileId plus the extension of file0.txt, and its ts segment, in seconds, lies
        // within a minute of now. An empty file is refused.
        assertEquals("group1", groupOf(file.getString("fileId")));
        assertTrue(file.getString("url").endsWith("/" + file.getString("fileId") + ".txt"));
        long ts = Long.parseLong(tsOf(file.getString("url")));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - ts) < 60, "ts " + ts);
        assertEquals("91100015", upload("/file/v1/upload/default", sdk(), "file", null, "").getString("code"));
    }

    @Test
    void annotatedHandlerLeavesLogRow() throws InterruptedException {
        String count = "SELECT COUNT(*) FROM dfs_log WHERE operation_content = '上传单文件到默认分组' AND appid = 'your-app-id'";
        // Counts matching rows before the upload, then polls up to 50 times every 100 ms, about 5
        // s, for one more row.
        int logged = jdbc.queryForObject(count, Integer.class);
        uploaded("logged bytes");
        // SysLogInterceptor writes its row after the response has gone out
        for (int i = 0; i < 50 && jdbc.queryForObject(count, Integer.class) == logged; i++) {
            Thread.sleep(100);
        }
        assertEquals(logged + 1, jdbc.queryForObject(count, Integer.class));
    }

    @Test
    void uploadToGroupOfBusiCode() {
        HttpHeaders headers = token("your-app-id", "your-secret", System.currentTimeMillis());
        // invoice is in your-app-id's list and maps to group2. The second upload reuses the same
        // token headers with 'other', which is not in that list, and is refused. An unknown
        // busiCode on the SDK path gets a different code.
        JSONObject response = upload("/file/v1/upload/group", headers, "file", "invoice", "invoice bytes");
        assertEquals("group2", groupOf(response.getJSONObject("data").getString("fileId")));
        assertEquals("9110001", upload("/file/v1/upload/group", headers, "file", "other", "x").getString("code"));
        assertEquals("9110006", upload("/file/v1/upload/group", sdk(), "file", "unknown", "x").getString("code"));
    }

    @Test
    void uploadSeveralFilesAndListThem() {
        // Three contents under the 'files' part give three entries, and their fileIds, joined by
        // commas, feed the list query.
        JSONObject response = upload("/file/v1/upload/group/files", sdk(), "files", "invoice", "one", "two", "three");
        assertEquals(3, response.getJSONArray("data").size());
        String ids = String.join(",", response.getJSONArray("data").stream().map(o -> ((java.util.Map<?, ?>) o).get("fileId").toString()).toArray(String[]::new));
        assertEquals(3, get("/file/v1/get/list?fileIds=" + ids, sdk()).getJSONArray("data").size());
    }

    @Test
    void getOneAndUnknownId() {
        JSONObject file = uploaded("one bytes");
        assertEquals(file.getString("url"), get("/file/v1/get/one/" + file.getString("fileId"), sdk()).getJSONObject("data").getString("url"));
        assertEquals("error.fastdfs.file_not_exist", get("/file/v1/get/one/unknown", sdk()).getString("code"));
    }

    @Test
    void downloadAsAttachment() {
        JSONObject file = uploaded("download bytes");
        ResponseEntity<byte[]> response = fetch("/file/v1/download/" + file.getString("fileId"));
        assertArrayEquals("download bytes".getBytes(), response.getBody());
        assertTrue(response.getHeaders().getFirst("Content-Disposition").startsWith("attachment;filename="));
    }

    @Test
    void displayThroughGroupWebServerOnlyAtItsUrl() {
        JSONObject file = uploaded("display bytes");
        String url = file.getString("url");
        // The returned url serves the bytes. Bumping its ts segment by one, say 123 to 124, gives
        // an error body instead.
        assertArrayEquals("display bytes".getBytes(), fetch(url).getBody());
        String ts = tsOf(url);
        String other = url.replace("/" + ts + "/", "/" + (Long.parseLong(ts) + 1) + "/");
        assertEquals("9110012", JSON.parseObject(new String(fetch(other).getBody())).getString("code"));
    }

    @Test
    void display2InlineWithCreateTime() {
        JSONObject file = uploaded("inline bytes");
        // The t2 path takes createTime and fileId.ext and answers with Content-Disposition exactly
        // 'inline'.
        ResponseEntity<byte[]> response = fetch("/file/v1/t2/" + file.getString("createTime") + "/" + file.getString("fileId") + ".txt");
        assertArrayEquals("inline bytes".getBytes(), response.getBody());
        assertEquals("inline", response.getHeaders().getFirst("Content-Disposition"));
    }

    @Test
    void urlWithTokenOnGroupWebServer() {
        JSONObject file = uploaded("token bytes");
        String url = get("/file/v1/get/urlWithToken/" + file.getString("fileId"), sdk()).getJSONObject("data").getString("url");
        // The url points straight at the group web server with a 32-hex token and a ts. It is
        // fetched with no auth headers, and the FdfsStandIn HTTP server looks only at the path.
        assertTrue(url.matches("http://127\\.0\\.0\\.1:8888/group1/M00/.+\\.txt\\?token=[0-9a-f]{32}&ts=\\d+"), url);
        assertArrayEquals("token bytes".getBytes(), new RestTemplate().getForObject(url, byte[].class));
    }

    @Test
    void deleteRemovesFileAndMarksRow() {
        JSONObject file = uploaded("delete bytes");
        String fileId = file.getString("fileId");
        // full_path is read before deletion so the stored bytes can be probed afterwards.
        String fullPath = jdbc.queryForObject("SELECT full_path FROM dfs_file WHERE view_id = ?", String.class, fileId);
        assertEquals("200", get("/file/v1/delete/" + fileId, sdk()).getString("code"));
        // Deletion sets status 1, FileStatusEnum.Delete, and hides the file from the detail and
        // list queries. It also removes the bytes, so port 8888 answers 404, which
        // TestRestTemplate returns rather than throwing.
        assertEquals(1, jdbc.queryForObject("SELECT status FROM dfs_file WHERE view_id = ?", Integer.class, fileId));
        assertEquals("error.fastdfs.file_not_exist", get("/file/v1/get/one/" + fileId, sdk()).getString("code"));
        assertTrue(get("/file/v1/get/list?fileIds=" + fileId, sdk()).get("data") == null);
        assertEquals(404, rest.getForEntity("http://127.0.0.1:8888/" + fullPath, byte[].class).getStatusCodeValue());
    }

    @Test
    void checkHealthAnswersItsLookUp() {
        // Removes any row with the view_id that check_health looks up, and the endpoint then
        // answers the literal body 'null'. An uploaded row is then renamed to that id, and its
        // JSON must come back.
        jdbc.update("DELETE FROM dfs_file WHERE view_id = '444b06089fa043b196449f96e28c6842'");
        assertEquals("null", rest.exchange("/file/v1/check_health", HttpMethod.GET, new HttpEntity<>(sdk()), String.class).getBody());
        JSONObject file = uploaded("health bytes");
        jdbc.update("UPDATE dfs_file SET view_id = '444b06089fa043b196449f96e28c6842' WHERE view_id = ?", file.getString("fileId"));
        String health = rest.exchange("/file/v1/check_health", HttpMethod.GET, new HttpEntity<>(sdk()), String.class).getBody();
        assertEquals("444b06089fa043b196449f96e28c6842", JSON.parseObject(health).getString("viewId"));
    }

    @Test
    void sdkCallsTheService() {
        JSONObject file = uploaded("sdk bytes");
        // DfsClient calls this service with the seeded credentials. Each getData holds the
        // service's whole JSON reply, with the result under its data field.
        HttpProfile profile = new HttpProfile();
        profile.setByhDomain("http://localhost:18080");
        profile.setAppId("your-app-id");
        profile.setSecret("your-secret");
        DfsClient client = new DfsClient();
        String fileId = file.getString("fileId");
        assertEquals(fileId, client.getOneByFileId(profile, fileId).getData().getJSONObject("data").getString("fileId"));
        assertEquals(1, client.getListByFileIds(profile, Collections.singletonList(fileId)).getData().getJSONArray("data").size());
        assertEquals("200", ((JSONObject) client.delFileByFileId(profile, fileId).getData()).getString("code"));
    }
}
